/*
 * A share prompt whose share button, by default, checks that one app package is installed. If it
 * is, the button starts that app's launcher activity in a new task and dismisses the dialog; if
 * not, a toast asks the user to install it. setOnClickListen replaces this default handler
 * entirely, and setTip sets the message. The close button dismisses the dialog, and the back key
 * never does.
 */
package com.evsadex.lelestreet.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.utils.Utils;

public class ShareTipDialog extends Dialog{
    private Context mContext;
    private int mRequestCode=111;
    public ShareTipDialog(Context context){
       super(context, R.style.MyDialog);
       this.mContext=context;
       setContentView(R.layout.sharetipdialog);
       Button button = (Button) findViewById(R.id.share);
       button.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                        if(!Utils.isPkgInstalled(mContext,"com.tencent.mm")){
                            MyToast.showToast(mContext,"请下载安装微信应用！");
                        } else{
                            // A new MAIN/LAUNCHER intent is built that takes only the component
                            // from the package's launch intent. The start call that follows casts
                            // the context to Activity, so the dialog must be built with an
                            // Activity context, or the click throws ClassCastException.
                            Intent launchIntent=  mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(launchIntent.getComponent());
                            ((Activity)mContext).startActivity(intent);
                            ShareTipDialog.this.dismiss();
                        }
                   }
        });

        Button closebtn=(Button) findViewById(R.id.closebtn);
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareTipDialog.this.dismiss();
            }
        });
    }
    /**
     * This replaces the constructor's handler on the share button, so the install check, the
     * launch and the dismiss no longer run unless the new listener does them.
     */
    public void setOnClickListen(View.OnClickListener listen){
        Button button = (Button) findViewById(R.id.share);
        button.setOnClickListener(listen);
    }
    public void setRequestCode(int code){
          mRequestCode=code;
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
