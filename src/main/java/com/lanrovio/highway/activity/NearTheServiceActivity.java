package com.lanrovio.highway.activity;

import android.app.Activity;

/**
 * 临近服务页面
 */
public class NearTheServiceActivity extends Activity {

}
