/*
 * Activity that hosts three fragments from its layout (a map, an image view and a data view) and
 * shows one at a time. The bottom radio group switches between the map and a second slot, and the
 * `type` field decides whether that slot holds the image or the data fragment. Other code can
 * change `type` with setFragmentIndex and reapply it with setFragmentShow. A full wake lock is
 * held from onResume to onPause, and D-pad up/down key releases zoom the map fragment.
 */
package com.lanrovio.highway.wuhe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.lanrovio.highway.R;
import com.lanrovio.highway.fragment.DrivingModeFragment_Map;

@SuppressLint("HandlerLeak") public class DrivingMode_Main extends FragmentActivity {

    private Fragment[] mFragments;
    /**
     * Index of the fragment currently shown. setFragmentShow reads it so that it does not switch
     * away from the map.
     */
    private int showFragment;
    
   /**
    * Selects what the second tab shows: 1 means the image fragment (index 1), any other value
    * means the data fragment (index 2). With the default of 0 the data fragment is shown.
    */
   private int type=0;

    /**
     * 屏幕常亮
     */
    PowerManager powerManager = null;
    WakeLock wakeLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; it is held only while the activity is resumed, by the
        // acquire in onResume and the release in onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        setContentView(R.layout.drivingmode_main);
        
      //初始化自定义标题栏
        initTitleView();
        // Must come after setContentView, because the fragments are looked up by id in the
        // inflated layout. It also fills mFragments, which onKeyUp relies on.
        setFragmentIndicator(0);
        
        RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.RGHighwayServiceBottom);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                	case R.id.btn_highway_bottom_map:
                		setFragmentIndicator(0);
						break;
                	case R.id.btn_highway_bottom_img:
                		// For example, after setFragmentIndex(1) this branch shows index 1; with
                		// type left at 0 it shows index 2.
                		if(type==1){
                			setFragmentIndicator(1);
                		}else{
                			setFragmentIndicator(2);
                		}
						break;
                	

                    default:
                        break;
                }
            }
        });
        

       
    }
    private void initTitleView(){
    }
    /*
     * 执行单片机的功能解析源码,虚拟键盘注释
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Assumes the fragment at index 0 is the map fragment.
        DrivingModeFragment_Map drivingModeFragment_Map = (DrivingModeFragment_Map) mFragments[0];
switch (keyCode) {
case KeyEvent.KEYCODE_DPAD_UP:
	drivingModeFragment_Map.ZoomOut();
	break;
case KeyEvent.KEYCODE_DPAD_DOWN:
	drivingModeFragment_Map.ZoomIn();
	break;

default:
  

    break;
}
        // The key event is still passed to the superclass after the zoom, so default handling also
        // runs.
        return super.onKeyUp(keyCode, event);
    }

   
    private void setFragmentIndicator(int whichIsDefault) {
        showFragment = whichIsDefault;
        // The array is rebuilt from the fragment manager on every call rather than cached.
        mFragments = new Fragment[3];
        mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_highway_service_map);
        mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_highway_service_img);
        mFragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_highway_service_ondata);
        // All three fragments are hidden and the chosen one is shown in a single transaction.
        // whichIsDefault must be 0 to 2, or the array index fails.
        getSupportFragmentManager().beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2])
                .show(mFragments[whichIsDefault]).commit();
    }
    /*
     * 动态设置fragment显示图像或者车速
     * @param whichIsDefault 1为图像，其他为车速
     */
    public void setFragmentIndex(int whichIsDefault){
    	// Only records the choice. It takes effect on the next tap of the second tab or the next
    	// setFragmentShow call.
    	type=whichIsDefault;
    }
    public void setFragmentShow(int whichIsDefault){
    	// Does nothing while the map is shown. For example, with showFragment 2 and type 1, the
    	// view switches to the image fragment.
    	if(showFragment!=0){
    		if(type==1){
    			setFragmentIndicator(1);
    		}else{
    			setFragmentIndicator(2);
    		}
    	}
    }

    

    @Override
    protected void onPause() {
        wakeLock.release();
        super.onPause();
    }

    @Override
    protected void onResume() {
        wakeLock.acquire();
        super.onResume();
    }
}
