/*
 * Shows the ETC contact list and two navigation buttons. onCreate wires both buttons to this
 * activity's onClick and fills the list from the shared ETC instance through ETCAdapter. The
 * adapter binds each map's name, phone and address and opens the dialer from a row's call button.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovio.highway.R;
import com.lanrovio.highway.common.ETC;

import java.util.List;
import java.util.Map;

/**
 * ETC service screen: the list of ETC service centres and bank branches (name, phone, address and
 * a call button), and two buttons that open the ETC query page and the ETC portal.
 */
public class HighWayServiceETC extends Activity implements View.OnClickListener {

	/**
	 * Used only within onCreate to attach the adapter.
	 */
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_highway_service_etc);

		Button left = (Button) findViewById(R.id.btn_Left);
		Button right = (Button) findViewById(R.id.btn_Right);
		left.setOnClickListener(this);
		right.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.listViewETC);
		// The adapter keeps the reference ETC returns and reads that list on each bind.
		mListView.setAdapter(new ETCAdapter(this, ETC.getInstance().getList()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Left:
			// The query page's back button starts this screen again, so this one closes.
			startActivity(new Intent(this, ETCQueryActivity.class));
			finish();
			break;
		case R.id.btn_Right:
			// Unlike the left button, this one leaves the screen open beneath the portal.
			startActivity(new Intent(this, ETCWebViewActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Rows of ETC.getList(): "name", "phone", "address"; the call button opens the dialer with the
	 * phone number.
	 */
	private static class ETCAdapter extends BaseAdapter {

		/**
		 * The activity context, used both to inflate rows and to start the dialer.
		 */
		private Context context;
		private List<Map<String, String>> list;

		public ETCAdapter(Context context, List<Map<String, String>> list) {
			this.context = context;
			this.list = list;
		}

		/**
		 * Caches a row's views in its tag so a recycled row skips the findViewById lookups.
		 */
		private static class ViewHolder {
			TextView itemETCName, itemETCPhone, itemETCAddress;
			View itemETCCall;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means there is no row to reuse. The new row takes the parent's
			// layout params but is not added to it.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_etc, parent, false);
				holder = new ViewHolder();
				holder.itemETCName = (TextView) convertView.findViewById(R.id.itemETCName);
				holder.itemETCPhone = (TextView) convertView.findViewById(R.id.itemETCPhone);
				holder.itemETCAddress = (TextView) convertView.findViewById(R.id.itemETCAddress);
				holder.itemETCCall = convertView.findViewById(R.id.itemETCCall);
				convertView.setTag(holder);
			} else holder = (ViewHolder) convertView.getTag();

			// Final so the click listener captures this row's map. A recycled row gets a new
			// listener on each bind, so the button never dials an earlier row's number.
			final Map<String, String> map = list.get(position);
			holder.itemETCName.setText(map.get("name"));
			holder.itemETCPhone.setText(map.get("phone"));
			holder.itemETCAddress.setText(map.get("address"));
			// ACTION_DIAL only fills in the dialer; the user places the call.
			holder.itemETCCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + map.get("phone")));
					context.startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
