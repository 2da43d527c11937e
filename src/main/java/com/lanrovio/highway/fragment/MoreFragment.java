/*
 * Runs the "more" settings screen, where onClick routes seven rows to other screens, a push
 * options panel or cache clearing. The push checkbox shows the userInfoPush flag in the systemInfo
 * preferences, and toggling it rewrites the flag and starts or stops push work to match. Clearing
 * the cache shows a waiting dialog and posts a delayed message to mHandler, which closes the
 * dialog and shows a toast.
 */
package com.lanrovio.highway.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.lanrovio.highway.R;
import com.lanrovio.highway.activity.AboutUs;
import com.lanrovio.highway.activity.Clause;
import com.lanrovio.highway.activity.DrivingSetting;
import com.lanrovio.highway.activity.FeedBack;
import com.lanrovio.highway.activity.OffineMap;
import com.lanrovio.highway.push.Utils;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.WaitingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("HandlerLeak")
public class MoreFragment extends Fragment implements View.OnClickListener
{
	/**
	 * 消息推送
	 */
	private RelativeLayout item;
	/**
	 * Mirrors the saved userInfoPush flag and is the only control that changes it here.
	 */
	private CheckBox mCheckBox;
	private SharedPreferences sp;
	/**
	 * Slide-in and slide-out animations, loaded once and reused each time the push panel is
	 * toggled.
	 */
	private Animation amin;
	private Animation amout;
	private TitleView mTitleView;
	/**
	 * Set in onClick when clearing starts and read by mHandler when the delay ends.
	 */
	private WaitingDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initTitleView();
		sp = getActivity().getSharedPreferences("systemInfo", Context.MODE_PRIVATE);
		RelativeLayout r1 = (RelativeLayout) getView().findViewById(
				R.id.fragment_more_r1);
		RelativeLayout r2 = (RelativeLayout) getView().findViewById(
				R.id.fragment_more_r2);
		RelativeLayout r3 = (RelativeLayout) getView().findViewById(
				R.id.fragment_more_r3);
		RelativeLayout r4 = (RelativeLayout) getView().findViewById(
				R.id.fragment_more_r4);
		RelativeLayout r5 = (RelativeLayout) getView().findViewById(
				R.id.fragment_more_r5);
		RelativeLayout r6 = (RelativeLayout) getView().findViewById(
				R.id.fragment_more_r6);
		RelativeLayout r7 = (RelativeLayout) getView().findViewById(
				R.id.fragment_more_feedback);
		item = (RelativeLayout) getView().findViewById(
				R.id.fragment_more_r6_item);
		mCheckBox = (CheckBox) getView().findViewById(
				R.id.fragment_more_r6_checked);
		// Defaults to false, so push stays off until the user has turned it on.
		if (!sp.getBoolean("userInfoPush", false))
		{
			mCheckBox.setChecked(false);
		} else
		{
			mCheckBox.setChecked(true);
		}
		// The listener is attached after the saved state is restored, so restoring it neither
		// starts nor stops push.
		mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						if (isChecked)
						{
							// push服务
							sp.edit().putBoolean("userInfoPush", true).commit();
							
							// 启动push
							
							PushManager.startWork(
									getActivity().getApplicationContext(),
									0,
									Utils.getMetaValue(getActivity()
											.getApplicationContext(), "api_key"));

							// 打开lbs
							PushManager.enableLbs(getActivity()
									.getApplicationContext());
						} else
						{
							sp.edit().putBoolean("userInfoPush", false)
									.commit();
							
							// 停止push
							PushManager.stopWork(getActivity().getApplicationContext());
						}
					}
				});
		// Both animations must be loaded before the rows get their click listeners, because
		// onClick uses them.
		amin = AnimationUtils.loadAnimation(getActivity(), R.anim.more_in);
		amout = AnimationUtils.loadAnimation(getActivity(), R.anim.more_out);
		r1.setOnClickListener(this);
		r2.setOnClickListener(this);
		r3.setOnClickListener(this);
		r4.setOnClickListener(this);
		r5.setOnClickListener(this);
		r6.setOnClickListener(this);
		r7.setOnClickListener(this);
	}

	private void initTitleView()
	{
		mTitleView = (TitleView) getView().findViewById(
				R.id.fragmentMoreTitleView);
		mTitleView.setTitle("更多");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.fragment_more_r1:// 行车模式
			// 行车模式设置
			Intent intent1 = new Intent(getActivity(), DrivingSetting.class);
			startActivity(intent1);
			break;
		case R.id.fragment_more_r6:
			// GONE becomes VISIBLE with the in animation; any other state becomes GONE with the
			// out animation.
			if (item.getVisibility() == View.GONE)
			{
				item.setAnimation(amin);
				amin.start();
				item.setVisibility(View.VISIBLE);
			} else
			{
				item.setAnimation(amout);
				amout.start();
				item.setVisibility(View.GONE);
			}
			break;
		case R.id.fragment_more_r2:// 地图下载
			Intent intent2 = new Intent(getActivity(), OffineMap.class);
			startActivity(intent2);
			break;
		case R.id.fragment_more_r3:// 清除缓存
			dialog = new WaitingDialog(getActivity(), "正在清除中..");
			dialog.show();
			// Clears the shared image loader's memory and disk caches on the calling thread before
			// the delay begins.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			Message message = new Message();
			// The message is empty because handleMessage ignores its content; the 2000 ms delay
			// keeps the dialog on screen before the toast.
			mHandler.sendMessageDelayed(message, 2000);
			break;
		case R.id.fragment_more_feedback:// 反馈
			Intent intent5 = new Intent(getActivity(), FeedBack.class);
			startActivity(intent5);
			break;
		case R.id.fragment_more_r4:// 言明
			Intent intent3 = new Intent(getActivity(), Clause.class);
			startActivity(intent3);
			break;
		case R.id.fragment_more_r5:// 关于我们
			Intent intent4 = new Intent(getActivity(), AboutUs.class);
			startActivity(intent4);
			break;
		}

	}

	@Override
	public void onDestroy()
	{
		// A clear-cache message still waiting would toast on a detached fragment.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Created while the fragment is constructed on the main thread, so its messages are handled
	 * there and may touch the dialog.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// The dialog may already be gone, for example if the user dismissed it, so it is
			// closed only while it is still showing.
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
			Toast.makeText(getActivity(), "缓存已清除完毕！", Toast.LENGTH_SHORT)
					.show();
		}

	};
}
