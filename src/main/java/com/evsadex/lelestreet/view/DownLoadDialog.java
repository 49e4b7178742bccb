/*
 * Shows download progress in the downloaddialog layout, refreshed by repeated setProgress calls;
 * the back key is swallowed so back cannot close it.
 */
package com.evsadex.lelestreet.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsadex.lelestreet.R;

public class DownLoadDialog extends Dialog {
    private Context mContext;

    public DownLoadDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
        setContentView(R.layout.downloaddialog);
    }

    /**
     * Both values are divided by 1024 for the k text, and the percentage is truncated: 1536 of
     * 4096 gives "1k/4k" and 37%. If total is 0 the double division yields infinity or NaN, which
     * the int cast turns into Integer.MAX_VALUE or 0.
     */
    public void setProgress(int progress, int total) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setProgress(progress);
        progressBar.setMax(total);
        TextView tv_progress = (TextView) findViewById(R.id.progress);
        tv_progress.setText(progress / 1024 + "k" + "/" + total / 1024 + "k");
        TextView tv_percent = (TextView) findViewById(R.id.percent);
        int percent = (int) (progress * 1.0 / total * 100);
        tv_percent.setText(percent + "%");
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
