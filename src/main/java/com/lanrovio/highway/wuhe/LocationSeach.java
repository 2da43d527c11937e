/*
 * Lets the user pick a point on a Baidu map and returns it to the calling activity. A location
 * client reports the device fix, which moves a marker and the camera. Dragging the map lifts a pin
 * image; when the drag ends, the map centre is stored and a worker thread runs a nearby place
 * search around it. The reply comes back through a Handler, which writes a place name into the
 * shared map field. The submit button returns the centre and that name, unless no name exists yet
 * or the centre still matches the device fix.
 */
package com.lanrovio.highway.wuhe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lanrovio.highway.R;
import com.lanrovio.highway.adapter.LocationSearchAdapter;
import com.lanrovio.highway.net.HttpUtils;
import com.lanrovio.highway.view.TitleView;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSeach extends Activity {
    private int[] location = new int[2];
    /**
     * Holds the pin's left, top, right and bottom as laid out before the first drag; both drag
     * callbacks rebuild the pin's margins from these values.
     */
    private int[] marginImg = new int[4];
    private int[] location1 = new int[2];
    private ImageView imageView = null;
    private ImageView imageView1 = null;
    /**
     * Makes the pin bounds be captured only on the first drag, so every later drag reuses the
     * resting bounds instead of reading the view again.
     */
    private boolean isFirst = true;
    PowerManager powerManager = null;
    private LocationSearchAdapter adapter;
    private ListView locationSearch_List;
    private TitleView mTitleView;
    private List<Map<String, Object>> list;
    private MapView mMapView = null;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    private BaiduMap mBaiduMap;
    private TraficControlImgView mTraficControlView;
    private LocationControlImgView mLocationControlView;
    private ZoomControlImgView mZoomControlView;
    private UiSettings mUiSettings;
    private Marker mMarkerLocation1;
    private ImageView bt_commit;
    /**
     * Boxed so they stay null until the first location fix; the submit check tests dLat for null
     * before unboxing.
     */
    private Double dLon;
    private Double dLat;
    /**
     * The map centre from the last finished map move; they stay 0 until then and are the
     * coordinates the submit button returns.
     */
    private double mLat;
    private double mLng;
    private boolean flag = false;
    /**
     * Shared between the search handler, which writes "title", and the submit button, which reads
     * it; a reply with no results leaves the title from an earlier reply in place.
     */
    Map<String, Object> map = new HashMap<String, Object>();
    String roadld;
    String content;
    /**
     * Runs on the thread that created the activity, so the search reply is parsed there; case 0 is
     * the only one, carrying the raw reply text from GetToken.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject object = new JSONObject(msg.obj.toString());
                        Log.e("wuhe", msg.obj.toString());
                        JSONArray jsonArrayObject = new JSONArray();
                        // Each element of "results" needs "location" and "address" strings;
                        // otherwise a JSONException ends the parse, keeping whatever title was set
                        // so far.
                        jsonArrayObject = new JSONArray(object.getString("results"));
                        for (int i = 0; i < jsonArrayObject.length(); i++) {
                            JSONObject oj = jsonArrayObject.getJSONObject(i);
                            JSONObject oj1 = new JSONObject(
                                    oj.getString("location"));
                            final String gs = oj.getString("address");
                            // Prefer a result on a highway, otherwise fall back to the first one
                            if (gs.contains("高速")) {
                                map.put("title", gs);
                                break;
                            }
                            // For a non-matching entry the title is reset to the first result's
                            // address. With results A (no match) and B (match), the loop writes A,
                            // then B and stops; if none match, the title ends as A's address.
                            JSONObject oj2 = jsonArrayObject.getJSONObject(0);
                            map.put("title", oj2.getString("address"));
                        }
                        flag = true;
                        // This break leaves the switch; the one inside the loop only ends the
                        // loop.
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("wuhe", e.toString());
                    }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu map SDK must be initialised before setContentView inflates the MapView in this
        // layout.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.locationseach);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);
        // The marker starts at this fixed point at zoom 18 and is moved by MyLocationListener once
        // a fix with an address arrives.
        LatLng point = new LatLng(38.024203, 113.538892);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker);
        OverlayOptions option = new MarkerOptions().position(point).icon(
                bitmap);
        mMarkerLocation1 = (Marker) mBaiduMap.addOverlay(option);
        // Hides every ImageView child that the MapView itself holds.
        for (int i = 0; i < mMapView.getChildCount(); i++) {
            View logo = mMapView.getChildAt(i);
            if (logo instanceof ImageView) {
                logo.setVisibility(View.GONE);
            }
        }
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLngZoom(point, 18.0f);
        mBaiduMap.animateMapStatus(u);
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll is the map's own coordinate system, so fixes can be placed on the map directly.
        mOption.setCoorType("bd09ll");
        // The address is needed because the listener keeps requesting fixes until one carries an
        // address string.
        mOption.setIsNeedAddress(true);
        mOption.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(mOption);
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();

        imageView = (ImageView) findViewById(R.id.img);
        imageView1 = (ImageView) findViewById(R.id.img1);

        mTraficControlView = (TraficControlImgView) findViewById(R.id.trafic);
        mTraficControlView.setMapView(mMapView);
        mZoomControlView = (ZoomControlImgView) findViewById(R.id.ZoomControlImgView);
        mZoomControlView.setMapView(mMapView);
        mLocationControlView = (LocationControlImgView) findViewById(R.id.LocationControlImgView);
        mLocationControlView
                .setLocationClick(new LocationControlImgView.LocationClick() {
                    @Override
                    public void onclick(View v) {
                        // onStop stops the client, so the locate button restarts it before asking
                        // for a fresh fix.
                        if (!mLocationClient.isStarted()) {
                            mLocationClient.start();
                        }
                        mLocationClient.requestLocation();
                    }
                });

        mBaiduMap
                .setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

                    @Override
                    public void onMapStatusChangeStart(MapStatus arg0) {
                        if (isFirst) {

                            marginImg[0] = imageView.getLeft();
                            marginImg[1] = imageView.getTop();
                            marginImg[2] = imageView.getRight();
                            marginImg[3] = imageView.getBottom();
                            imageView.getLocationOnScreen(location);
                            imageView1.getLocationOnScreen(location1);
                        }
                        isFirst = false;
                        // Lift the pin by half its height while the map moves
                        ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
                                45, 63);
                        // With a top of 200 and a pin height of 63, the top margin becomes 200 -
                        // 31 = 169 (integer division) and the bottom margin grows by 31; the size
                        // stays 45 by 63 pixels, aligned to the parent's right.
                        mp.setMargins(marginImg[0], marginImg[1]
                                        - imageView.getHeight() / 2, marginImg[0],
                                marginImg[3] + imageView.getHeight() / 2);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                mp);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        imageView.setLayoutParams(lp);

                    }

                    @Override
                    public void onMapStatusChange(MapStatus arg0) {

                    }

                    @Override
                    public void onMapStatusChangeFinish(MapStatus arg0) {
                        ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
                                45, 63);
                        // Restores the resting margins captured on the first drag, dropping the
                        // pin back.
                        mp.setMargins(marginImg[0], marginImg[1], marginImg[0],
                                marginImg[3]);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                mp);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        imageView.setLayoutParams(lp);
                        // The centre is stored before the search starts, so the submit button
                        // returns the same point the search used.
                        mLat = arg0.target.latitude;
                        mLng = arg0.target.longitude;
                        Log.e("mm", "cc" + mLat);
                        Log.e("mm", "nn" + mLng);
                        String latlon = arg0.target.latitude + ","
                                + arg0.target.longitude;
                        // The search runs on its own thread; until its reply reaches mHandler,
                        // submit still sees the previous title, or none.
                        new GetToken(latlon).start();
                        flag = true;

                    }


                });

        Button button_commit = (Button) findViewById(R.id.b_commit);
        button_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("xxx",
                        "cccc========================="
                                + dLat + "-" + mLat
                                + ";;;"
                                + dLon + "-" + mLng);
                Log.e("xxx",
                        "cccc=========================" + String.valueOf(dLat)
                                + ";;;" + String.valueOf(dLon));
                Log.e("xxx", "cccc=========================" + mLat
                        + ";;;" + mLng);
                // The map centre still sits on the device location, or no search reply named the
                // place yet: nothing was picked. Before the first fix there is no device location.
                if ((dLat != null && Math.abs(dLat - mLat) < (Math.pow(10, -5))
                        && Math.abs(dLon - mLng) < (Math.pow(10, -10))) || map.get("title") == null) {
                    // dLon is set in the same callback as dLat, so once dLat is non-null the
                    // longitude difference can be unboxed; a fix at latitude 38.024203 and a
                    // centre at 38.024208 differ by 0.000005, below the latitude tolerance of
                    // 0.00001.
                    Toast.makeText(LocationSeach.this, "请选点，再提交！", Toast.LENGTH_SHORT).show();
                } else {
                    // All extras are strings.
                    Intent intent = new Intent();
                    intent.putExtra("lat", String.valueOf(mLat));
                    intent.putExtra("lng", String.valueOf(mLng));
                    intent.putExtra("title", map.get("title").toString());
                    intent.putExtra("sign", "1");
                    // RESULT_OK and these extras go back to the activity that started this one for
                    // a result; the back button finishes without setting a result, which the
                    // caller receives as cancelled.
                    LocationSeach.this.setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        ImageView bt_back = (ImageView) findViewById(R.id.button_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iniListView();

    }

    private void iniTitleView() {
        mTitleView = (TitleView) findViewById(R.id.drivingSettingTitleView);
        mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        mTitleView.setTitle("地图选点");

    }

    /**
     * Builds an empty list and its adapter and makes the search container fill its parent.
     */
    private void iniListView() {
        list = new ArrayList<Map<String, Object>>();
        locationSearch_List = (ListView) findViewById(R.id.mapSearchLi);
        RelativeLayout mLl = (RelativeLayout) findViewById(R.id.mapSearch);

        adapter = new LocationSearchAdapter(this, list);

        int height = 300;
        float scale = getApplicationContext().getResources()
                .getDisplayMetrics().density;

        // Converts 300 dp to pixels, rounded to the nearest whole pixel: 450 at density 1.5 and
        // 600 at density 2.0.
        int pix = (int) (height * scale + 0.5f);

        // The container's size is set to MATCH_PARENT in both directions, not to the converted
        // height.
        ViewGroup.LayoutParams layoutParams = mLl
                .getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mLl.setLayoutParams(layoutParams);
    }

    @Override
    protected void onResume() {
        // Forwards each lifecycle step to the MapView, as the Baidu map SDK requires.
        mMapView.onResume();
        super.onResume();
    }

    /**
     * A worker thread that runs one nearby place search around latlng and hands the raw reply to
     * mHandler; a new one is started for each finished map move.
     */
    private class GetToken extends Thread {
        public String latlng = "";

        public GetToken(String _latlng) {
            this.latlng = _latlng;
        }

        public void run() {
            String type = "";
            try {
                // The query terms are joined with '$' and URL-encoded as UTF-8; if encoding
                // failed, the query would be sent empty.
                type = URLEncoder
                        .encode("村$高速$宾馆$医院$商场$超市$学校$银行$广场", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.e("wuhe", type);
            // Asks for up to 10 places on the first page, within 1000 m of the "lat,lng" centre,
            // as JSON.
            String url = "http://api.map.baidu.com/place/v2/search?query=" + type
                    + "&page_size=10&page_num=0&scope=1&location=" + latlng
                    + "&radius=1000&output=json&ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE;com.lanrovio.highway";
            Message message = new Message();
            message.what = 0;
            // The request blocks this worker thread, not the UI thread; the reply is passed on as
            // message 0.
            message.obj = HttpUtils.requestGet(url);
            mHandler.sendMessage(message);
        }
    }

    /**
     * Every non-null fix updates dLat and dLon, even one without an address.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {

                dLon = location.getLongitude();
                dLat = location.getLatitude();

                // A fix without an address string triggers another request, so the marker and
                // camera only move for fixes that carry an address.
                if (location.getAddrStr() == null) {
                    mLocationClient.requestLocation();
                } else {
                    LatLng point = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    mMarkerLocation1.setPosition(point);
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                    // The camera moves to the fix over 1000 ms.
                    mBaiduMap.animateMapStatus(u, 1000);
                }

            }
        }
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Stopping the client here is undone by the locate button, which restarts it.
        mLocationClient.stop();

        super.onStop();
    }
}
