/*
 * An update prompt whose message is set by setTip, with a confirm button and a close button that
 * share one listener from the caller. initBtn can hide the close button. Because the back key
 * never closes the dialog, hiding that button leaves confirm as the only button.
 */
package com.evsadex.lelestreet.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evsadex.lelestreet.R;

public class UpdateTipDialog extends Dialog{
    private Context mContext;
    public UpdateTipDialog(Context context){
       super(context, R.style.MyDialog);
       this.mContext=context;
       setContentView(R.layout.updatetipdialog);
	}
	
	private void init(){
	}
	public void setTip(String tip){
		TextView tv=(TextView) findViewById(R.id.tip);
		tv.setText(tip);
	}
	/**
	 * When isshow is false the button is set to GONE, so it also takes no layout space, but its
	 * listener is still attached.
	 */
	public void initBtn(boolean isshow,View.OnClickListener listener){
		TextView closebtn=(TextView) findViewById(R.id.closebtn);
		if(isshow){
		    closebtn.setVisibility(View.VISIBLE);
        }else{
            closebtn.setVisibility(View.GONE);
        }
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
