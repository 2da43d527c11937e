/*
 * Shows a list of GslkListBean road reports, each row with a shortened user name, issue time,
 * road, content and up to three thumbnails fetched through xUtils BitmapUtils. getView reuses rows
 * through a ViewHolder, then refreshView fills the row, sizing and showing only as many image
 * views as the record has pictures. One OnImageViewCallback per row is both the click listener of
 * its three image views and their bitmap load callback. It records each view's ImageLoadState in
 * the tag under R.id.imageLoadState. Clicks and load events are forwarded to the optional
 * AdapterCallback set through setCallback.
 */
package com.lanrovio.highway.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovio.highway.R;
import com.lanrovio.highway.bean.GslkListBean;
import com.lanrovio.highway.bean.ImageList;
import com.libs.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.List;

public class TrafficMessageAdapter extends BaseAdapter {
	private static final boolean DEBUG = false;
	private static final String TAG = TrafficMessageAdapter.class.getCanonicalName();

	/**
	 * The caller's list is kept by reference, so clearList empties the caller's own list as well.
	 */
	private List<GslkListBean> mRecordList;

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Supplied by the caller and used to display every thumbnail in refreshView.
	 */
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;

	/**
	 * Thumbnail edge length is a fraction of this width: a third for one image, a quarter
	 * otherwise.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	public TrafficMessageAdapter(Context context, BitmapUtils bitmapUtils, List<GslkListBean> list) {
		mContext = context;
		mBitmapUtils = bitmapUtils;
		mRecordList = list;

		mInflater = LayoutInflater.from(mContext);

		// The context is cast to Activity to measure the screen, so passing any other Context
		// throws ClassCastException here.
		int[] screenSize = Utils.getScreenSize((Activity) context);
		mScreenWidth = screenSize[0];
		mScreenHeight = screenSize[1];
		// 图片未加载成功时显示的图片
		mDisplayConfig = new BitmapDisplayConfig();
		Resources res = context.getResources();
		// The same load_fail drawable is shown both while a thumbnail is loading and when loading
		// fails.
		mDisplayConfig.setLoadingDrawable(res.getDrawable(R.drawable.load_fail));
		mDisplayConfig.setLoadFailedDrawable(res.getDrawable(R.drawable.load_fail));
	}

	class ViewHolder {
		TextView name;
		TextView date;
		TextView road_position;
		TextView content_share;
		TextView location;

		/**
		 * One object per row serves as the click listener for all three image views and as their
		 * load callback; its position is rewritten on every bind.
		 */
		OnImageViewCallback callback;

