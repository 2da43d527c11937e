/*
 * Shows one of four service fragments declared in the highway_service layout (gas, repair factory,
 * restaurant, hospital) and switches between them from a bottom radio group. setFragmentIndicator
 * looks up all four by id, hides them and shows the chosen one in a single transaction, and it
 * runs on every tab change. Each selection also calls the chosen fragment's initData. Flags limit
 * this to the first selection for the gas and restaurant tabs, while the repair and hospital tabs
 * call it every time. The gas fragment is visible by default, and its initData runs in the first
 * onResume rather than in onCreate.
 */
package com.lanrovio.highway.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.lanrovio.highway.R;
import com.lanrovio.highway.fragment.HighWayServiceGasFragment;
import com.lanrovio.highway.fragment.HighWayServiceHospitalFragment;
import com.lanrovio.highway.fragment.HighWayServiceRepairFactoryFragment;
import com.lanrovio.highway.fragment.HighWayServiceRestaurantFragment;
import com.lanrovio.highway.view.TitleView;

@SuppressLint("HandlerLeak")
public class HighwayService extends FragmentActivity {
    private TitleView mTitleView;

    /**
     * Rebuilt on each setFragmentIndicator call, with index 0 gas, 1 repair factory, 2 restaurant
     * and 3 hospital, matching the indices the radio handler passes.
     */
    private Fragment[] mFragments;

    /**
     * 是否是第一次显示ServiceGasFragment
     */
    private boolean isFirstShowGasFragment = true;
    /**
     * 是否是第一次显示ServiceRestaurantFragment
     */
    private boolean isFirstShowRestaurantFragment = true;
    /**
     * Fragment在onResume时初始化
     */
    private boolean isInitDataOnResume = true;

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate sets this flag, so the default gas fragment gets initData once, on the resume
        // that follows creation, when its view is in place; later resumes skip it.
        if (isInitDataOnResume) {
            isInitDataOnResume = false;
            HighWayServiceGasFragment mFragment = (HighWayServiceGasFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_highway_service_gas);
            mFragment.initData();
        }
    }

    /**
     * setContentView must come first, because initTitleView and setFragmentIndicator find the
     * title view and the fragments inside this layout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highway_service);
        initTitleView();
        // Shows the gas fragment on start to match the default tab; its data is loaded later in
        // onResume.
        setFragmentIndicator(0);

        isInitDataOnResume = true;
        RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.RGHighwayServiceBottom);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only these four ids react; any other checked id leaves the visible fragment
                // unchanged.
                switch (checkedId) {
                    case R.id.btn_highway_bottom_gas:
                        setFragmentIndicator(0);
                        // This flag is separate from isInitDataOnResume, so the first time the gas
                        // tab is chosen, initData runs again even though onResume already called
                        // it once.
                        if (isFirstShowGasFragment) {//首次显示GasFragment
                            isFirstShowGasFragment = false;
                            HighWayServiceGasFragment mFragment = (HighWayServiceGasFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_highway_service_gas);
                            mFragment.initData();
                        }
                        break;
                    case R.id.btn_highway_bottom_repairfactory:
                        setFragmentIndicator(1);
                        // This tab has no first-time flag, so its initData runs on every
                        // selection; the hospital tab below behaves the same way.
                        HighWayServiceRepairFactoryFragment mRepairFragment = (HighWayServiceRepairFactoryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_highway_service_repairfactory);
                        mRepairFragment.initData();
                        break;
                    case R.id.btn_highway_bottom_restaurant:
                        setFragmentIndicator(2);
                        if (isFirstShowRestaurantFragment) {//首次显示Fragment
                            isFirstShowRestaurantFragment = false;
                            HighWayServiceRestaurantFragment mRestaurantFragment = (HighWayServiceRestaurantFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_highway_service_restaurant);
                            mRestaurantFragment.initData();
                        }
                        break;
                    case R.id.btn_highway_bottom_hospital:
                        setFragmentIndicator(3);
                        HighWayServiceHospitalFragment mHospitalFragment = (HighWayServiceHospitalFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_highway_service_hospital_1);
                        mHospitalFragment.initData();
                        break;
                }
            }
        });
    }

    // 新建标题栏
    private void initTitleView() {
        mTitleView = (TitleView) findViewById(R.id.highwayServiceTitleView);
        // The left title button just closes the activity.
        mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {

            @Override
            public void onClick(View button) {
                finish();
            }
        });
        mTitleView.setTitle("附近服务");
    }

    // 显示选中的fragment
    private void setFragmentIndicator(int whichIsDefault) {
        // whichIsDefault must be 0 to 3, or the show call throws ArrayIndexOutOfBoundsException.
        mFragments = new Fragment[4];
        mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_highway_service_gas);
        mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_highway_service_repairfactory);
        mFragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_highway_service_restaurant);
        mFragments[3] = getSupportFragmentManager().findFragmentById(R.id.fragment_highway_service_hospital_1);

        // Hides run before the show inside one commit, so only the chosen fragment ends up
        // visible; for example, index 2 leaves only the restaurant fragment shown.
        getSupportFragmentManager().beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3])
                .show(mFragments[whichIsDefault]).commit();
    }

}
