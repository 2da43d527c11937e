/*
 * Hotline screen with a title bar whose left button closes it, plus two buttons that share the
 * activity's own onClick. One opens the dialer with a fixed number, the other opens
 * MorePhoneActivity.
 */
package com.lanrovio.highway.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanrovio.highway.R;
import com.lanrovio.highway.view.TitleView;

public class HighwayServiceNumberActivity extends Activity implements View.OnClickListener {

    private TitleView mTitleView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_highway_service_number);
        initTitle();
        Button Call = (Button) findViewById(R.id.btnFragmentHighWayServiceNumberCall);
        Button More = (Button) findViewById(R.id.btnFragmentHighWayServiceNumberMore);
        Call.setOnClickListener(this);
        More.setOnClickListener(this);
    }

    private void initTitle() {
        mTitleView = (TitleView) findViewById(R.id.serviceNumber);
        mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        mTitleView.setTitle("电话热线");

    }

    /**
     * Both buttons are routed here by view id, and any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFragmentHighWayServiceNumberCall: {
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // places the call, so no call permission is needed.
                Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "96122"));
                startActivity(mIntent);
            }
            break;
            case R.id.btnFragmentHighWayServiceNumberMore: {
                // An explicit intent that opens the longer phone list in MorePhoneActivity.
                Intent mIntent = new Intent(this, MorePhoneActivity.class);
                startActivity(mIntent);
            }
            break;
            default:
                break;
        }
    }

}
