/*
 * Shows a paged list of policy and regulation articles fetched from a web service, and opens one
 * in TravelGuideArticle when tapped. Each fetch runs on an InitData thread that calls the service
 * with a start index and length, then posts the raw reply to mHandler. mHandler parses it on the
 * main thread and appends the rows to ZCFGList behind the adapter. ZCFGNum holds the 1-based index
 * of the next row to request: pull-up continues from it, and pull-down clears the list and reloads
 * from 1. The waiting dialog shown in onCreate closes after the first reply.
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
import com.lanrovio.highway.json.ParseJson;
import com.lanrovio.highway.net.MyWebService;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PoliciesRegulationsActivity extends Activity {
	private TitleView mTitleView;

	private PullToRefreshListView mListView1;

	/**
	 * Counts handled replies. Only the first one closes the waiting dialog.
	 */
	private int dataNum = 0;

	/**
	 * Next start index, 1-based. After a first page of 9 rows it is 10.
	 */
	private int ZCFGNum = 1;
	
	private List<HashMap<String, String>> ZCFGList;

	private PoliciesRegulationAdapter policiesRegulationAdapter;

	private WaitingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policies_regulation_1);
		initTitle();
		initView();
		
		dialog = new WaitingDialog(this, "正在加载中，请稍候...");
		dialog.show();
		// First request asks for 9 rows starting at row 1, with reply code 1.
		new InitData("Gsfw_Zcfg",1,ZCFGNum,9).start();
	}

	private void initTitle() {
		mTitleView = (TitleView) findViewById(R.id.policiesRegulation);
		mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mTitleView.setTitle("政策法规");
	}

	private void initView() {
		ZCFGList = new ArrayList<HashMap<String, String>>();
		policiesRegulationAdapter = new PoliciesRegulationAdapter(PoliciesRegulationsActivity.this, ZCFGList);

		mListView1 = (PullToRefreshListView) findViewById(R.id.listViewPoliciesRegulation);

		mListView1.setAdapter(policiesRegulationAdapter); // 设置列表的adapter
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Each row is a string map. Only its MSG_ID value is passed on to the article
				// screen.
				HashMap<String, String> temp = (HashMap<String, String>)parent.getItemAtPosition(position);
				Intent intent = new Intent(PoliciesRegulationsActivity.this, TravelGuideArticle.class);
				intent.putExtra("MSG_ID", temp.get("MSG_ID"));
				startActivity(intent);
			}
		});
		// BOTH enables pull-down (reload from the top) and pull-up (next page).
		mListView1.setMode(PullToRefreshBase.Mode.BOTH);// Add Load More
		mListView1.setScrollingWhileRefreshingEnabled(false);// 设置刷新和下拉时是否允许滚动条滚动
		mListView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Cleared before the request so the reply is appended to an empty list.
				ZCFGList.clear();
				policiesRegulationAdapter.notifyDataSetChanged();
				// ZCFGNum is read before the reset, so the reload asks from row 1 to the last row
				// shown (the range's ends are both included): after 10 rows ZCFGNum is 11 and rows
				// 1 to 10 come back. An empty list asks for a first page. The reset happens before
				// the reply, because replies are handled later on the main thread.
				new InitData("Gsfw_Zcfg",1,1,Math.max(ZCFGNum-2,9)).start();
				ZCFGNum = 1;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Asks for the next 9 rows from ZCFGNum. The index only advances when the reply is
				// handled.
				new InitData("Gsfw_Zcfg",1,ZCFGNum,9).start();
			}
		});
	}

	/**
	 * One thread per request. run makes the blocking service call off the main thread and hands
	 * the result to mHandler, without touching any view.
	 */
	private class InitData extends Thread {
		private String method;

		private int what;

		private int startNum;

		private int length;

		public InitData(String method, int what, int startNum, int length) {
			this.method = method;
			this.what = what;
			this.startNum = startNum;
			this.length = length;
		}

		@Override
		public void run() {
			MyWebService service = new MyWebService(method);
			service.setURL("http://203.0.113.10:8001/gsapp/services/GsServices?wsdl");
			service.addProperty("_IN_iStartNum", startNum + "");
			service.addProperty("_IN_iLength", length + "");
			service.addProperty("_IN_sTimestamp", "1");

			Message message = new Message();
			// Selects the handler branch. Every request in this class uses 1.
			message.what = what;
			message.obj = service.run();
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Created in a field initializer on the main thread, so replies are handled on the main
	 * thread, where ZCFGList and the adapter may be changed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dataNum++;
			Log.e(PoliciesRegulationsActivity.this.getClass().getName(), msg.obj.toString());
			List<HashMap<String, String>> tempList = ParseJson.getInstance().getArticleList(msg.obj.toString());
			switch (msg.what) {
			case 1:
				// The index advances by the rows actually received: from 10, a reply of 9 rows
				// makes it 19.
				ZCFGNum += tempList.size();
				ZCFGList.addAll(tempList);
				policiesRegulationAdapter.notifyDataSetChanged();
				mListView1.onRefreshComplete();
				// A reply of fewer than 10 rows is treated as the end of the data and reported
				// with a toast.
				if(tempList == null || tempList.isEmpty() || tempList.size() < 10){
					Toast.makeText(PoliciesRegulationsActivity.this, "数据已全部加载完毕！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			if(dataNum == 1){
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		}
	};
}
