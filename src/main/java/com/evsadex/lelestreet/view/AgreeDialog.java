/*
 * Shows a consent prompt from the agreedialog layout and sends taps on its four texts through one
 * onClick switch. The two link texts open RuleActivity with a title and a url path as extras.
 * Confirm dismisses the dialog, and close ends the whole process with System.exit(0). Because the
 * back key is swallowed, back cannot close the dialog.
 */
package com.evsadex.lelestreet.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.activity.RuleActivity;

public class AgreeDialog extends Dialog implements View.OnClickListener {
    /**
     * Used to build the RuleActivity intents and to start them from onClick.
     */
    private Context mContext;

    public AgreeDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
        setContentView(R.layout.agreedialog);

        TextView close = (TextView) findViewById(R.id.closebtn);
        close.setOnClickListener(this);

        TextView confirmbtn = (TextView) findViewById(R.id.confirmbtn);
        confirmbtn.setOnClickListener(this);

        TextView secinfo = (TextView) findViewById(R.id.secinfo);
        secinfo.setOnClickListener(this);

        TextView userinfo = (TextView) findViewById(R.id.userinfo);
        userinfo.setOnClickListener(this);
    }

    /**
     * Returning false for every back key event, down and up alike, keeps it from reaching Dialog's
     * own handling, so back never cancels the dialog; all other keys pass through.
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        if (event.getKeyCode()== KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.secinfo:
                intent = new Intent(mContext, RuleActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "about/yinsizhengce.html");
                mContext.startActivity(intent);
                break;
            case R.id.userinfo:
                intent = new Intent(mContext, RuleActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "about/yonghuxieyi.html");
                mContext.startActivity(intent);
                break;
            case R.id.closebtn:
                System.exit(0);
                break;
            case R.id.confirmbtn:
                dismiss();
                break;
        }
    }
}
