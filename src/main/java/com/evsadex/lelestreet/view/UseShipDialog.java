/*
 * A confirmation dialog whose close button is wired in the constructor to dismiss it. The confirm
 * button gets its text and its listener from setOnConfirmText and setOnConfirmClickListener, and
 * setTip sets the message. The back key never closes the dialog.
 */
package com.evsadex.lelestreet.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evsadex.lelestreet.R;

public class UseShipDialog extends Dialog{
    private Context mContext;
    public UseShipDialog(Context context){
       super(context, R.style.MyDialog);
       this.mContext=context;
       setContentView(R.layout.useshipdialog);
	   TextView close=(TextView)findViewById(R.id.closebtn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UseShipDialog.this.dismiss();
            }
        });
	}
	
	private void init(){

	}


    /**
     * The listener replaces any earlier one on confirmbtn, and this class adds no dismiss to it,
     * so the caller must call dismiss if the dialog should close on confirm.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener){
        TextView confirm=(TextView)findViewById(R.id.confirmbtn);
        confirm.setOnClickListener(listener);
    }
    public void setOnConfirmText(String text){
        TextView confirm=(TextView)findViewById(R.id.confirmbtn);
        confirm.setText(text);
    }
	public void setTip(String tip){
		TextView tv=(TextView) findViewById(R.id.tip);
		tv.setText(tip);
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
