/*
 * Shows a travel guide screen with three tabs: a scenic-spot list, a hotel list and a weather web
 * page. Both lists take their rows from the same bundled asset, which ParseJson parses. Pull,
 * search and startup actions post delayed messages to mHandler, which reloads a list, adds five
 * more rows, or finishes a search and closes the waiting dialog. scenicNum and hotelNum keep how
 * many rows of each list are loaded between these messages, and the visible tab decides which list
 * the search button acts on.
 */
package com.lanrovio.highway.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.R;
import com.lanrovio.highway.adapter.HotelAdapter;
import com.lanrovio.highway.adapter.ScenicAdapter;
import com.lanrovio.highway.json.ParseJson;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.WaitingDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高速旅游指南页面
 */
@SuppressLint("HandlerLeak")
public class HighwayTravel extends Activity implements View.OnClickListener {

	private TitleView mTitleView;
	private EditText editText;
	private ImageView ivDeleteText;
	private Button button;
	private LinearLayout layout1, layout2, layout3;
	private PullToRefreshListView scenicListView, hotelListView;
	private ScenicAdapter scenicAdapter;
	private HotelAdapter hotelAdapter;
	private WebView webView;
	/**
	 * These lists are handed to the adapters when they are built; the code only changes them in
	 * place and then calls notifyDataSetChanged, and never swaps in new list objects.
	 */
	private List<HashMap<String, String>> scenicList;
	private List<HashMap<String, String>> hotelList;
	private WaitingDialog dialog;
	
