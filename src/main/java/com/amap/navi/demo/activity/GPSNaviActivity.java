/*
 * Shows a navigation screen and places a cyan caption with white text at the bottom-left of the
 * map inside the navigation view. onCreate inflates the layout and passes the lifecycle call and
 * the listener to the inherited navigation view. It then searches that view's children for the map
 * and adds the caption to the map's parent. After a drive route is calculated successfully, the
 * callback starts GPS-guided navigation.
 */
package com.amap.navi.demo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.enums.NaviType;
import com.lanrovio.highway.R;

/**
 * 导航页面，继承BaseActivity，并在地图底部左侧显示标题文字
 */
public class GPSNaviActivity extends BaseActivity {

    private MapView mapView;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_navi);
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        // The navigation view must get onCreate before the map search below walks its child
        // hierarchy.
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);
        mapView = findMapView(mAMapNaviView);
        textView = new TextView(this);
        textView.setBackgroundColor(Color.rgb(0, 255, 255));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20);
        textView.setPadding(5, 5, 5, 5);
        textView.setText("出行导航");

        // The caption is positioned by rules relative to the map, so it is added only when the
        // map's parent is a RelativeLayout; otherwise the parent is logged with a stack trace and
        // no caption appears.
        ViewParent parent = mapView.getParent();
        if (parent != null && parent instanceof RelativeLayout) {
            ((RelativeLayout) parent).addView(textView);
            // Read after addView, because adding the view to a RelativeLayout gives it
            // RelativeLayout params that can be cast here.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, mapView.getId());
            textView.setLayoutParams(params);
        } else {
            Log.e(TAG, "onCreate textview add fail....parent:" + parent);
            new RuntimeException().printStackTrace();
        }
    }

    /**
     * Depth-first search that tests each child before its own subtree, so the first MapView in
     * layout order wins; returns null for a non-group view or when no map exists.
     */
    private MapView findMapView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0 ; i < parent.getChildCount() ; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof MapView) return (MapView) child;
                MapView found = findMapView(child);
                if (found != null) return found;
            }
        }
        return null;
    }


    private void noStartCalculate() {
        // A route is requested only with a valid GPS fix; otherwise the call does nothing.
        if (mAMapNavi.isGpsReady()) {//GPS定位有效时才计算驾车路线
            mAMapNavi.calculateDriveRoute(mEndList, mWayPointList, 0);
        }
    }


    @Override
    public void onCalculateRouteSuccess() {
        // Starts real GPS navigation on any successful route calculation.
        mAMapNavi.startNavi(NaviType.GPS);
    }
}
