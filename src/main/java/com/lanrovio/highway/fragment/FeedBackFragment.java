/*
 * Lets the user type feedback and submits it to a SOAP web service together with the device IMEI.
 * A click on the submit button checks the text, then starts a background thread that runs do_post;
 * the result is posted back through mHandler, which shows a success or failure toast and clears
 * the box on success. Any reply other than "TRUE", including the empty string from a failed call,
 * counts as a failure.
 */
package com.lanrovio.highway.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FeedBackFragment extends Fragment implements View.OnClickListener {

	private WaitingDialog dialog;
	private EditText mEditTextContent;
	private Button mSubmitBtn = null;
	private String imei = "";

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the fragment; handleMessage runs there and touches the EditText and shows
	 * toasts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String result = (String) msg.getData().get("result");
			Log.e("---------", result);
			switch (msg.what) {
			case 0:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// do_post returns "" rather than null when the call fails, so result is non-null
				// for messages sent by WebServiceHandler.
				if (result.equals("TRUE")) {
					mEditTextContent.setText("");
					Toast.makeText(mEditTextContent.getContext(), "提交成功！", Toast.LENGTH_SHORT)
							.show();
				} else {
					Log.e("result", result);
					Toast.makeText(mEditTextContent.getContext(), "提交失败，请重新提交",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
	private int ii = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feed_back, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTitleView();
		// Read here so do_post can send it; it stays "" until this runs.
		imei =Util.getIMEI(getActivity());
		
		mSubmitBtn = (Button) getView().findViewById(R.id.submit_button_1);
		mSubmitBtn.setOnClickListener(this);
		mEditTextContent = (EditText) getView().findViewById(
				R.id.feedback_content_edit_1);
		// Passes 199 as the length limit and a listener that shows the too-long warning.
		CMAndroidViewUtil.editTextSetMaxLength(mEditTextContent, 199,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getActivity(), "您输入的反馈内容过长",
								Toast.LENGTH_SHORT).show();
					}
				});
		
	}

	private void initTitleView() {
		TitleView titleview = (TitleView) getView().findViewById(
				R.id.feedbackTitleView_1);
		titleview.setTitle("意见反馈");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_button_1:
			// Trimmed, so input of only spaces counts as empty and is not sent.
			String content = mEditTextContent.getText().toString().trim();
			if (content.equals("")) {
				Toast.makeText(getActivity(), "请输入反馈意见", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The network call runs on a new thread; do_post blocks there for up to the 15
				// second transport timeout.
				Thread thread = new Thread(new WebServiceHandler("saveSuggestInfo",
						content));
				thread.start();
			}

			break;
		default:
			break;
		}

	}

	

	/**
	 * Builds a SOAP 1.0 request named Method with the properties content and p_strIMEI, posts it
	 * to the fixed service URL and returns the response primitive as a string. An exception or a
	 * null response leaves the result as "", which the handler treats as a failed submission.
	 */
	private String do_post(String Method, String Context) {
		String url = "http://203.0.113.10:8001/gsapp/services/GsServices?wsdl";
		String namespace = "http://comm.app.service.example";
		String method = Method;
		String temp = "";
		SoapObject request = new SoapObject(namespace, method);
		request.addProperty("content", Context);
		request.addProperty("p_strIMEI", imei);

		String SOAP_ACTION = "http://comm.app.service.example" + method;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(url, 15000);
		try {
			ArrayList<HeaderProperty> httpHeadercookie = new ArrayList<HeaderProperty>();
			// Asks for the HTTP connection to be closed after the reply instead of being kept open
			// for reuse.
			httpHeadercookie.add(new HeaderProperty("Connection", "close"));
			ht.call(null, envelope, httpHeadercookie);
			SoapPrimitive response = null;
			if (envelope.getResponse() != null) {
				response = (SoapPrimitive) envelope.getResponse();
				temp = response.toString();
				Log.e("++++++++++++++++", temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Sends the same request through MyWebService, reading the IMEI at run time; its reply goes
	 * into msg.obj with what set to 0.
	 */
	private class SaveMessage extends Thread {

		private String method;
		private String Content;

		public SaveMessage(String method, String Content) {
			this.method = method;
			this.Content = Content;
		}

		@Override
		public void run() {
			try {
				MyWebService service = new MyWebService(method);
				service.setURL("http://203.0.113.10:8001/gsapp/services/GsServices?wsdl");
				service.addProperty("content", Content);
				service.addProperty("p_strIMEI", Util.getIMEI(getActivity()));

				Message msg = new Message();
				msg.what = 0;
				msg.obj = service.run();
				mHandler.sendMessage(msg);
			} catch (Exception e) {

			}
		}
	}

	class WebServiceHandler implements Runnable {

		private String Method = "";
		private String Context = "";

		public WebServiceHandler(String method, String context) {
			Method = method;
			Context = context;
		}

		@Override
		public void run() {
			// prepare is required before the loop() call below. The looper is quit first, so loop()
			// returns and the thread ends after sending.
			Looper.prepare();
			String result = do_post(Method, Context);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// mHandler reads only the "result" key and msg.what; type and obj are carried along
			// but not read there.
			bundle.putString("result", result);
			bundle.putInt("type", 1);
			msg.what = 0;
			msg.obj = "zxn";
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			Looper.myLooper().quit();
			Looper.loop();
		}

	}
}
