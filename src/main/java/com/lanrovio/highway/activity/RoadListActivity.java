/*
 * Shows a paged list of road-condition records fetched over HTTP, with pull-to-refresh at both
 * ends and a zoomable full-screen view of tapped images. onCreate builds the title bar and views,
 * then getData shows a waiting dialog, requests the first page and installs the refresh listeners.
 * Each response is unwrapped from its XML envelope by getJsonStringFromXml, parsed with Gson and
 * appended to recordlist before the adapter is notified. The refresh direction resets or advances
 * the paging cursor _IN_iStartNum, and a background thread posts message 100 to handler1 a second
 * later to end the refresh spinner.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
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

public class RoadListActivity extends Activity {

	private TrafficMessageAdapter adapter;
	private PhotoView mFullImage;// 大图控件
	private Animation mFullImageIn, mFullImageOut;// 大图展示动画
	PullToRefreshListView pulltofreshlistview;
	/**
	 * Rows shown by the list; handed to the adapter when it is built and appended to by each
	 * successful page fetch.
	 */
	List<GslkListBean> recordlist = new ArrayList<GslkListBean>();
	RoadListActivity self = this;
	private final static String TAG = TrafficMessageActivity.class
			.getSimpleName();
	private WaitingDialog dialog;
	BitmapUtils bitmapUtils;
	int k = 0;
	/**
	 * Paging window: _IN_iStartNum is the first record requested, starting at 1, and _IN_iLength
	 * is the page size, so successive bottom pulls request records 1, 6, 11 and so on.
	 */
	int _IN_iStartNum = 1, _IN_iLength = 5;
	/**
	 * Holds the row count of the last successful page, or 0 when the response carried no list.
	 */
	int _IN_iCount;
	String path,bzw = "";

	private ListView mListView;

	private static final String XML_NAME_ROAD_LIST = "road_listResponse";
	private static final String XML_NAME_RETURN = "return";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_message);
		initTitleView();
		initView();
		getData();
	}

	private void initTitleView() {
		TitleView mTitleView = (TitleView) findViewById(R.id.titleView);
		mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View leftButton) {
				finish();
			}
		});
		mTitleView.setTitle("车友路况");
	}

	private void initView() {

		mFullImage = (PhotoView) findViewById(R.id.fullScreenImage);
		mFullImage.setMinimumScale(0.5f);
		mFullImage.setOnViewTapListener(mViewTap);

		mFullImageIn = AnimationUtils.loadAnimation(this, R.anim.full_image_in);
		mFullImageOut = AnimationUtils.loadAnimation(this,
				R.anim.full_image_out);
		mFullImageIn.setAnimationListener(mAnimationListener);
		mFullImageOut.setAnimationListener(mAnimationListener);

		bitmapUtils = new BitmapUtils(this);

		pulltofreshlistview = (PullToRefreshListView) findViewById(R.id.pullfreshlistview_traffic_message);
		// BOTH enables pulling from the top to reload and from the bottom to load the next page.
		pulltofreshlistview.setMode(PullToRefreshBase.Mode.BOTH);

		mListView = pulltofreshlistview.getRefreshableView();
		adapter = new TrafficMessageAdapter(this, bitmapUtils, recordlist);
		mListView
				.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
						false, true));
		mListView.setAdapter(adapter);
		adapter.setCallback(mAdapterCallback);
	}

	/**
	 * True from the start to the end of either full-image animation; show and hide requests made
	 * meanwhile are dropped so the two animations never overlap.
	 */
	private boolean isInAnimation = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the full image is shown, any key press hides it and is consumed instead of getting
		// the default handling.
		if (isShowFullImage()) {
			hideFullImage();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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

		@Override
		public void onImageViewClick(ImageView imageView, int position,
				TrafficMessageAdapter.ImageLoadState state) {
			// Only an image that finished loading is enlarged, by reusing the thumbnail's
			// drawable; any other state shows that state's own message as a toast.
			switch (state) {
			case success:
				mFullImage.setImageDrawable(imageView.getDrawable());
				showFullImage();
				break;
			default:
				Toast.makeText(RoadListActivity.this, state.getMessage(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private PhotoViewAttacher.OnViewTapListener mViewTap = new PhotoViewAttacher.OnViewTapListener() {

		@Override
		public void onViewTap(View view, float x, float y) {
			// Tapping the enlarged image closes it; taps reported for any other view are ignored.
			switch (view.getId()) {
			case R.id.fullScreenImage:
				hideFullImage();
				break;

			default:
				break;
			}
		}
	};

	private void showFullImage() {
		if (isInAnimation)
			return;
		// The view is made visible before animating in; hiding leaves it visible until the
		// out-animation ends, where the listener sets it GONE.
		mFullImage.setVisibility(View.VISIBLE);
		mFullImage.startAnimation(mFullImageIn);
	}

	private void hideFullImage() {
		if (isInAnimation)
			return;
		mFullImage.startAnimation(mFullImageOut);
	}

	private boolean isShowFullImage() {
		// Anything but GONE counts as shown, including INVISIBLE and the time the out-animation is
		// still running.
		return mFullImage.getVisibility() != View.GONE;
	}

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
			// Only the end of the out-animation hides the view; the end of the in-animation just
			// clears the busy flag.
			if (animation.equals(mFullImageOut)) {
				mFullImage.setVisibility(View.GONE);
			}
			isInAnimation = false;
		}
	};

private void getData(){
		
		// The dialog is shown once here and dismissed by the request callbacks, on success,
		// failure or a parse error.
		dialog= new WaitingDialog(self, "正在加载中，请稍候...");
		dialog.show();
		
		getRecord(_IN_iStartNum,_IN_iLength,bzw);
		
		pulltofreshlistview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				Toast.makeText(RoadListActivity.this, "End of List!", Toast.LENGTH_SHORT).show();
			}
		});
		
		//下拉刷新
		pulltofreshlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// A pull from the top resets to record 1 and empties the list before fetching, so the
				// new page is not appended to old rows. A pull from the bottom appends the next page.
				if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
		//	下拉刷新
					//初始化起始记录数为1
					_IN_iStartNum = 1;
		//	清空list数据
					adapter.clearList();
					getRecord(_IN_iStartNum,_IN_iLength,bzw);
				} else {
					_IN_iStartNum += _IN_iLength;
					getRecord(_IN_iStartNum,_IN_iLength,bzw);
				}
				
				// The spinner is closed on a fixed one-second timer, whether or not the page
				// request has returned; the thread reads handler1 at send time, so nothing is
				// posted after onDestroy clears it.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							Message msg = new Message();
							msg.what = 100;
							Handler handler = handler1;
							if (handler != null) {
								handler.sendMessage(msg);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
				}).start();
			}
		});
	}
	

	 // 定义Handler对象  
   Handler handler1 = new Handler() {
       @Override
       public void handleMessage(Message msg) {
           switch (msg.what) {
        case 100:
        	// Message 100 comes from the refresh timer thread and ends the pull-to-refresh
        	// animation.
        	pulltofreshlistview.onRefreshComplete();
			break;
		case 200:
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
       }
   };
	
	/**
	 * Requests one page asynchronously, with the start record and page length as query parameters;
	 * the result is handled later in the callbacks below.
	 */
	private void getRecord(int _IN_iStartNum,int _IN_iLength,String bzw) {
		
		String url = "http://192.168.0.110:8080/gsapp/services/GsServices/"
				+"road_list?_IN_iStartNum="+_IN_iStartNum
				+"&_IN_iLength="+_IN_iLength
				+"&bzw=";

		Log.e("tag", " getRecord road_list(url):" + url);
		IMP.utilhttp.send(HttpRequest.HttpMethod.GET, url, null,
				new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						dialog.dismiss();
						Toast.makeText(self, "查询失败!", Toast.LENGTH_SHORT)
								.show();
						Log.e("TAG", "onFailure arg0:" + error + ";arg1:"
								+ errorMsg + ";error:" + error.getMessage());
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							String response = responseInfo.result.toString();
							Log.e("TAG", "连接服务器成功，返回(response)：" + response);
							// If the body has no return element this yields null, Gson then gives
							// a null bean, and the resulting exception lands in the catch block as
							// a failed query.
							response = getJsonStringFromXml(response);
							Log.e("TAG", "删除后：" + response);

							Gson gson = new Gson();
							RoadListBean mRoadListBean = gson.fromJson(
									response, RoadListBean.class);
							String status = mRoadListBean.getRet();
							mRoadListBean.getMsg();
							Log.e("TAG", "status:" + status);
							// Success is signalled only by the exact string "True"; any other
							// status and an empty page both show the no-data toast.
							if (status.equals("True")) {
								GslkListBean mGslkListBean;
								List<GslkListBean> list = mRoadListBean
										.getM_GSLK();
								_IN_iCount= list != null ? list.size() : 0;
								if (list != null && list.size() > 0) {
									for (int i = 0; i < list.size(); i++) {
										mGslkListBean = list.get(i);
										recordlist.add(mGslkListBean);
									}
									adapter.notifyDataSetChanged();
								}else{
									Toast.makeText(RoadListActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
								}
								Log.d(TAG, "onSuccess " + recordlist.size());
							}
							else {
								Toast.makeText(getApplicationContext(),
										"暂无数据！", Toast.LENGTH_SHORT).show();
							}
							dialog.dismiss();
						} catch (Exception e) {
							// A parse or JSON error closes the dialog and says the query failed.
							e.printStackTrace();
							dialog.dismiss();
							Toast.makeText(self, "查询失败!", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}
	
	
	/*
	 * 删除解析出的xml里的头部信息，并返回json数据
	 */
	private String getJsonStringFromXml(String xmlString) {
		// Walks the XML events and returns the text of the first return element, which holds the
		// JSON. It also stops at an end tag no deeper than the starting depth or at the end of the
		// document, and returns null if no such element is found or parsing throws. The string is
		// encoded with the platform default charset but parsed as UTF-8.
		Log.d(TAG, "getJsonStringFromXml start ");
		ByteArrayInputStream bais = null;
		String result = null;
		try {
			bais = new ByteArrayInputStream(xmlString.getBytes());
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(bais, "utf-8");

			int eventType;
			String name;
			int depth = parser.getDepth();
			while (true) {
				eventType = parser.next();
				if (!(eventType != XmlPullParser.END_TAG || parser
						.getDepth() > depth)) {
					break;
				}
				if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}
				if (eventType == XmlPullParser.START_TAG) {
					name = parser.getName();
					Log.d(TAG, "getJsonStringFromXml name:" + name);
					if (XML_NAME_RETURN.equals(name)) {
						result = parser.nextText();
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getJsonStringFromXml get an exception " + e.getMessage());
		} finally {
			// The stream is closed whether parsing succeeded or threw.
			Utils.closeSilent(bais);
		}
		return result;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing handler1 makes a pending refresh timer thread skip its message instead of
		// touching the views of a destroyed activity.
		handler1 = null;
	}
	
}
