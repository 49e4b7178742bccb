/*
 * Wraps the boughttip layout in a dialog whose three buttons share one listener supplied by the
 * caller and whose dateinfo text is set through setTip. Back key events are swallowed, so back
 * never closes it.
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

public class BoughtTipDialog extends Dialog {
    private Context mContext;
    private Button mBuyBtn;

    public BoughtTipDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
        setContentView(R.layout.boughttip);
        mBuyBtn = (Button) findViewById(R.id.paybtn);
    }

    /**
     * Attaches the same listener to the pay, submit and close buttons, so the listener must tell
     * them apart by view id. Nothing here dismisses the dialog, so closing is left to that
     * listener.
     */
    public void setOnClickListener(View.OnClickListener pl) {
        mBuyBtn.setOnClickListener(pl);
        final Button submitbtn = (Button) findViewById(R.id.submitbtn);
        submitbtn.setOnClickListener(pl);
        final Button closebtn = (Button) findViewById(R.id.closebtn);
        closebtn.setOnClickListener(pl);
    }

    public void setTip(String tip) {
        TextView tv = (TextView) findViewById(R.id.dateinfo);
        tv.setText(tip);
    }

    private void init() {
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void show() {
        super.show();
    }


}
