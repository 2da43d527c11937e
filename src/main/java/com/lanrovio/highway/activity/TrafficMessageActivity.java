/*
 * Shows a paged list of road reports fetched by HTTP GET, where the server wraps a JSON string in
 * the text of a "return" XML element. getRecord sends the request, getJsonStringFromXml pulls out
 * that text, Gson maps it to RoadListBean, and the records are appended to recordlist, which the
 * adapter displays. Pulling from the top resets paging and clears the list, while pulling from the
 * bottom asks for the next page. Tapping a loaded thumbnail shows it full screen in a PhotoView
 * with in and out animations, and a one-second background thread posts message 100 to handler1 to
 * end the refresh spinner.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.api.IMP;
import com.lanrovio.highway.R;
import com.lanrovio.highway.adapter.TrafficMessageAdapter;
import com.lanrovio.highway.bean.GslkListBean;
import com.lanrovio.highway.bean.RoadListBean;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.WaitingDialog;
import com.libs.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 车友路况界面
 */
public class TrafficMessageActivity extends Activity {

	/**
	 * getJsonStringFromXml stops at the first start tag with this name and returns its text as the
	 * JSON payload.
	 */
	private static final String XML_NAME_RETURN = "return";
	private static final String XML_NAME_ROAD_LIST = "road_listResponse";

	private static final String TAG = TrafficMessageActivity.class
			.getSimpleName();

