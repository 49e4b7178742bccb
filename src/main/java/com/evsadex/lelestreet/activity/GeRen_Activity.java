package com.evsadex.lelestreet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.Utils;

/**
 * Account settings: the stored head image and nickname, and the entries to the about screen and
 * the price check.
 */
public class GeRen_Activity extends SwipeBackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geren_activity);
        Utils.makeStatusBarTransparent(this, true, findViewById(R.id.head_xian));
        ImageView headimg = (ImageView) findViewById(R.id.headimg);
        Glide.with(this).load(SPUtils.getString(this, "headImage"))
                .apply(new RequestOptions().error(R.drawable.load_default)).into(headimg);
        ((TextView) findViewById(R.id.nickname)).setText(SPUtils.getString(this, "nickeName"));
        findViewById(R.id.iv_finish).setOnClickListener(this);
        findViewById(R.id.ll_about).setOnClickListener(this);
        findViewById(R.id.ll_chajia).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.ll_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.ll_chajia:
                startActivity(new Intent(this, ChaJiaActivity.class));
                break;
        }
    }
}
