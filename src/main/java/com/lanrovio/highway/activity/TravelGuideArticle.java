/*
 * Shows one article, fetched by its MSG_ID, with the title in the title bar and the HTML body,
 * images included, in a scrolling TextView. onCreate reads the id from the launching intent and
 * starts InitData. InitData calls the web service, parses the reply, and posts the title and the
 * rendered body back to the main thread through mHandler. imgGetter downloads the images while the
 * HTML is parsed on that background thread.
 */
package com.lanrovio.highway.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.lanrovio.highway.R;
import com.lanrovio.highway.json.ParseJson;
import com.lanrovio.highway.net.MyWebService;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.WaitingDialog;
import com.libs.util.DensityUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class TravelGuideArticle extends Activity {
	
// 顶部的标题栏
	private TitleView mTitleView;
	private TextView content;
	private WaitingDialog dialog;
	
	/**
	 * A plain Handler made on the main thread; InitData posts Runnables to it so that view updates
	 * run there.
	 */
	private Handler mHandler = new Handler();
	
	private Context context;
	private String id,title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getExtras is read directly, so the activity expects to be started with a MSG_ID extra,
		// as the list screens do.
		id = getIntent().getExtras().getString("MSG_ID");
		
		setContentView(R.layout.travel_guide_article);
		
		content = (TextView) findViewById(R.id.textTravelGuideArticleContent);
		// Lets the TextView scroll its own long text.
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		//网络下载数据，填充内容
		dialog = new WaitingDialog(this, "正在加载中，请稍候...");
		dialog.show();
		new InitData("GetMSG_Content").start();
	
	}
	
	private void initTitle(){
		mTitleView = (TitleView)findViewById(R.id.travelGuideArticleTitleView);
		mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		// Uses the title field that InitData sets just before it posts this call.
		mTitleView.setTitle(title);
	}

	
	//Handler获取数据
	private class InitData extends Thread{
		
		private String method;
		
		public InitData(String method) {
			this.method = method;
		}

		@Override
		public void run() {
			MyWebService webService = new MyWebService(method);
			webService.setURL("http://203.0.113.10:8001/gsapp/services/GsServices?wsdl");
			webService.addProperty("_IN_sMSG_ID", id);
			String jsonString = webService.run();
			
			HashMap<String,String> map = ParseJson.getInstance().getArticle(jsonString);
			
			title = map.get("MSG_Title");
			// Posted before the body is built, so the title appears while images are still
			// downloading.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					initTitle();
				}
			});
			
			// 图片在当前线程中下载
			final Spanned span = Html.fromHtml(map.get("MSG_Content"), imgGetter, null);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					content.setText(span);
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
				}
			});
		}
	}
	
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL  url;  
			InputStream is = null;
			try {
				// Sources starting with http are fetched as they are and scaled to screen width
				// with the aspect ratio kept: a 400x300 image on a 1080-wide screen gets bounds
				// 1080x810.
				if(source.startsWith("http")){
				
					url = new URL(source);
					is = url.openStream();
					drawable = Drawable.createFromStream(is, "");
					// 按屏幕宽度等比缩放
					drawable.setBounds(0, 0, DensityUtil.getScreenWidth(TravelGuideArticle.this),
							DensityUtil.getScreenWidth(TravelGuideArticle.this)*drawable.getIntrinsicHeight()/drawable.getIntrinsicWidth());
					
				}else{
					// 相对路径补全为站点地址
					url = new URL("http://www.transit-portal.example/"+source);
					is = url.openStream();
					drawable = Drawable.createFromStream(is, "");
					// Here the width is half the screen but the height stays intrinsic: a 200x100
					// image on a 1080-wide screen gets 540x100.
					drawable.setBounds(0, 0, DensityUtil.getScreenWidth(TravelGuideArticle.this)/2,
							drawable.getIntrinsicHeight());
				
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in download or decoding yields null for that image.
				return null;
			}finally {
                // The stream is closed on both the success and the failure path.
                if (is != null)  
                    try {  
                        is.close();  
                    } catch (IOException e) {
                        e.printStackTrace();  
                    }  
			}
			return drawable;
		}
	};

}
