/*
 * Shows a pull-to-refresh list of highways loaded from the SOAP service method "RoadView".
 * onCreate shows a waiting dialog and starts an InitData thread, and each pull gesture starts
 * another. Each thread posts the raw reply in msg.obj to mHandler. The handler replaces the
 * contents of the shared list with what ParseJson.getAllHighWay parses from the reply, refreshes
 * the adapter, and closes any refresh spinner and dialog. Tapping a row opens RoadImg for that
 * highway.
 */
package com.lanrovio.highway.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrovio.highway.R;
import com.lanrovio.highway.adapter.AllHighWayAdapter;
import com.lanrovio.highway.bean.HighWayBean;
import com.lanrovio.highway.json.ParseJson;
import com.lanrovio.highway.net.MyWebService;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.WaitingDialog;
import com.lanrovio.highway.wuhe.RoadImg;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HighwayQuickfactsNew extends Activity{

	private AllHighWayAdapter adapter;
	private TitleView mTitleView;
	private PullToRefreshListView mListView;
	private List<HighWayBean> list;
	private WaitingDialog dialog;
	private Handler mHandler=new Handler(){
		
		@Override
		public void handleMessage(final Message msg) {
			// The list is cleared and refilled in place because the adapter was built on this same
			// list object; notifyDataSetChanged then redraws the rows.
			list.clear();
			list.addAll(ParseJson.getInstance().getAllHighWay(msg.obj.toString()));
			adapter.notifyDataSetChanged();
			// The same handler serves the first load and every pull refresh, so it checks both the
			// refresh state and the dialog before closing either.
			if (mListView.isRefreshing()) {
				mListView.onRefreshComplete();
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highway_quickfacts_new);
		initTitleView();
		initListView();
		dialog = new WaitingDialog(this, "正在加载中，请稍候...");
		dialog.show();
		new InitData("RoadView").start();
	}
	
	private void initTitleView() {
		mTitleView = (TitleView) findViewById(R.id.highWayQuickfactsTitleView);
		mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitleView.setTitle("高速快览");
	}
	
	private void initListView() {
		// list is created before the adapter and must not be reassigned, since the handler updates
		// this exact instance.
		list=new ArrayList<HighWayBean>();
		adapter = new AllHighWayAdapter(this,list);
		mListView = (PullToRefreshListView) findViewById(R.id.listViewHighWayQuickfacktsNew);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bean is taken from the clicked parent view, and its id and title are passed
				// to RoadImg as the extras road_id and name.
				HighWayBean bean = (HighWayBean) parent.getItemAtPosition(position);
				Intent intent = new Intent(HighwayQuickfactsNew.this,RoadImg.class);
				intent.putExtra("road_id", bean.getid());
				intent.putExtra("name", bean.gettitle());
				startActivity(intent);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label is the refresh moment with date and time shown in abbreviated form.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new InitData("RoadView").start();
			}
		});
	}
	
	private class InitData extends Thread {
		private MyWebService service;
		private String method;

		public InitData(String method) {
			super();
			this.method = method;
		}

		@Override
		public void run() {
			Looper.prepare();
			service = new MyWebService(method);
			service.setURL("http://203.0.113.20:8001/gsapp/services/GsServices?wsdl");
			Message message = new Message();
			// service.run() blocks this worker thread until the reply arrives. The handler turns
			// msg.obj into a string with toString before parsing, so a null reply would fail
			// there.
			message.obj = service.run();
			mHandler.sendMessage(message);
			// The Looper is quit before loop is called, so loop returns at once and the thread
			// ends after sending its one message.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
	
}
