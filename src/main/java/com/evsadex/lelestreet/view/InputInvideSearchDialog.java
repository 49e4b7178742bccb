/*
 * Asks for a search term and passes it to Search_Activity as the trimmed "text" extra, then
 * dismisses. A blank entry only shows a toast and keeps the dialog open. The close and cancel
 * buttons both just dismiss, while outside touches and the back key are blocked, so one of the
 * three buttons has to be used.
 */
package com.evsadex.lelestreet.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.activity.Search_Activity;
import com.evsadex.lelestreet.view.MyToast;

public class InputInvideSearchDialog extends Dialog {
    private Context mContext;
    /**
     * Typed as TextView rather than EditText, so any TextView-derived view with this id works;
     * setText writes straight into it.
     */
    TextView mEditText;

    public InputInvideSearchDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
        setContentView(R.layout.inputinvidesearchdialog);
        setCanceledOnTouchOutside(false);
        mEditText = (TextView) findViewById(R.id.codeedit);
        Button button = (Button) findViewById(R.id.closebtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Button submitbtn = (Button) findViewById(R.id.submitbtn);
        Button cancel = (Button) findViewById(R.id.cancel);
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditText.getText().toString().trim().equals("")) {
                    MyToast.showToast(mContext, "请输搜索类容！");
                } else {
                    // The same trimmed text that passed the blank check is sent, so leading and
                    // trailing spaces never reach the search.
                    Intent intent = new Intent(mContext, Search_Activity.class);
                    intent.putExtra("text", mEditText.getText().toString().trim());//使用Intent开启下一个Activity
                    mContext.startActivity(intent);
                    dismiss();
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setText(String s) {
        mEditText.setText(s);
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
