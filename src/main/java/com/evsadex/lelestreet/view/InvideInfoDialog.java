/*
 * Shows who invited the current user. InitView fills in the nickname, the avatar and the invite
 * code from a UserDataInfo.ObjBean. The submit button opens PromotionAwardActivity and then closes
 * the dialog, while the close button only dismisses it. Neither outside touches nor the back key
 * close it. InitView can run only after the constructor, because it looks up views from the layout
 * that the constructor sets.
 */
package com.evsadex.lelestreet.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.activity.PromotionAwardActivity;
import com.evsadex.lelestreet.bean.UserDataInfo;

public class InvideInfoDialog extends Dialog{
    private Context mContext;
    Handler h = new Handler();

    public InvideInfoDialog(Context context){
       super(context, R.style.MyDialog);
       this.mContext=context;
       setContentView(R.layout.inputinvidecodedialog);
       setCanceledOnTouchOutside(false);
        Button button = (Button) findViewById(R.id.closebtn);
        button.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               InvideInfoDialog.this.dismiss();
           }
        });
        Button submitbtn = (Button) findViewById(R.id.submitbtn);
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(mContext, PromotionAwardActivity.class);
                mContext.startActivity(intent);
                InvideInfoDialog.this.dismiss();
            }
        });
	}
	
	/**
	 * Glide loads the avatar asynchronously into headimg. The code follows a fixed label prefix,
	 * so a code of 1234 is shown as the label followed by 1234.
	 */
	public void InitView(UserDataInfo.ObjBean infobean){
        TextView nickName=(TextView) findViewById(R.id.nickname);
        nickName.setText(infobean.getRecommendName());
        ImageView headimg=(ImageView) findViewById(R.id.headimg);
        Glide.with(mContext).load(infobean.getRecommendHead()).into(headimg);

        TextView invideCode=(TextView) findViewById(R.id.tip1);
        invideCode.setText("邀请码："+infobean.getRecommendCode());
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
