/*
 * Shows records that each carry up to three thumbnails, loaded through xUtils BitmapUtils. Each
 * inflated row gets a ViewHolder with three ImageViews that share one OnImageViewCallback. This
 * callback is both their click listener and their load callback, and getView rewrites its position
 * on every bind. The callback records each image's load state in the view tag under
 * R.id.imageLoadState. It forwards load events, and clicks with the position and state, to an
 * optional AdapterCallback set through setCallback. Thumbnail size depends on the screen width and
 * on how many images a record has.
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

import com.lanrovio.highway.R;
import com.lanrovio.highway.bean.ImageList;
import com.lanrovio.highway.bean.LksbListBean;
import com.libs.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.List;

public class LksbAdapter extends BaseAdapter {
    private static final String TAG = LksbAdapter.class.getCanonicalName();
    private static final boolean DEBUG = false;

    /**
     * The array length of three matches sImageViewIds, and slot i holds the view with id
     * sImageViewIds[i].
     */
    class ViewHolder {
        ImageView[] imageViews;
        OnImageViewCallback callback;

        public ViewHolder() {
            imageViews = new ImageView[3];
        }
    }

    /**
     * Stored as a view tag per image; toString returns the message, so log lines show the message
     * text.
     */
    public enum ImageLoadState {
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

    /**
     * Each method is invoked from OnImageViewCallback only when a callback has been set, so
     * implementing it is optional for users of the adapter.
     */
    public interface AdapterCallback {
        void onImageViewClick(ImageView view, int position, ImageLoadState state);
        void onPreLoad(ImageView imageView, String uri);
        void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap);
        void onLoadFailed(ImageView imageView, String uri);
    }

    class OnImageViewCallback extends DefaultBitmapLoadCallBack<ImageView> implements View.OnClickListener {
        /**
         * Overwritten on each getView, so a click reports the row currently bound to this view.
         */
        public int position;

        public OnImageViewCallback() {
        }

        @Override
        public void onClick(View v) {
            ImageLoadState stateObj = (ImageLoadState) v.getTag(R.id.imageLoadState);
            // A missing tag means no load callback has reached this view yet.
            if (stateObj == null) {
                stateObj = ImageLoadState.unknown;
            }
            Log.d(TAG, "onClick position:" + position +
                    ";view.index:" + getImageViewIndexById(v.getId()) +
                    ";state:" + stateObj);

            if (mCallback != null) {
                mCallback.onImageViewClick((ImageView)v, position, stateObj);
            }
        }

        @Override
        public void onPreLoad(ImageView container, String uri, BitmapDisplayConfig config) {
            super.onPreLoad(container, uri, config);
            Log.d(TAG, "onPreLoad position:" + position +
                    ";view.index:" + getImageViewIndexById(container.getId()));
            // The loading state is set before the fetch completes, so a click during download
            // reports loading.
            container.setTag(R.id.imageLoadState, ImageLoadState.loading);
            if (mCallback != null) {
                mCallback.onPreLoad(container, uri);
            }
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                BitmapLoadFrom from) {
            // The base class's default handling runs first, and then the state is recorded and
            // forwarded.
            super.onLoadCompleted(container, uri, bitmap, config, from);
            Log.d(TAG, "onLoadCompleted position:" + position +
                    ";view.index:" + getImageViewIndexById(container.getId()));

            container.setTag(R.id.imageLoadState, ImageLoadState.success);
            if (mCallback != null) {
                mCallback.onLoadCompleted(container, uri, bitmap);
            }
        }

        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
            super.onLoadFailed(container, uri, drawable);
            Log.d(TAG, "onLoadFailed position:" + position +
                    ";view.index:" + getImageViewIndexById(container.getId()));

            // The fail state stays on the view until a later load of it replaces the tag.
            container.setTag(R.id.imageLoadState, ImageLoadState.fail);
            if (mCallback != null) {
                mCallback.onLoadFailed(container, uri);
            }
        }
    };

    /**
     * Order defines the indexes 0 to 2 used by ViewHolder.imageViews and by getImageViewIndexById.
     */
    private static final int[] sImageViewIds = {
        R.id.image1, R.id.image2, R.id.image3,
    };

    private List<LksbListBean> mRecordList;
    private Context mContext;
    private LayoutInflater mInflater;
    private BitmapUtils mBitmapUtils;
    private BitmapDisplayConfig mDisplayConfig;
    /**
     * Read once at construction, so later rotation does not change thumbnail sizes.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private AdapterCallback mCallback;

    public LksbAdapter(Context context, BitmapUtils bitmapUtils, List<LksbListBean> recordList) {
        mContext = context;
        mBitmapUtils = bitmapUtils;
        mRecordList = recordList;
        mInflater = LayoutInflater.from(mContext);
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        int[] size = Utils.getScreenSize((Activity)context);
        mScreenWidth = size[0];
        mScreenHeight = size[1];
        mDisplayConfig = new BitmapDisplayConfig();
        Resources res = context.getResources();
        // The same drawable serves as both the loading placeholder and the failure image.
        mDisplayConfig.setLoadingDrawable(res.getDrawable(R.drawable.load_fail));
        mDisplayConfig.setLoadFailedDrawable(res.getDrawable(R.drawable.load_fail));
    }

    /**
     * Empties the caller's own list, since it is shared by reference, and then redraws the now
     * empty view.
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
            // Inflated against the parent without attaching, so the root's layout attributes apply
            // while the ListView adds the row itself.
            convertView = mInflater.inflate(R.layout.lksb_img_item, parent, false);
            holder = new ViewHolder();
            // One callback per row is shared by all three images in that row.
            holder.callback = new OnImageViewCallback();
            for (int i = 0; i < sImageViewIds.length; i++) {
                holder.imageViews[i] = (ImageView)convertView.findViewById(sImageViewIds[i]);
                holder.imageViews[i].setOnClickListener(holder.callback);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.callback.position = position;

        LksbListBean data = mRecordList.get(position);
        refreshView(data, holder);

        return convertView;
    }

    private void refreshView(LksbListBean data, ViewHolder holder) {
        List<ImageList> imageList = data.getRoadList();
        int i = 0;
        if (imageList != null && imageList.size() > 0) {
            // The count is capped at the three views; a record with five images shows the first
            // three and ignores the rest.
            int size = Math.min(holder.imageViews.length, imageList.size());
            int imageWidth, imageHeight;
            // Example: a screen width of 1080 gives one image at 360x360, while two or three
            // images are 270x270 each.
            if (size == 1) {
                imageWidth = mScreenWidth/3;
                imageHeight = imageWidth;
            } else {
                imageWidth = mScreenWidth/4;
                imageHeight = imageWidth;
            }

            ImageView imageView;
            for (i = 0; i < size; i++) {
                imageView = holder.imageViews[i];
                imageView.setVisibility(View.VISIBLE);
                // The params are cast to LinearLayout.LayoutParams, so each image view must sit
                // directly in a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
                params.width = imageWidth;
                params.height = imageHeight;
                imageView.setLayoutParams(params);
                String uri = formatUri(imageList.get(i));
                // The row's single callback receives the load events for whichever of the three
                // views is loading.
                mBitmapUtils.display(imageView, uri, mDisplayConfig, holder.callback);
            }
        }
        // i continues from the number shown, so with two images only slot 2 is hidden; with a null
        // or empty list i is 0, and all three are hidden.
        for (; i < holder.imageViews.length; i++){
            holder.imageViews[i].setVisibility(View.GONE);
        }
    }

    private static String formatUri(ImageList imageInfo) {
        // FILE_PATH is appended to the fixed base as is, with no separator added.
        String uri = "http://203.0.113.11:7005/gsapp" + imageInfo.getFILE_PATH();
        Log.d(TAG, "formatUri will return uri:" + uri);
        return uri;
    }

    /**
     * A linear search over the three ids returns -1 for a view not in the table; the result
     * appears only in log messages.
     */
    private static int getImageViewIndexById(int viewId) {
        int index;
        for (index = 0; index < sImageViewIds.length; index++) {
            if (sImageViewIds[index] == viewId) {
                break;
            }
        }
        if (index >= sImageViewIds.length) {
            index = -1;
        }
        return index;
    }

    /**
     * May be set to null; every forward checks for null before calling.
     */
    public void setCallback(AdapterCallback callback) {
        mCallback = callback;
    }
}
