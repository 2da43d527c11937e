/*
 * Shows a single pull-to-refresh article list, fetched page by page from the web service method
 * Gsfw_Cxcs. onCreate builds the title bar and the list, shows a loading dialog and starts an
 * InitData thread. The thread posts the raw reply to mHandler with what code 2, and the handler
 * parses it on the main thread, appends the rows to CXCSList and refreshes the adapter. Pull-up
 * fetches the next 9 rows from CXCSNum, pull-down clears the list and reloads from row 1, and
 * tapping a row opens TravelGuideArticle with that row's MSG_ID.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.R;
import com.lanrovio.highway.adapter.PoliciesRegulationAdapter;
import com.lanrovio.highway.adapter.TravelCommonAdapter;
import com.lanrovio.highway.json.ParseJson;
import com.lanrovio.highway.net.MyWebService;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TravelGuideCommonActivity extends Activity {
	
	private TitleView mTitleView;
	
	private PullToRefreshListView mListView2;
	private TravelCommonAdapter travelCommonAdapter;
	private PoliciesRegulationAdapter policiesRegulationAdapter;
	/**
	 * Only the first reply dismisses the dialog, since the check below tests for exactly 1.
	 */
	private int dataNum = 0;//已返回的数据组数
	
	/**
	 * Start index of the next page, counted from 1; each reply adds its row count, so after a
	 * first reply of 9 rows it is 10.
	 */
	private int CXCSNum = 1;
	private List<HashMap<String,String>> CXCSList;
	private WaitingDialog dialog;
	
	/**
	 * Built on the main thread as a field, so handleMessage runs there and may change CXCSList and
	 * the adapter.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			//数据自增，在所有数据加载完后，对话框消失
			dataNum++;
			Log.e(TravelGuideCommonActivity.this.getClass().getName(), msg.obj.toString());
			// msg.obj holds the string returned by the web service in InitData.run.
			List<HashMap<String,String>> list =  ParseJson.getInstance().getArticleList(msg.obj.toString());
			switch (msg.what) {
			case 2:
				CXCSNum += list.size();
				CXCSList.addAll(list);
				travelCommonAdapter.notifyDataSetChanged();
				// Stops the pull indicator, whichever pull direction started the request.
				mListView2.onRefreshComplete();
				if(list == null || list.isEmpty() || list.size()<10){
					Toast.makeText(TravelGuideCommonActivity.this, "数据已全部加载完毕！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// Later pulls push dataNum past 1, so they never reach the dismiss.
			if(dataNum == 1 && dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travelcommon_1);
		
		initTitle();
		initView();
		
		//网络下载数据，填充adapter
		dialog = new WaitingDialog(this, "正在加载中，请稍候...");
		dialog.show();
		// The first page asks for 9 rows starting at 1, under what code 2.
		new InitData("Gsfw_Cxcs", 2, 1, 9).start();
	}
	
	private void initTitle(){
		mTitleView = (TitleView)findViewById(R.id.travelcommon);
		mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitleView.setTitle("出行常识");
	}
	
	private void initView(){
		
		/** 出行常识 **/
		CXCSList = new ArrayList<HashMap<String,String>>();

		travelCommonAdapter = new TravelCommonAdapter(TravelGuideCommonActivity.this,CXCSList);
		mListView2 = (PullToRefreshListView) findViewById(R.id.listViewTravelCommon);
		mListView2.setAdapter(travelCommonAdapter);
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String,String> map = (HashMap<String,String> )parent.getItemAtPosition(position);
				
				Intent intent = new Intent(TravelGuideCommonActivity.this,TravelGuideArticle.class);
				intent.putExtra("MSG_ID", map.get("MSG_ID"));
				startActivity(intent);
			}
		});
		mListView2.setMode(PullToRefreshBase.Mode.BOTH);
		// Blocks list scrolling while a refresh indicator is showing.
		mListView2.setScrollingWhileRefreshingEnabled(false);
		mListView2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The list is emptied before the request so that the reply refills it from the top
				// instead of appending to old rows.
				CXCSList.clear();
				travelCommonAdapter.notifyDataSetChanged();
				// The length is taken from CXCSNum before the reset below: CXCSNum 19 asks for 17
				// rows, and any value up to 11 asks for 9.
				new InitData("Gsfw_Cxcs", 2, 1, Math.max(CXCSNum - 2, 9)).start();//刷新时加载所有数据
				// Reset at once so the handler counts the reloaded rows from 1; the thread already
				// holds its own length.
				CXCSNum = 1;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Appends the next 9 rows after those already loaded, without clearing.
				new InitData("Gsfw_Cxcs", 2, CXCSNum, 9).start();
			}
		});
	}
	
	//Handler获取数据
	private class InitData extends Thread{
		
		private String method;
		private int what;
		private int startNum;
		private int length;
		
		public InitData(String method,int what,int startNum,int length) {
			this.method = method;
			this.what = what;
			this.startNum = startNum;
			this.length = length;
		}

		@Override
		public void run() {
			MyWebService webService = new MyWebService(method);
			webService.setURL("http://203.0.113.10:8001/gsapp/services/GsServices?wsdl");
			webService.addProperty("_IN_iStartNum", startNum+"");
			webService.addProperty("_IN_iLength", length+"");
			webService.addProperty("_IN_sTimestamp", "1");
			Message msg = new Message();
			msg.what = what;
			// Blocks until the web service replies; the result travels to the handler as msg.obj.
			msg.obj = webService.run();
			mHandler.sendMessage(msg);
		}
	}
}
