/*
 * A tip dialog whose message is set with setTip. initBtn wires its two buttons to one listener
 * supplied by the caller, and that listener must tell them apart by view id. Back key presses are
 * dropped, so the back key never closes the dialog.
 */
package com.evsadex.lelestreet.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evsadex.lelestreet.R;

public class OpenGPSTipDialog extends Dialog{
    private Context mContext;
    public OpenGPSTipDialog(Context context){
       super(context, R.style.MyDialog);
       this.mContext=context;
       setContentView(R.layout.opengpstipdialog);
    }
	
	private void init(){
	}
	public void setTip(String tip){
		TextView tv=(TextView) findViewById(R.id.tip);
		tv.setText(tip);
	}
	public void initBtn(View.OnClickListener listener){
		TextView closebtn=(TextView) findViewById(R.id.closebtn);
		closebtn.setOnClickListener(listener);
		TextView confirmbtn=(TextView) findViewById(R.id.confirmbtn);
		confirmbtn.setOnClickListener(listener);
	}
	
	@Override
	public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK ? false : super.dispatchKeyEvent(event);
    }

	@Override
	public void show() {
		super.show();
	}
}