	/**
	 * Number of rows loaded while a list is unfiltered: it starts at one page of 5, grows by up to
	 * 5 on each pull-up, and sets how many rows a pull-down reloads.
	 */
	private int scenicNum = 5;
	private int hotelNum = 5;
	/**
	 * Counts every message mHandler handles; the loading dialog opened in initLayout is closed
	 * when this count reaches exactly 2.
	 */
	private int dataNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highway_travel);
		
		initTitleView();    // 初始化头部控件
		initSearch();    // 初始化搜索相关控件
		// initListView must run before initLayout, whose delayed messages fill scenicList and
		// hotelList, and before initWeather, which uses the webView found here.
		initListView();    // 初始化景点和酒店相关列表控件
		initLayout();    // 初始化布局相关控件
		initWeather(MApplication.USER_CITY);    // 初始化天气
	}
	
	/**
	 * 初始化头部控件
	 */
	private void initTitleView() {
		mTitleView = (TitleView) findViewById(R.id.highwaytravelTitleView);
		mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitleView.setTitle("旅游指南");
	}
	
	/**
	 * 初始化搜索相关控件
	 */
	private void initSearch() {
		editText = (EditText) findViewById(R.id.editTextHighWayTravel);
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		ivDeleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the field holds text.
				if(s.length() == 0){
					ivDeleteText.setVisibility(View.GONE);
				}else{
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
		button = (Button) findViewById(R.id.btnHighWayTravelSearch);
		button.setOnClickListener(this);
	}
	
	/**
	 * 初始化景点和酒店相关列表控件
	 */
	private void initListView() {
		// 景点
		scenicList = new ArrayList<>();
		scenicAdapter = new ScenicAdapter(HighwayTravel.this, scenicList);
		scenicListView = (PullToRefreshListView) findViewById(R.id.listViewHighWayTravelScenic);
		scenicListView.setAdapter(scenicAdapter);
		scenicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String ,String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
				Intent intent = new Intent(HighwayTravel.this, HighwayTravelDetails.class);
				intent.putExtra("name", map.get("SpotName"));
				intent.putExtra("ImagePath", map.get("ImagePath"));
				intent.putExtra("City", map.get("City"));
				intent.putExtra("Desc", map.get("Desc"));
				startActivity(intent);
			}
		});
		// BOTH allows pull-down and pull-up; a non-empty search switches this to DISABLED, and an
		// empty search restores it.
		scenicListView.setMode(PullToRefreshBase.Mode.BOTH);
		scenicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// what 1 targets the scenic list, and obj "1" asks mHandler to reload while "2"
				// asks it to add the next page; the one-second delay keeps the pull indicator up
				// until onRefreshComplete runs.
				Message message = new Message();
				message.what = 1;
				message.obj = "1";
				mHandler.sendMessageDelayed(message, 1000);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				Message message = new Message();
				message.what = 1;
				message.obj = "2";
				mHandler.sendMessageDelayed(message, 1000);
			}
		});
		// 酒店
		hotelList = new ArrayList<>();
		hotelAdapter = new HotelAdapter(HighwayTravel.this, hotelList);
		hotelListView = (PullToRefreshListView) findViewById(R.id.listViewHighWayTravelHotel);
		hotelListView.setAdapter(hotelAdapter);
		hotelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String ,String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
				Intent intent = new Intent(HighwayTravel.this, HighwayTravelDetails.class);
				intent.putExtra("name", map.get("HotelName"));
				intent.putExtra("ImagePath", map.get("ImagePath"));
				intent.putExtra("City", map.get("City"));
				intent.putExtra("Desc", map.get("Desc"));
				startActivity(intent);
			}
		});
		hotelListView.setMode(PullToRefreshBase.Mode.BOTH);
		hotelListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Same protocol as the scenic list, with what 2 selecting the hotel list.
				Message message = new Message();
				message.what = 2;
				message.obj = "1";
				mHandler.sendMessageDelayed(message, 1000);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				Message message = new Message();
				message.what = 2;
				message.obj = "2";
				mHandler.sendMessageDelayed(message, 1000);
			}
		});
		// webview
		webView = (WebView) findViewById(R.id.webViewHighWayTravel);
		
		// The scenic tab starts visible; exactly one of these three views is visible at a time,
		// and onClick reads that visibility to route a search.
		scenicListView.setVisibility(View.VISIBLE);
		hotelListView.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
	}
	
	/**
	 * 初始化布局控件
	 */
	private void initLayout() {
		layout1 = (LinearLayout) findViewById(R.id.LayoutHighWayTravel1);
		layout2 = (LinearLayout) findViewById(R.id.LayoutHighWayTravel2);
		layout3 = (LinearLayout) findViewById(R.id.LayoutHighWayTravel3);
		layout1.setOnClickListener(this);
		// Marks the scenic tab selected to match the visibility set in initListView.
		layout1.setSelected(true);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		
		dialog = new WaitingDialog(HighwayTravel.this, "正在加载中，请稍候...");
		dialog.show();
		
		// Loads the first page of each list; the messages are 100 ms apart, and the second one
		// handled brings dataNum to 2 and closes the dialog shown above.
		Message message = new Message();
		message.what = 1;
		message.obj = "1";
		mHandler.sendMessageDelayed(message, 1000);
		
		Message message2 = new Message();
		message2.what = 2;
		message2.obj = "1";
		mHandler.sendMessageDelayed(message2, 1100);
	}
	
	/**
	 * 在网页中加载指定城市的天气组件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWeather(String city) {
		// The widget HTML is loaded as data with this base URL as its origin; JavaScript must be
		// on because the remote script builds the widget.
		webView.loadDataWithBaseURL("http://api.map.baidu.com", getHTML(city), "text/html", "utf-8", null);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * Builds a page that loads the remote component script and declares an lbs-weather element for
	 * the city; htmlEncode escapes quotes and markup so a name cannot end the single-quoted
	 * attribute, and a null city becomes the text null.
	 */
	private String getHTML(String city) {
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
				+ "<title>天气组件</title>"
				+ "<script src=\"http://api.map.baidu.com/components?ak=YOUR_BAIDU_AK&v=1.0\"></script></head><body>"
				+ "<lbs-weather city='" + TextUtils.htmlEncode(String.valueOf(city)) + "' ></lbs-weather></body></html>";
	}
	
	/**
	 * 读取json格式的文件
	 * 
	 * @param fileName 文件名
	 * @return json字符串
	 */
	private String getJson(String fileName) {
		String result = "";
		// readLine drops line breaks, so the asset's lines are joined with no separator; on any
		// read error the text gathered so far is returned, possibly empty.
		try {
			BufferedReader bReader = new BufferedReader(new InputStreamReader(getResources().getAssets().open(fileName)));
			String line = null;
			while ((line = bReader.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			
		}
		
		if (result != null && result.startsWith("\ufeff")) {// 避免utf-8文件开头有BOM头导致乱码
			result = result.substring(1);
		}
		
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHighWayTravelSearch:
			InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before filtering; HIDE_IMPLICIT_ONLY leaves it open if the user
			// opened it explicitly.
			im.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			dialog.show();
			// The search acts on whichever tab is visible: the scenic list, the hotel list, or
			// else the weather page.
			if (scenicListView.getVisibility() == View.VISIBLE) {
				if (!editText.getText().toString().equals("")) {
					List<HashMap<String, String>> list = ParseJson.getInstance().getScenic(getJson("scenic_hotel"));
					scenicList.clear();
					for (int i = 0; i < list.size(); i++) {
						// Keeps a row when the query occurs anywhere in its name, city or
						// description; indexOf is case-sensitive, so "Lake" matches "West Lake
						// view" but not "west lake".
						if (list.get(i).get("SpotName").indexOf(editText.getText().toString()) != -1 
								|| list.get(i).get("City").indexOf(editText.getText().toString()) != -1 
								|| list.get(i).get("Desc").indexOf(editText.getText().toString()) != -1) {
							scenicList.add(list.get(i));
						}
					}
					// Pulling is turned off because a pull-down reload or pull-up page reads the
					// full unfiltered list and would replace or mix into the search result.
					scenicListView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					scenicListView.setMode(PullToRefreshBase.Mode.BOTH);
					// An empty query clears the filter and resets paging to the first five rows.
					scenicNum = 5;
					List<HashMap<String, String>> list = ParseJson.getInstance().getScenic(getJson("scenic_hotel")).subList(0, scenicNum);
					scenicList.clear();
					scenicList.addAll(list);
				}
				// The list is updated and redrawn at this point. The delayed message redraws it again,
				// closes the dialog and reports an empty result.
				scenicAdapter.notifyDataSetChanged();
				Message message = new Message();
				message.what = 3;
				message.obj = "0";
				mHandler.sendMessageDelayed(message, 1000);
			} else if (hotelListView.getVisibility() == View.VISIBLE) {
				if (!editText.getText().toString().equals("")) {
					List<HashMap<String, String>> list = ParseJson.getInstance().getHotel(getJson("scenic_hotel"));
					hotelList.clear();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).get("HotelName").indexOf(editText.getText().toString()) != -1 
								|| list.get(i).get("City").indexOf(editText.getText().toString()) != -1 
								|| list.get(i).get("Desc").indexOf(editText.getText().toString()) != -1) {
							hotelList.add(list.get(i));
						}
					}
					hotelListView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					hotelListView.setMode(PullToRefreshBase.Mode.BOTH);
					hotelNum = 5;
					List<HashMap<String, String>> list = ParseJson.getInstance().getHotel(getJson("scenic_hotel")).subList(0, hotelNum);
					hotelList.clear();
					hotelList.addAll(list);
				}
				hotelAdapter.notifyDataSetChanged();
				Message message = new Message();
				message.what = 4;
				message.obj = "0";
				mHandler.sendMessageDelayed(message, 1000);
			} else {
				// On the weather tab the query is used as a city name, or the user's city when the
				// query is empty.
				if (editText.getText().toString().equals("")) {
					initWeather(MApplication.USER_CITY);
				} else {
					initWeather(editText.getText().toString());
				}
				Message message = new Message();
				// Message 5 only closes the dialog; the web page loads by itself.
				message.what = 5;
				message.obj = "0";
				mHandler.sendMessageDelayed(message, 1000);
			}
			break;
		case R.id.LayoutHighWayTravel1:
			// Each tab click marks its own layout selected and shows only its view; list contents
			// and page counts stay as they were.
			layout1.setSelected(true);
			layout2.setSelected(false);
			layout3.setSelected(false);
			scenicListView.setVisibility(View.VISIBLE);
			hotelListView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			break;
		case R.id.LayoutHighWayTravel2:
			layout1.setSelected(false);
			layout2.setSelected(true);
			layout3.setSelected(false);
			scenicListView.setVisibility(View.GONE);
			hotelListView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			break;
		case R.id.LayoutHighWayTravel3:
			layout1.setSelected(false);
			layout2.setSelected(false);
			layout3.setSelected(true);
			scenicListView.setVisibility(View.GONE);
			hotelListView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	// 处理刷新完成、重新搜索逻辑以及关闭进度条
	private Handler mHandler = new Handler() {
		// The handler is created with the activity on the main thread, so messages are handled
		// there and may touch views; msg.what picks the target (1 scenic list, 2 hotel list, 3 and
		// 4 scenic and hotel search done, 5 weather search done) and obj picks the action.
		@Override
		public void handleMessage(Message msg) {
			dataNum ++;	// 初始化时,景点和酒店界面分别会发一个消息到mhandler中
			// Every sender in this class puts "0", "1" or "2" in obj.
			int index = Integer.parseInt(msg.obj.toString());
			switch (msg.what) {
			case 1:
				// Reloading keeps the current page count: with scenicNum 15 the list is rebuilt
				// from rows 0 to 14 of the freshly parsed asset.
				if (index == 1) {
					// 重新加载列表
					List<HashMap<String, String>> list = ParseJson.getInstance()
							.getScenic(getJson("scenic_hotel")).subList(0, scenicNum);
					scenicList.clear();
					scenicList.addAll(list);
				} else {
					// 添加列表
					if (index == 2) {
						List<HashMap<String, String>> list = ParseJson.getInstance().getScenic(getJson("scenic_hotel"));
						// Adds a page of up to 5 rows. With 12 rows and scenicNum 5, 7 remain, so
						// rows 5-9 are added and scenicNum becomes 10. On the next pull 2 remain,
						// so rows 10-11 are added, scenicNum becomes 12 and the all-loaded toast
						// shows. The toast shows again on each later pull, which adds nothing.
						if (list.size() - scenicNum < 5) {
							scenicList.addAll(list.subList(scenicNum, list.size()));
							scenicNum = list.size();
							Toast.makeText(HighwayTravel.this, "数据已全部加载完毕！", Toast.LENGTH_SHORT).show();
						} else {
							scenicList.addAll(list.subList(scenicNum, scenicNum + 5));
							scenicNum += 5;
						}
					} 
				}
				// onRefreshComplete hides the pull indicator whichever direction started the
				// refresh.
				scenicListView.onRefreshComplete();
				scenicAdapter.notifyDataSetChanged();
				break;
			case 2:
				if (index == 1) {
					// 重新加载列表
					List<HashMap<String, String>> list = ParseJson.getInstance()
							.getHotel(getJson("scenic_hotel")).subList(0, hotelNum);
					hotelList.clear();
					hotelList.addAll(list);
				} else {
					// 添加列表
					if (index == 2) {
						List<HashMap<String, String>> list = ParseJson.getInstance().getHotel(getJson("scenic_hotel"));
						// Same paging rule as the scenic list, using hotelNum.
						if (list.size() - hotelNum < 5) {
							hotelList.addAll(list.subList(hotelNum, list.size()));
							hotelNum = list.size();
							Toast.makeText(HighwayTravel.this, "数据已全部加载完毕！", Toast.LENGTH_SHORT).show();
						} else {
							hotelList.addAll(list.subList(hotelNum, hotelNum + 5));
							hotelNum += 5;
						}
					} 
				}
				hotelListView.onRefreshComplete();
				hotelAdapter.notifyDataSetChanged();
				break;
			case 3:
				// Ends a scenic search: redraws the list, closes the dialog and reports when the
				// filter matched nothing.
				scenicListView.onRefreshComplete();
				scenicAdapter.notifyDataSetChanged();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (scenicList.size() == 0) {
					Toast.makeText(HighwayTravel.this, "未找到您查询的内容，请重新搜索！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				hotelListView.onRefreshComplete();
				hotelAdapter.notifyDataSetChanged();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (hotelList.size() == 0) {
					Toast.makeText(HighwayTravel.this, "未找到您查询的内容，请重新搜索！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;

			default:
				break;
			}
			// dataNum only grows, so this branch closes the dialog once, on the second message
			// handled.
			if (dataNum == 2) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	};
}
