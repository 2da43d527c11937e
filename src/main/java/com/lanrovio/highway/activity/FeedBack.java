/*
 * Lets the user type feedback of up to 199 characters and send it, with the device IMEI, to a SOAP
 * web service. Pressing submit with non-blank text starts a worker thread running
 * WebServiceHandler, which calls do_post and sends the reply string to mHandler on the main
 * thread. mHandler reads the reply from the message Bundle: "TRUE" clears the input and shows a
 * success toast, and anything else shows a failure toast. imei is read once in onCreate and is
 * then read by do_post on the worker thread.
 */
package com.lanrovio.highway.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrovio.highway.R;
import com.lanrovio.highway.net.MyWebService;
import com.lanrovio.highway.util.CMAndroidViewUtil;
import com.lanrovio.highway.util.Util;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FeedBack extends Activity implements View.OnClickListener{
	private Button mSubmitBtn = null;
	private EditText mEditTextContent;
	private WaitingDialog dialog;
	
    private String imei = "";
	/**
	 * This handler is created on the main thread with no explicit Looper, so handleMessage runs on
	 * the UI thread, where changing views and showing toasts is allowed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			
			// The reply is taken from the message's data Bundle, not from msg.obj;
			// WebServiceHandler stores it under the key "result".
			String result=msg.getData().getString("result");
			Log.e("---------", result);
			
			switch(msg.what)
			{
			case 0:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Only the exact reply "TRUE" counts as success. The empty string that do_post
				// returns on any failure shows the failure toast.
				if (result.equals("TRUE")) {
					mEditTextContent.setText("");
					Toast.makeText(FeedBack.this, "提交成功！", Toast.LENGTH_SHORT).show();
				} else {
					Log.e("result", result);
					Toast.makeText(FeedBack.this, "提交失败，请重新提交", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	private int ii = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initTitleView();
		// imei has to be set before any submit, because do_post reads this field from the worker
		// thread.
		imei= Util.getIMEI(this);
		mSubmitBtn = (Button)findViewById(R.id.submit_button);
		mSubmitBtn.setOnClickListener(this);
		mEditTextContent = (EditText)findViewById(R.id.feedback_content_edit);
		// Passes a limit of 199 and a listener that shows the too-long toast to CMAndroidViewUtil.
		CMAndroidViewUtil.editTextSetMaxLength(mEditTextContent, 199, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(FeedBack.this, "您输入的反馈内容过长", Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
	private void initTitleView(){
		TitleView mTitleView = (TitleView) findViewById(R.id.feedbackTitleView);
		mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitleView.setTitle("意见反馈");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_button:
			// trim() makes input that is only whitespace count as empty, so it gets the prompt and
			// no request is sent.
			String content = mEditTextContent.getText().toString().trim();
			if (content.equals("")) {
				Toast.makeText(this, "请输入反馈意见", Toast.LENGTH_SHORT).show();
			} else {
				// The network call runs off the main thread because Android does not allow network
				// access on the UI thread. Each tap starts a new thread, so tapping again sends
				// the feedback again.
				Thread accessWebServiceThread1 = new Thread(
						new WebServiceHandler("saveSuggestInfo", content));
				accessWebServiceThread1.start();
			}
			break;

		default:
			break;
		}
	}
/**
 * Builds a SOAP 1.0 envelope for Method in the service namespace with two properties, content and
 * p_strIMEI. It posts the envelope with a 15000 ms timeout and a "Connection: close" header, then
 * returns the response primitive as a string. Any exception is printed and swallowed, and a null
 * response is not read, so in both cases the method returns the empty string.
 */
private String do_post( final String Method, final String Context) {

        String URL = "http://203.0.113.20:8001/gsapp/services/GsServices?wsdl";
        /**
         * 指定WebService的命名空间和调用的方法名
         */
        SoapObject rpc = new SoapObject("http://comm.app.example",
        		Method);
        /**
         * 设置需调用WebService接口需要传入的两个参数content、p_strIMEI
         */
        rpc.addProperty("content", Context);
        rpc.addProperty("p_strIMEI", imei);
        final String SOAP_ACTION = "http://comm.app.example"
                + Method;
        /**
         * 发送webService ,返回soap对象
         */
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        envelope.setOutputSoapObject(rpc);
        HttpTransportSE transport = new HttpTransportSE(URL,15000);
        String result="";
        try {
        	List headerList =new ArrayList();
        	headerList.add(new HeaderProperty("Connection", "close"));
            transport.call(null, envelope,headerList);// 调用
            if (envelope.getResponse() != null) {
                // The cast expects the service to reply with a simple value. A complex response
                // would throw ClassCastException, which the catch below turns into an empty
                // result.
                SoapPrimitive ret = (SoapPrimitive) envelope.getResponse();
                result =ret.toString();
                Log.e("++++++++++++++++", result);
            }

        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }
	/**
	 * 异步保存反馈消息
	 */
	private class SaveMessage extends Thread {

		private String method;
		private String Content;

		public SaveMessage(String method, String content) {
			super();
			this.method = method;
			this.Content = content;
		}

		@Override
		public void run() {
			try {
				MyWebService service = new MyWebService(method);
				service.setURL("http://203.0.113.20:8001/gsapp/services/GsServices?wsdl");
				service.addProperty("content", Content);
				service.addProperty("p_strIMEI", Util.getIMEI(FeedBack.this));
				Message message = new Message();
				message.what = 0;
				message.obj = service.run();
				mHandler.sendMessage(message);
			} catch (Exception e) {
			}
		}
	}
	 class WebServiceHandler  implements  Runnable{
		  private  String Method = "";
		  private  String Context = "";

		 public   WebServiceHandler (String method,  String context){
			 Method = method;
			 Context = context;
			 
		 }

	  @Override
	  public void run() {
	   Looper.prepare();
	   // Looper.quit is called before loop, so loop returns at once and the thread ends right
	   // after the result is sent.
	   String RetDaccess = do_post( Method, Context);
	   Message Msg = new Message ();
	   Bundle Bdl = new Bundle ();
	   // mHandler reads only "result"; the "type" entry and msg.obj are set here but not read by
	   // the handler.
	   Bdl.putString("result" , RetDaccess );         //将内容封入Bundle准备传入
	   Bdl.putInt("type" , 1 );
	   Msg.what = 0;
	   Msg.obj="zxn";
	   Msg.setData(Bdl);
	   mHandler.sendMessage(Msg);             //发送消息
	   Looper.myLooper().quit();
	   Looper.loop();
	  }

	 }

}
