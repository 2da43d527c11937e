/*
 * Invisible helper screen that starts DownloadService for an update download and then closes. On
 * each resume it posts a message to its own handler, created on the main thread. The handler
 * copies the primary and backup URLs from the launching intent, turns on the backup URL, starts
 * the service and finishes.
 */
package com.lanrovio.highway.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanrovio.highway.service.DownloadService;

/**
 * 版本更新界面
 */
@SuppressLint("HandlerLeak")
public class DownLoadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        mHandler.sendEmptyMessage(0);
        super.onResume();
    }
    
    Handler mHandler = new Handler(){
            // Overriding dispatchMessage instead of handleMessage makes every message, whatever
            // its what or callback, run this body.
            public void dispatchMessage(Message msg) {
                Intent updateIntent = new Intent(DownLoadActivity.this,
                        DownloadService.class);
                updateIntent.putExtra("m_strUrl",
                        getIntent().getExtras().getString("m_strUrl"));
                updateIntent.putExtra("m_strUrlBak",
                        getIntent().getExtras().getString("m_strUrlBak"));
                updateIntent.putExtra("isUseBakUrl", true);
                startService(updateIntent);
                DownLoadActivity.this.finish();
            }
    };
}
