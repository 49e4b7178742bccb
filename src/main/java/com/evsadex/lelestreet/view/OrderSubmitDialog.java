/*
 * A prompt whose message is set by setTip. Its two buttons, closebtn (a Button) and continuebtn (a
 * TextView), share the one listener passed to setOnClickListener, which tells them apart by id.
 * Until that method is called, this class gives neither button a listener. The back key never
 * closes the dialog.
 */
package com.evsadex.lelestreet.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsadex.lelestreet.R;

public class OrderSubmitDialog extends Dialog{
    private Context mContext;
    public OrderSubmitDialog(Context context){
       super(context, R.style.MyDialog);
       this.mContext=context;
       setContentView(R.layout.ordersubmitdialog);
	}
	
	public void setTip(String tip){
		TextView tv=(TextView) findViewById(R.id.tip);
		tv.setText(tip);
	}

	public void setOnClickListener(View.OnClickListener listener){
		Button button = (Button) findViewById(R.id.closebtn);
		button.setOnClickListener(listener);
		TextView continuebtn=(TextView) findViewById(R.id.continuebtn);
		continuebtn.setOnClickListener(listener);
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