		// 图片View
		ImageView[] imageViews = new ImageView[3];
	}

	/**
	 * Empties the backing list in place and redraws, leaving the adapter with zero rows.
	 */
	public void clearList(){
		mRecordList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRecordList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			// root document
			convertView = mInflater.inflate(R.layout.road_report_item, parent, false);

			// create viewholder
			holder = new ViewHolder();

			// add textview
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.road_position = (TextView) convertView.findViewById(R.id.road_position);
			holder.content_share = (TextView) convertView.findViewById(R.id.content_share);
			holder.location = (TextView) convertView.findViewById(R.id.location);

			// add imageviews
			holder.callback = new OnImageViewCallback();
			// Both arrays hold three entries; if sImageViewIds grew past the length of imageViews,
			// this loop would overrun it.
			for (int i = 0; i < sImageViewIds.length; i++) {
				holder.imageViews[i] = (ImageView) convertView.findViewById(sImageViewIds[i]);
				holder.imageViews[i].setOnClickListener(holder.callback);
			}

			// save viewholder
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind, recycled or new, so a thumbnail click reports the row now shown.
		holder.callback.position = position;

		GslkListBean recordInfo = mRecordList.get(position);
		refreshView(recordInfo, holder);
		return convertView;
	}

	private void refreshView(GslkListBean recordInfo, ViewHolder holder) {
		// only the last four characters of the user name are shown
		holder.name.setText("用户：" + recordInfo.getNAME().substring(Math.max(0, recordInfo.getNAME().length() - 4)));
		holder.date.setText(recordInfo.getISSUE_TIME());
		holder.road_position.setText(recordInfo.getROAD_LD());
		holder.content_share.setText(recordInfo.getCONTENT());


		// i ends as the count of shown image views, so the trailing loop hides the rest; with a
		// null or empty image list it stays 0 and all three are hidden.
		int i = 0;
		List<ImageList> imageInfoList = recordInfo.getRoadList();
		if (imageInfoList != null && imageInfoList.size() > 0) {
			// Capped at three: a record with 5 pictures shows the first 3, and one with 2 shows 2
			// and hides the third.
			int visibleImageCount = Math.min(holder.imageViews.length, imageInfoList.size());
			int j = 0;
			int layoutWidth = 0;
			int layoutHeight = 0;
			// A single image gets a larger square; on a 1080-pixel-wide screen that is 360 by 360,
			// while two or three images each get 270 by 270.
			if (visibleImageCount == 1) {
				layoutWidth = mScreenWidth / 3;
				layoutHeight = layoutWidth;
			} else {
				layoutWidth = mScreenWidth / 4;
				layoutHeight = layoutWidth;
			}
			for (; j < visibleImageCount; ++j) {
				ImageView curImageView = holder.imageViews[j];
				curImageView.setVisibility(View.VISIBLE);

				// The cast requires each image view's parent to be a LinearLayout; under any other
				// parent it throws ClassCastException.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) curImageView.getLayoutParams();
				params.width = layoutWidth;
				params.height = layoutHeight;
				curImageView.setLayoutParams(params);

				String uri = formatUri(imageInfoList.get(j));
				// The shared callback then receives onPreLoad, onLoadCompleted or onLoadFailed for
				// this view, and each of these updates the view's load-state tag.
				mBitmapUtils.display(curImageView, uri, mDisplayConfig, holder.callback);
			}
			i = j;
		}

		for (; i < holder.imageViews.length; i++) {
			holder.imageViews[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the full image URL by prepending a fixed server base to FILE_PATH, and logs the
	 * result.
	 */
	private static String formatUri(ImageList imageInfo) {
		 String uri = "http://203.0.113.1:7005/gsapp" + imageInfo.getFILE_PATH();
		 Log.d(TAG, "formatUri will return uri:" + uri);
		 return uri;
	}

	private static final int[] sImageViewIds = { R.id.image1, R.id.image2, R.id.image3, };
	
	/**
	 * Maps a view id back to its slot, 0 to 2, or returns -1 for an id not in sImageViewIds; only
	 * log messages use it.
	 */
	private static int getImageViewIndexById(int viewId) {
		for (int i = 0; i < sImageViewIds.length; ++i) {
			if (sImageViewIds[i] == viewId) {
				return i;
			}
		}
		return -1;
	}

	class OnImageViewCallback extends DefaultBitmapLoadCallBack<ImageView> implements
			View.OnClickListener {

		public int position;

		@Override
		public void onClick(View v) {
			// A view whose load has never started has no tag, so it is reported as unknown rather
			// than null.
			ImageLoadState stateObj = (ImageLoadState) v.getTag(R.id.imageLoadState);
			if (stateObj == null) {
				stateObj = ImageLoadState.unknown;
			}
			Log.d(TAG, "onClick position:" + position + ";view.index:"
					+ getImageViewIndexById(v.getId()) + ";state:" + stateObj);
			if (mCallback != null) {
				mCallback.onImageViewClick((ImageView) v, position, stateObj);
			}
		}

		@Override
		public void onPreLoad(ImageView container, String uri, BitmapDisplayConfig config) {
			// Each load override first calls super to keep the library's default handling, then
			// stores the new state in the view tag before notifying mCallback, so a later click
			// sees the updated state.
			super.onPreLoad(container, uri, config);
			
			Log.d(TAG, "onPreLoad position:" + position + ";view.index:"
					+ getImageViewIndexById(container.getId()));
			container.setTag(R.id.imageLoadState, ImageLoadState.loading);
			if (mCallback != null) {
				mCallback.onPreLoad(container, uri);
			}
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
				BitmapDisplayConfig config, BitmapLoadFrom from) {
			super.onLoadCompleted(container, uri, bitmap, config, from);
			
			Log.d(TAG, "onLoadCompleted position:" + position + ";view.index:"
					+ getImageViewIndexById(container.getId()));
			container.setTag(R.id.imageLoadState, ImageLoadState.success);
			if (mCallback != null) {
				mCallback.onLoadCompleted(container, uri, bitmap);
			}
		}

		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			super.onLoadFailed(container, uri, drawable);
			
			Log.d(TAG, "onLoadFailed position:" + position + ";view.index:"
					+ getImageViewIndexById(container.getId()));
			container.setTag(R.id.imageLoadState, ImageLoadState.fail);
			if (mCallback != null) {
				mCallback.onLoadFailed(container, uri);
			}
		}
	}

	/**
	 * toString returns the message, so the state logged in onClick prints its description text
	 * rather than the constant name.
	 */
	public enum ImageLoadState {
		unknown("未知图片加载状态"), loading("图片正在加载"), success("图片加载成功"), fail("图片加载失败"),;
		private String mMessage;

		private ImageLoadState(String message) {
			mMessage = message;
		}

		public String getMessage() {
			return mMessage;
		}

		@Override
		public String toString() {
			return mMessage;
		}
	}

	/**
	 * Optional listener: every forwarding site checks mCallback for null, so when it is left unset
	 * the events are simply dropped.
	 */
	public interface AdapterCallback {
		
		void onImageViewClick(ImageView curImageView, int position, ImageLoadState stateObj);

		void onLoadCompleted(ImageView container, String uri, Bitmap bitmap);

		void onLoadFailed(ImageView container, String uri);

		void onPreLoad(ImageView container, String uri);
	}

	private AdapterCallback mCallback;
	/**
	 * May be called at any time; clicks and load events that follow use the newest callback.
	 */
	public void setCallback(AdapterCallback callback) {
		this.mCallback = callback;
	}
}
