package com.lanrovio.highway.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrovio.highway.R;

/**
 * Dialog that shows a waiting message; the message is applied when the dialog is first created.
 */
public class WaitingDialog extends Dialog {
	private  String waitingtext;
    public WaitingDialog(Context context) {
        super(context);
    }
    
    /**
     * The text given here is shown only when onCreate runs, so set it before the first show. With
     * the one-argument constructor the text stays null.
     */
    public WaitingDialog(Context context, String waitingtext) {
        super(context, R.style.mydialog_dialog);
        this.waitingtext=waitingtext;
    }
    
    public void setText(String text){
    	LayoutInflater inflator=getLayoutInflater();
    	View view = inflator.inflate(R.layout.mydialog_waitdialog, null);
    	TextView text_tv= (TextView) view.findViewById(R.id.mydialog_waitdialog_text);
    	text_tv.setText(text);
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
