package com.lanrovio.highway.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lanrovio.highway.R;

/**
 * Dialog that shows a waiting message, applied when the dialog is created or set with setText.
 */
public class WaitingDialog extends Dialog {
	private  String waitingtext;
    public WaitingDialog(Context context) {
        super(context);
    }
    
    /**
     * The text given here is shown when onCreate runs; setText changes it later. With the
     * one-argument constructor the text stays null until setText.
     */
    public WaitingDialog(Context context, String waitingtext) {
        super(context, R.style.mydialog_dialog);
        this.waitingtext=waitingtext;
    }
    
    public void setText(String text){
    	this.waitingtext=text;
    	// Before onCreate the view is not there yet; onCreate shows the text then.
    	TextView text_tv= (TextView) findViewById(R.id.mydialog_waitdialog_text);
    	if(text_tv!=null){
    		text_tv.setText(text);
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydialog_waitdialog);
        
        TextView text= (TextView) findViewById(R.id.mydialog_waitdialog_text);
        text.setText(waitingtext);
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
    }
    
}
