/*
 * Displays the static gotdialog layout with no listeners wired up, and swallows back key events so
 * back never cancels it; nothing in this class dismisses it.
 */
package com.evsadex.lelestreet.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.evsadex.lelestreet.R;

public class GotDialog extends Dialog {
    private Context mContext;

    public GotDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
        setContentView(R.layout.gotdialog);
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
