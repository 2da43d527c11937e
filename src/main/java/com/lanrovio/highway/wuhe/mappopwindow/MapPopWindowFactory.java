/*
 * Template for map-marker popups: showPopWindow inflates the subclass's layout, hands it to the
 * subclass to fill from the marker and datas, then shows it in a fixed-size PopupWindow centred on
 * the parent. The Type enum holds one factory instance per popup kind, and create returns that
 * instance, so every caller of a given kind shares the same factory object.
 */
package com.lanrovio.highway.wuhe.mappopwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.Marker;
import com.lanrovio.highway.R;

import java.util.Map;

public abstract class MapPopWindowFactory {
	
	public static enum Type {
		/**
		 * Each constant builds its factory once, when the enum is initialised.
		 */
		Jtsj(new JtstPopWindowFactory()),
		Yhsg(new YhsgPopWindowFactory()),
		Sfz(new SfzPopWindowFactory()),
		
		
		Fwq(new FwqPopWindowFactory()),
		Ydhx(new YdhxPopWindowFactory());

		private MapPopWindowFactory mFactory;

		Type(MapPopWindowFactory instance) {
			mFactory = instance;
		}

		public MapPopWindowFactory getFactory() {
			return mFactory;
		}
	};

	/**
	 * The map key under which callers pass the route start point that the navigation buttons use.
	 */
	public static final String DATAS_KEY_START_POINT = "_DATAS_KEY_START_POINT";
	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	MapPopWindowFactory(){
		
	}
	
	public PopupWindow showPopWindow(View parent, final Marker marker,Map<String, Object> datas) {
		
        final Context context = parent.getContext();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(getLayoutResId(), null);
        
        // The layout is filled before the window exists, so an exception in a subclass stops the
        // call before anything is shown.
        refreshViewWithBundle(layout,marker,datas);
        
        // 4. 设置弹出菜单行为
        PopupWindow popWindow = new PopupWindow(layout);
        // Not focusable, so the popup does not take key focus from the map screen beneath it.
        popWindow.setFocusable(false);
        // 5. 设置动画
        popWindow.setAnimationStyle(R.style.AnimationPreview);
        // 6. 设置背景、点击外部可关闭
        popWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_edit));
        popWindow.setOutsideTouchable(true);
        // 7. 计算弹出窗口大小
        final float scale = context.getResources().getDisplayMetrics().density;
        // 220dp converted to pixels and rounded, for example density 2.0 gives 440.5, which
        // becomes 440, and density 1.5 gives 330.
        final int height = (int) (220.0f * scale + 0.5f);
        final int width = (int) (220.0f * scale + 0.5f);
        popWindow.setWidth(width);
        popWindow.setHeight(height);
        popWindow.setContentView(layout);
        // 8. 设置显示的位置
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        
        // The window is centred on the parent's window, whatever the marker's position; it is
        // returned so the caller can dismiss it.
        return popWindow;
	}
	
	/**
	 * 获取当前弹出窗口对应的布局文件ID
	 */
	protected abstract int getLayoutResId();
	protected abstract void refreshViewWithBundle(View v, Marker marker, Map<String, Object> datas);
	
	/**
	 * Returns the shared instance held by the enum constant, not a new factory.
	 */
	public static MapPopWindowFactory create(Type type) {
		return type.getFactory();
	}
	
	
}
