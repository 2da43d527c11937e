/*
 * Search screen with a free-text query box, home and company route shortcuts, and four
 * nearby-category tiles. Every button and tile is routed into the single onClick switch. That
 * switch either starts another search activity, passing the query and the latitude/longitude from
 * this activity's own launching intent, or hands a stored destination to Navigation for route
 * planning. Home and company destinations live in the "userInfo" SharedPreferences. initLayout
 * copies them into HOME_NAME and COMPANY_NAME and runs again after SelectPOI returns, so the
 * shortcuts reflect what was just saved.
 */
package com.lanrovio.highway;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.lanrovio.highway.activity.SearchPoiInCity;
import com.lanrovio.highway.activity.SearchPoiInCity2;
import com.lanrovio.highway.activity.SearchPoiNearBy;
import com.lanrovio.highway.activity.SelectPOI;
import com.lanrovio.highway.common.Navigation;
import com.lanrovio.highway.view.TitleView;

public class SearchPOI extends Activity implements View.OnClickListener {

	private Button searchpoi_btn;
	private EditText searchpoi_edittext;
	private LinearLayout goHome;
	private LinearLayout goCompany;
	private TextView homeName;
	private TextView companyName;
	private SharedPreferences sp;
	/**
	 * Cached copy of the stored home name; whether it is empty decides if a tap routes straight
	 * home or opens SelectPOI to choose one.
	 */
	private String HOME_NAME;
	/**
	 * Cached copy of the stored company name, used the same way as HOME_NAME for the company
	 * shortcut.
	 */
	private String COMPANY_NAME;
	private ImageView ivDeleteText;
	/**
	 * When ticked, text searches go to SearchPoiInCity2 instead of SearchPoiInCity.
	 */
	private CheckBox checkBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchpoi);
		// Each init step registers this activity as click listener, so onClick below is the one
		// dispatcher for all taps.
		initTitle();
		initSearch();
		initLayout();
		initMyLayout();
	}

	/**
	 * 初始化自定义Title
	 */
	private void initTitle() {
		TitleView titleView = (TitleView) findViewById(R.id.searchPoiTitleView);
		titleView.setTitle("路况导航");
		titleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}

	/**
	 * Explains the scope of traffic-aware route planning when the checkbox is ticked; "确定" keeps
	 * the option on, while "取消" unticks it, so declining the notice also turns the option off.
	 */
	private void showDialog() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("导航说明")
				.setMessage("加载高速路况形成的路径规划只对河北省内高速公路负责，其他道路仅供参考。")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Unchecking re-enters onCheckedChanged with false, and the
								// isChecked guard there keeps the dialog from reopening.
								checkBox.setChecked(false);
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * 初始化搜索
	 */
	private void initSearch() {
		checkBox = (CheckBox) findViewById(R.id.searchpoi_checkbox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the change to checked shows the notice; unchecking is silent.
				if (isChecked) {
					showDialog();
				}
			}
		});
		searchpoi_edittext = (EditText) findViewById(R.id.searchpoi_edittext);
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		ivDeleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hides this clear button again.
				searchpoi_edittext.setText("");
			}
		});
		searchpoi_edittext.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the box holds at least one character.
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
		searchpoi_btn = (Button) findViewById(R.id.searchpoi_btn);
		searchpoi_btn.setOnClickListener(this);
	}

	/**
	 * 初始化前往公司或家路线布局
	 */
	private void initLayout() {
		// An empty stored name means that shortcut is not set.
		sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		HOME_NAME = sp.getString("homeName", "");
		COMPANY_NAME = sp.getString("companyName", "");
		goHome = (LinearLayout) findViewById(R.id.layoutSearchPOIGoHome);
		goCompany = (LinearLayout) findViewById(R.id.layoutSearchPOIGoCompany);
		homeName = (TextView) findViewById(R.id.textViewSearchPoiHomeName);
		companyName = (TextView) findViewById(R.id.textViewSearchPoiCompanyName);
		// The long-click reset is attached only when a name exists; it clears the stored name and
		// the cached field together, so the next tap takes the SelectPOI branch.
		if (!HOME_NAME.equals("")) {
			homeName.setText(HOME_NAME);
			goHome.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					sp.edit().putString("homeName", "").commit();
					HOME_NAME = "";
					homeName.setText("(点击设置)");
					return false;
				}
			});
		}
		if (!COMPANY_NAME.equals("")) {
			companyName.setText(COMPANY_NAME);
			goCompany.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					sp.edit().putString("companyName", "").commit();
					COMPANY_NAME = "";
					companyName.setText("(点击设置)");
					return false;
				}
			});
		}
		// Short taps are wired whether or not a name is stored; onClick chooses between routing
		// and picking a place.
		goHome.setOnClickListener(this);
		goCompany.setOnClickListener(this);
	}

	private void initMyLayout() {

		LinearLayout layout1 = (LinearLayout) findViewById(R.id.layoutSearchPoiParking);
		LinearLayout layout2 = (LinearLayout) findViewById(R.id.layoutSearchPoiFactory);
		LinearLayout layout3 = (LinearLayout) findViewById(R.id.layoutSearchPoiBank);
		LinearLayout layout4 = (LinearLayout) findViewById(R.id.layoutSearchPoiHospital);

		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchpoi_btn:
			// Whitespace-only input counts as empty and only shows a toast; when the query is
			// accepted, the untrimmed text is what gets forwarded.
			if (searchpoi_edittext.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入搜索内容！", Toast.LENGTH_LONG).show();
			} else {
				if (checkBox.isChecked()) {
					Intent intent = new Intent(SearchPOI.this, SearchPoiInCity2.class);
					intent.putExtra("content", searchpoi_edittext.getText().toString());
					// getExtras() is used directly, so this activity must be started with an
					// extras bundle; getDouble gives 0.0 for a missing coordinate.
					intent.putExtra("latitude", getIntent().getExtras().getDouble("latitude"));
					intent.putExtra("longitude", getIntent().getExtras().getDouble("longitude"));
					startActivity(intent);
				} else {
					Intent intent = new Intent(SearchPOI.this, SearchPoiInCity.class);
					intent.putExtra("content", searchpoi_edittext.getText().toString());
					intent.putExtra("latitude", getIntent().getExtras().getDouble("latitude"));
					intent.putExtra("longitude", getIntent().getExtras().getDouble("longitude"));
					startActivity(intent);
				}
			}
			break;
		case R.id.layoutSearchPOIGoHome:
			// Whenever homeName is non-empty, homeLat and homeLong must hold numeric strings,
			// because parseDouble is applied to them directly; the route starts at
			// MApplication.USER_LOCATION.
			if (!HOME_NAME.equals("")) {
				double endLat = Double.parseDouble(sp.getString("homeLat", ""));
				double endLong = Double.parseDouble(sp.getString("homeLong", ""));
				LatLng end = new LatLng(endLat, endLong);
				Navigation.getInstance().routeplanToNavi(HOME_NAME, MApplication.USER_LOCATION, end);
			} else {
				Intent intent = new Intent(SearchPOI.this, SelectPOI.class);
				intent.putExtra("latitude", getIntent().getExtras().getDouble("latitude"));
				intent.putExtra("longitude", getIntent().getExtras().getDouble("longitude"));
				// style 1 marks a home pick; the result itself is never read, because
				// onActivityResult just reloads the preferences.
				intent.putExtra("style", 1);
				startActivityForResult(intent, 0);
			}
			break;

		case R.id.layoutSearchPOIGoCompany:
			if (!COMPANY_NAME.equals("")) {
				double endLat = Double.parseDouble(sp.getString("companyLat", ""));
				double endLong = Double.parseDouble(sp.getString("companyLong", ""));
				LatLng end = new LatLng(endLat, endLong);
				Navigation.getInstance().routeplanToNavi(COMPANY_NAME, MApplication.USER_LOCATION, end);
			} else {
				Intent intent = new Intent(SearchPOI.this, SelectPOI.class);
				intent.putExtra("latitude", getIntent().getExtras().getDouble("latitude"));
				intent.putExtra("longitude", getIntent().getExtras().getDouble("longitude"));
				// style 2 marks a company pick, mirroring the home branch with the company keys.
				intent.putExtra("style", 2);
				startActivityForResult(intent, 0);
			}

			break;
		// The four category tiles differ only in the fixed keyword sent as content: parking lot,
		// repair shop, bank and hospital.
		case R.id.layoutSearchPoiParking:
			Intent intent1 = new Intent(SearchPOI.this, SearchPoiNearBy.class);
			intent1.putExtra("content", "停车场");
			intent1.putExtra("latitude", getIntent().getExtras().getDouble("latitude"));
			intent1.putExtra("longitude", getIntent().getExtras().getDouble("longitude"));
			startActivity(intent1);
			break;
		case R.id.layoutSearchPoiFactory:
			Intent intent2 = new Intent(SearchPOI.this, SearchPoiNearBy.class);
			intent2.putExtra("content", "修理厂");
			intent2.putExtra("latitude", getIntent().getExtras().getDouble("latitude"));
			intent2.putExtra("longitude", getIntent().getExtras().getDouble("longitude"));
			startActivity(intent2);
			break;
		case R.id.layoutSearchPoiBank:
			Intent intent3 = new Intent(SearchPOI.this, SearchPoiNearBy.class);
			intent3.putExtra("content", "银行");
			intent3.putExtra("latitude", getIntent().getExtras().getDouble("latitude"));
			intent3.putExtra("longitude", getIntent().getExtras().getDouble("longitude"));
			startActivity(intent3);
			break;
		case R.id.layoutSearchPoiHospital:
			Intent intent4 = new Intent(SearchPOI.this, SearchPoiNearBy.class);
			intent4.putExtra("content", "医院");
			intent4.putExtra("latitude", getIntent().getExtras().getDouble("latitude"));
			intent4.putExtra("longitude", getIntent().getExtras().getDouble("longitude"));
			startActivity(intent4);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request and result code, including a cancelled pick, and re-reads the
		// preferences and reattaches the listeners; if a name is still empty, its label keeps
		// whatever text it already had.
		initLayout();
	}
}
