/*
 * Fills one list row per road traffic report with the reporter's name, issue time, road section,
 * content and position, plus up to three thumbnails loaded from the server through xUtils
 * BitmapUtils. getView inflates or reuses a row and points the row's shared OnImageViewCallback at
 * the current position. refreshView then binds the text, sizes and shows the thumbnails, and hides
 * the unused ones. The callback records each image view's load state in a view tag and forwards
 * load and click events to an optional AdapterCallback set with setCallback. The list passed to
 * the constructor is held by reference, so clearList empties the caller's list too.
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

public class RoadTrafficReportAdapter extends BaseAdapter {

	private static final String TAG = TrafficMessageAdapter.class.getCanonicalName();
	private static final boolean DEBUG = false;
	
	/**
	 * Ids of the three thumbnail views in a row. Their order gives the thumbnail index used by
	 * refreshView and getImageViewIndexById, and the array's length must not exceed the size of
	 * ViewHolder.imageViews.
	 */
	private static final int[] sImageViewIds = {
		R.id.image1,
		R.id.image2,
		R.id.image3
	};

	private Context mContext;
	private LayoutInflater mInflater;
	private List<GslkListBean> mRecordList;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;
	/**
	 * Screen width in pixels, read once in the constructor and used to size the thumbnails.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	
	/**
	 * Optional listener; while it is null, load and click events are only logged.
	 */
	private AdapterCallback mCallback;
	
	public RoadTrafficReportAdapter(Context context, BitmapUtils bitmapUtils, List<GslkListBean> recordList) {
		this.mContext = context;
		this.mBitmapUtils = bitmapUtils;
		this.mRecordList=recordList;		
		mInflater = LayoutInflater.from(mContext);
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here. Index 0 of the result is taken as the width and index 1 as the
		// height.
		int[] screenSize = Utils.getScreenSize((Activity) context);
		this.mScreenWidth = screenSize[0];
		this.mScreenHeight = screenSize[1];
		mDisplayConfig = new BitmapDisplayConfig();
		Resources res = context.getResources();
		// The same drawable is shown while an image is loading and after it fails.
		mDisplayConfig.setLoadingDrawable(res.getDrawable(R.drawable.load_fail));
		mDisplayConfig.setLoadFailedDrawable(res.getDrawable(R.drawable.load_fail));
	}

	/**
	 * Empties the list shared with the caller, then asks the list view to redraw with no rows.
	 */
	public void clearList() {
		mRecordList.clear();
		this.notifyDataSetChanged();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.road_report_item, parent, false);
			holder = new ViewHolder();
			holder.name=(TextView) convertView.findViewById(R.id.name);
			holder.date=(TextView) convertView.findViewById(R.id.date);
			holder.road_position=(TextView) convertView.findViewById(R.id.road_position);
			holder.content_share=(TextView) convertView.findViewById(R.id.content_share);
			holder.location=(TextView) convertView.findViewById(R.id.location);
			
			// A single callback per row serves as the click listener for all three thumbnails and
			// as the load callback for their bitmaps, so it carries only one position.
			holder.callback = new OnImageViewCallback();
			
			for (int i = 0; i < sImageViewIds.length; ++i) {
				holder.imageViews[i] = (ImageView) convertView.findViewById(sImageViewIds[i]);
				holder.imageViews[i].setOnClickListener(holder.callback);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, not only at inflation, because a recycled row may now show a
		// different record. Clicks and load events then report this position.
		holder.callback.position = position;
		GslkListBean data = mRecordList.get(position);
		refreshView(data, holder);
		return convertView;
	}
	
	private void refreshView(GslkListBean data, ViewHolder holder) {
		holder.name.setText(data.getNAME());
		holder.date.setText(data.getISSUE_TIME());
		holder.road_position.setText(data.getROAD_LD());
		holder.content_share.setText(data.getCONTENT());
		holder.location.setText(data.getPOSITION()+"附近");
		// index is shared by both loops: the first shows thumbnails 0 to count-1, and the second
		// hides the rest, starting where the first stopped.
		int index = 0;
		List<ImageList> imageList = data.getRoadList();
		if (imageList != null && imageList.size() > 0) {
			// At most three thumbnails are shown, so a report with five images shows only its
			// first three.
			final int count = Math.min(holder.imageViews.length, imageList.size());
			final int imageWidth, imageHeight;
			// A single image gets a third of the screen width and several images get a quarter
			// each. On a 1080-pixel-wide screen that is 360x360 for one image and 270x270 for two
			// or three.
			if (count == 1) {
				imageWidth = mScreenWidth / 3;
				imageHeight = imageWidth;
			} else {
				imageWidth = mScreenWidth / 4;
				imageHeight = imageWidth;
			}
			for (; index < count; ++index) {
				ImageView imageView = holder.imageViews[index];
				imageView.setVisibility(View.VISIBLE);
				
				// The cast assumes each thumbnail's parent is a LinearLayout.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				params.width = imageWidth;
				params.height = imageHeight;
				imageView.setLayoutParams(params);
				String uri = formatUri(imageList.get(index));
				// While BitmapUtils reports progress, the row's callback tags the view as loading,
				// then as success or fail.
				mBitmapUtils.display(imageView, uri, mDisplayConfig, holder.callback);
			}
		}
		// Hides unused thumbnails, for example views 1 and 2 for a one-image report, or all three
		// when the list is null or empty. Without this loop a recycled row would keep showing
		// images from its previous record.
		for (; index < holder.imageViews.length; ++index) {
			ImageView imageView = holder.imageViews[index];
			imageView.setVisibility(View.GONE);
		}
	}
	
	public void setCallback(AdapterCallback callback) {
		this.mCallback = callback;
	}
	
	/**
	 * Builds the image URL by appending the record's file path to a fixed server prefix, adding no
	 * encoding or separator.
	 */
	private static String formatUri(ImageList imageInfo) {
		String uriString = "http://203.0.113.10:7005/gsapp" + imageInfo.getFILE_PATH();
		Log.d(TAG, "formatUri will return uri:" + uriString);
		return uriString;
	}
	
	/**
	 * Maps a view id to its place in sImageViewIds, or returns -1 if the id is not a thumbnail id;
	 * only the log messages use it.
	 */
	private static int getImageViewIndexById(int viewId) {
		for (int i = 0; i < sImageViewIds.length; ++i) {
			if (sImageViewIds[i] == viewId) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Load state stored on each thumbnail under the R.id.imageLoadState tag. toString returns the
	 * message, so log lines print the message text.
	 */
	public static enum ImageLoadState {
		unknown("未知图片加载状态"),
		loading("图片正在加载"),
		success("图片加载成功"),
		fail("图片加载失败");
		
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
	
	class OnImageViewCallback extends DefaultBitmapLoadCallBack<ImageView> implements View.OnClickListener {

		public int position;
		
		@Override
		public void onClick(View view) {
			// A view with no tag has not started loading since it was inflated, so it is reported
			// as unknown.
			ImageLoadState stateObj = (ImageLoadState) view.getTag(R.id.imageLoadState);
			if (stateObj == null) {
				stateObj = ImageLoadState.unknown;
			}
			Log.d(TAG, "onClick position:" + position + ";view.index:" + getImageViewIndexById(view.getId()) 
					+ ";state:" + stateObj);
			
			if (mCallback != null) {
				mCallback.onImageViewClick((ImageView) view, position, stateObj);
			}
		}

		@Override
		public void onPreLoad(ImageView container, String uri, BitmapDisplayConfig config) {
			super.onPreLoad(container, uri, config);
			Log.d(TAG, "onPreLoad position:" + position + ";view.index:" + getImageViewIndexById(container.getId()));
			// The tag is updated before the listener is called, so a click from this point on
			// reports loading.
			container.setTag(R.id.imageLoadState, ImageLoadState.loading);
			
			if (mCallback != null) {
				mCallback.onPreLoad(container, uri);
			}
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, 
				BitmapDisplayConfig config, BitmapLoadFrom from) {
			super.onLoadCompleted(container, uri, bitmap, config, from);
			Log.d(TAG, "onLoadCompleted position:" + position + ";view.index:" + getImageViewIndexById(container.getId()));
			container.setTag(R.id.imageLoadState, ImageLoadState.success);
			
			if (mCallback != null) {
				mCallback.onLoadCompleted(container, uri, bitmap);
			}
		}

		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			super.onLoadFailed(container, uri, drawable);
			Log.d(TAG, "onLoadFailed position:" + position + ";view.index:" + getImageViewIndexById(container.getId()));
			container.setTag(R.id.imageLoadState, ImageLoadState.fail);
			
			if (mCallback != null) {
				mCallback.onLoadFailed(container, uri);
			}
		}
	}
	
	class ViewHolder {
		TextView name;
		TextView date;
		TextView road_position;
		TextView content_share;
		TextView location;	
		ImageView[] imageViews = new ImageView[3];
		OnImageViewCallback callback;
	}
	
	/**
	 * Receives thumbnail events. onImageViewClick gets the row position, not the thumbnail index,
	 * along with the state last tagged on that view.
	 */
	public static interface AdapterCallback {
		void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap);
		void onLoadFailed(ImageView imageView, String uri);
		void onPreLoad(ImageView imageView, String uri);
		void onImageViewClick(ImageView imageView, int index, ImageLoadState state);
	}
	
}
