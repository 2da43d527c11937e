/*
 * Hosts three fragments declared in its layout and switches among them from a bottom radio group.
 * Every switch goes through setFragmentIndicator, which records the shown index in showFragment.
 * Choosing the user tab reads the login flag first, then either shows the user fragment and loads
 * its data or opens LoginActivity and re-checks the tab that was shown. Sign-out comes back
 * through onUserFagment.
 */
package com.lanrovio.highway;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrovio.highway.common.Navigation;
import com.lanrovio.highway.fragment.UserFragment;
import com.lanrovio.highway.interfaces.OnMainActivityListenter;

/**
 * The launcher: the home, user and more tabs, one fragment shown at a time. The user tab needs a
 * signed-in user ("isUserLogin" in the "userInfo" preferences); otherwise it opens the login screen.
 */
public class MainActivity extends FragmentActivity implements OnMainActivityListenter {

	/**
	 * Button ids in fragment order, so TABS[i] is the tab for mFragments[i]; checkTab relies on
	 * this.
	 */
	private static final int[] TABS = { R.id.btn_main_bottom_index, R.id.btn_main_bottom_user,
			R.id.btn_main_bottom_more };

	private Fragment[] mFragments;
	/**
	 * Index of the fragment last shown, 0 to 2.
	 */
	private int showFragment;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The screens that navigate start the navigation screen from this activity.
		Navigation.getInstance().initNavi(this);
		// Shows the home fragment at start without going through the radio group listener.
		setFragmentIndicator(0);

		RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.RGMainBottom);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btn_main_bottom_index:
					setFragmentIndicator(0);
					break;
				case R.id.btn_main_bottom_user:
					if (sp.getBoolean("isUserLogin", false)) {
						// The fragment is shown before initData runs, and setFragmentIndicator
						// refreshes mFragments just before the cast.
						setFragmentIndicator(1);
						((UserFragment) mFragments[1]).initData();
					} else {
						// Nothing is shown for the user tab here. Checking the previous tab fires
						// this listener again, and that call re-shows the same fragment.
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
						// The tab shown stays checked, so the user tab can be chosen again after login.
						checkTab(showFragment);
					}
					break;
				case R.id.btn_main_bottom_more:
					setFragmentIndicator(2);
					break;
				}
			}
		});
	}

	/**
	 * The layout's fragment tags are support fragments: FragmentActivity makes them in the
	 * three-argument onCreateView, which the framework's own fragment handling would pass over.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return onCreateView(name, context, attrs);
	}

	/** Checks a tab the way a tap does (RadioGroup.check would report the change more than once). */
	private void checkTab(int which) {
		((RadioButton) findViewById(TABS[which])).setChecked(true);
	}

	/** Hides the three fragments and shows the chosen one (0 home, 1 user, 2 more). */
	private void setFragmentIndicator(int whichIsDefault) {
		showFragment = whichIsDefault;
		// The array is rebuilt from the fragment manager on every call, so the fragments are
		// looked up fresh each time.
		mFragments = new Fragment[3];
		mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_index);
		mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_user);
		mFragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_more);
		// All three are hidden in one transaction and the chosen one is shown, so exactly one is
		// visible after commit.
		getSupportFragmentManager().beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2])
				.show(mFragments[whichIsDefault]).commit();
	}

	/** The user fragment signed out (sign true): the user is no longer logged in, back to the home tab. */
	@Override
	public void onUserFagment(boolean sign) {
		// A false sign changes nothing. True clears the flag, and checking tab 0 runs the radio
		// listener, which shows the home fragment.
		if (sign) {
			sp.edit().putBoolean("isUserLogin", false).commit();
			checkTab(0);
		}
	}

	/** The Weibo sign-in answers through this activity's result. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The handler is static on UserFragment; when it is null the result goes no further than
		// the super call.
		if (UserFragment.mSsoHandler != null) {
			UserFragment.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