	private PhotoView mFullImage;
	private Animation mFullImageIn;
	private Animation mFullImageOut;
	private ListView mListView;
	private TrafficMessageAdapter adapter;
	/**
	 * Passed to the adapter's constructor; getRecord appends each page here and then calls
	 * notifyDataSetChanged.
	 */
	List<GslkListBean> recordlist = new ArrayList<GslkListBean>();
	BitmapUtils bitmapUtils;
	TrafficMessageActivity self = this;
	PullToRefreshListView pulltofreshlistview;
	int k = 0;
	private WaitingDialog dialog;
	String path;
	/**
	 * Paging window with a 1-based start that moves by the length, e.g. start 1 and length 5 give
	 * start 6 on the next pull up, then 11.
	 */
	int _IN_iCount, _IN_iStartNum = 1, _IN_iLength = 5;
	String bzw = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_message);
		initTitleView();
		initView();
		// Runs after initView because getData and the getRecord callbacks use pulltofreshlistview,
		// adapter and recordlist.
		getData();
	}

	/** 初始化标题栏view */
	private void initTitleView() {
		TitleView mTitleView = (TitleView) findViewById(R.id.titleView);
		mTitleView.setLeftButton(null,
				new TitleView.OnLeftButtonClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TrafficMessageActivity.this,
								RoadTrafficReport.class);
						startActivity(intent);
						// Finishing after starting the report screen removes this screen from the
						// back stack.
						finish();
					}
				});
		mTitleView.setTitle("车友路况");
	}

	private void initView() {
		mFullImage = (PhotoView) findViewById(R.id.fullScreenImage);
		// Lets the user zoom the full image out to half its fitted size.
		mFullImage.setMinimumScale(0.5f);
		mFullImage.setOnViewTapListener(mViewTap);

		mFullImageIn = AnimationUtils.loadAnimation(this, R.anim.full_image_in);
		mFullImageOut = AnimationUtils.loadAnimation(this,
				R.anim.full_image_out);
		mFullImageIn.setAnimationListener(mAnimationListener);
		mFullImageOut.setAnimationListener(mAnimationListener);

		bitmapUtils = new BitmapUtils(this);

		pulltofreshlistview = (PullToRefreshListView) findViewById(R.id.pullfreshlistview_traffic_message);
		// BOTH enables pulling from the start (refresh) and from the end (next page), which
		// onRefresh tells apart with getCurrentMode.
		pulltofreshlistview.setMode(PullToRefreshBase.Mode.BOTH);

		mListView = pulltofreshlistview.getRefreshableView();
		adapter = new TrafficMessageAdapter(this, bitmapUtils, recordlist);
		mListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true));
		mListView.setAdapter(adapter);

		adapter.setCallback(mAdapterCallback);
	}

	private TrafficMessageAdapter.AdapterCallback mAdapterCallback = new TrafficMessageAdapter.AdapterCallback() {

		@Override
		public void onPreLoad(ImageView container, String uri) {

		}

		@Override
		public void onLoadFailed(ImageView container, String uri) {

		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap) {

		}

		/**
		 * 点击放大图片
		 */
		@Override
		public void onImageViewClick(ImageView imageView, int position,
				TrafficMessageAdapter.ImageLoadState imageLoadState) {
			// Only an image in the success state is enlarged, reusing the thumbnail's drawable
			// instead of loading it again. Any other state shows that state's message as a toast.
			switch (imageLoadState) {
			case success: {
				mFullImage.setImageDrawable(imageView.getDrawable());
				showFullImage();
				break;
			}
			default: {
				Toast.makeText(TrafficMessageActivity.this,
						imageLoadState.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};

	/**
	 * 点击图片回退
	 */
	private PhotoViewAttacher.OnViewTapListener mViewTap = new PhotoViewAttacher.OnViewTapListener() {

		@Override
		public void onViewTap(View v, float x, float y) {
			int viewId = v.getId();
			switch (viewId) {
			// Only taps on the full-screen image close it.
			case R.id.fullScreenImage: // 全屏下 点击事件
			{
				hideFullImage();
				break;
			}
			}
		}
	};

	/**
	 * Set from the start to the end of either full-image animation. showFullImage and
	 * hideFullImage return early while it is set, so a tap during an animation is ignored.
	 */
	private boolean isInAnimation = false;

	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			isInAnimation = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the out animation hides the view, and only once it ends, so the exit animation
			// stays visible while it plays.
			if (animation.equals(mFullImageOut)) {
				mFullImage.setVisibility(View.GONE);
			}
			isInAnimation = false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not just back, is consumed while the full image is not GONE, including during
		// its animations, and closes that image first.
		if (isShowFullImage()) {
			hideFullImage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showFullImage() {
		if (isInAnimation) {
			return;
		}
		// The view is made visible before the in animation starts so that the animation plays on a
		// shown view.
		mFullImage.setVisibility(View.VISIBLE);
		mFullImage.startAnimation(mFullImageIn);
	}

	private void hideFullImage() {
		if (isInAnimation) {
			return;
		}
		mFullImage.startAnimation(mFullImageOut);
	}

	private boolean isShowFullImage() {
		return (mFullImage.getVisibility() != View.GONE);
	}

	private void getData() {
		// The dialog is created only for the first load. Later requests from onRefresh reach the
		// same callbacks, which dismiss this same dialog again.
		dialog = new WaitingDialog(this, "正在加载中，请稍候...");
		dialog.show();
		getRecord(_IN_iStartNum, _IN_iLength, bzw);
		pulltofreshlistview
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						Toast.makeText(TrafficMessageActivity.this,
								"End of List!", Toast.LENGTH_SHORT).show();
					}
				});
		pulltofreshlistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling from the start goes back to page 1 and empties the adapter
						// before requesting. Any other mode requests the next window.
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							// 刷新
							_IN_iStartNum = 1;
							adapter.clearList();
							getRecord(_IN_iStartNum, _IN_iLength, bzw);
						} else {
							_IN_iStartNum += _IN_iLength;
							getRecord(_IN_iStartNum, _IN_iLength, bzw);
						}
						// The spinner is ended by a fixed one-second delay, whether or not the
						// request has finished by then.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
									Message message = new Message();
									message.what = 100;
									// handler1 is cleared in onDestroy
									Handler handler = handler1;
									if (handler != null) {
										handler.sendMessage(message);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				});
	}

	/**
	 * The parameters shadow the fields with the same names, so the URL is built from the values
	 * passed in.
	 */
	private void getRecord(int _IN_iStartNum, int _IN_iLength, String bzw) {
		String url = "http://192.168.0.110:8080/gsapp/services/GsServices/road_list?_IN_iStartNum="
				+ _IN_iStartNum + "&_IN_iLength=" + _IN_iLength + "&bzw=";
		Log.e("tag", " getRecord road_list(url):" + url);
		IMP.utilhttp.send(HttpRequest.HttpMethod.GET, url, null,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						Toast.makeText(self, "查询失败!", Toast.LENGTH_SHORT)
								.show();
						Log.e("TAG", "onFailure arg0:" + arg0 + ";arg1:"
								+ arg1 + ";error:" + arg0.getMessage());
					}

					@Override
					public void onSuccess(ResponseInfo<Object> resinfo) {
						try {
							// 返回信息
							String response = resinfo.result.toString();
							Log.e("TAG", "连接服务器成功，返回(response)：" + response);

							// A null or unparsable payload makes the calls below throw into the
							// catch, which closes the waiting dialog and says the query failed.
							String jsonString = getJsonStringFromXml(response);
							Log.e("TAG", "删除后：" + jsonString);

							Gson gson = new Gson();
							RoadListBean result = gson.fromJson(jsonString,
									RoadListBean.class);

							String status = result.getRet();
							String msg = result.getMsg();

							Log.e("TAG", "status:" + status);
							// Only the exact string "True" counts as success, and anything else
							// shows the no-data toast. A null ret throws into the catch below.
							if (status.equals("True")) {
								List<GslkListBean> data = result.getM_GSLK();
								// Records how many items this page returned, or 0 when the list is
								// null.
								_IN_iCount = data != null ? data.size() : 0;
								if (null != data && data.size() > 0) {

									// Items are appended rather than replacing the list, so pages
									// build up until a pull from the start clears them.
									for (int j = 0; j < data.size(); j++) {
										GslkListBean mbean = data.get(j);
										recordlist.add(mbean);
									}
									adapter.notifyDataSetChanged();
								} else {
									Toast.makeText(TrafficMessageActivity.this,
											"暂无数据！", Toast.LENGTH_SHORT).show();
								}
								Log.d(TAG, "onSuccess " + recordlist.size());
							} else {
								Toast.makeText(getApplicationContext(),
										"暂无数据！", Toast.LENGTH_SHORT).show();
							}
							// Reached on both the data and the no-data paths, so the dialog closes
							// after every parsed reply.
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							dialog.dismiss();
							Toast.makeText(self, "查询失败!", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	private String getJsonStringFromXml(String xmlString) {
		String jsonString = null;
		Log.d(TAG, "getJsonStringFromXml start ");
		ByteArrayInputStream bais = null;
		try {
			bais = new ByteArrayInputStream(xmlString.getBytes());
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(bais, "utf-8");
			// Depth before the first event is 0. The loop ends when an end tag brings depth back
			// to that level or when the document ends.
			int depth = parser.getDepth();
			while (true) {
				int type = parser.next();
				if ((type == XmlPullParser.END_TAG && parser.getDepth() <= depth)
						|| type == XmlPullParser.END_DOCUMENT) {
					break;
				}
				if (type == XmlPullParser.START_TAG) {
					String nodeName = parser.getName();
					Log.d(TAG, "getJsonStringFromXml name:" + nodeName);
					if (XML_NAME_RETURN.equals(nodeName)) {
						// nextText returns the element's text and moves to its end tag. Breaking
						// here means any later "return" element is ignored. If there is no match
						// or parsing fails, the result stays null.
						jsonString = parser.nextText();
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getJsonStringFromXml get an exception " + e.getMessage());
		} finally {
			// Runs on success, on break and on exception alike.
			Utils.closeSilent(bais);
		}
		return jsonString;
	}

	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 100 is posted by the refresh thread in onRefresh to stop the pull-to-refresh
			// indicator.
			case 100:
				pulltofreshlistview.onRefreshComplete();
				break;
			case 200:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The refresh thread copies handler1 into a local and checks it for null, so after this
		// point it skips posting to a destroyed activity.
		handler1 = null;
	}

}
