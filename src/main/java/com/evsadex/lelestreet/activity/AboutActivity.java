/*
 * Shows an about screen with the installed version name and three tappable views: two open
 * RuleActivity with a title and a relative page path as extras, and one closes the screen.
 * onCreate wires all three views to this activity's single onClick.
 */
package com.evsadex.lelestreet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.utils.Utils;

public class AboutActivity extends Activity implements View.OnClickListener {
    private final String TAG = "test";
    /**
     * Set to the activity itself in onCreate; onClick uses it as the Intent source and to start
     * RuleActivity.
     */
    private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mContext = this;
		this.setContentView(R.layout.aboutdialog);
		View xian = findViewById(R.id.head_xian);
		Utils.makeStatusBarTransparent(this, true, xian);

        View secinfo = findViewById(R.id.secinfo);
        secinfo.setOnClickListener(this);

        View userinfo = findViewById(R.id.userinfo);
        userinfo.setOnClickListener(this);

        View finish=findViewById(R.id.iv_finish);
        finish.setOnClickListener(this);

        TextView version=(TextView)findViewById(R.id.version);
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flag 0 asks for no optional package data. If the lookup throws, the stack trace is
            // printed and the version TextView keeps whatever text the layout gave it.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version.setText("当前版本：" + packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}

    @Override
    public void onClick(View view) {
        // One listener serves all three views, so each case is picked by view id; any other id
        // falls to default and does nothing.
        switch (view.getId()){
            case R.id.secinfo:{
                // RuleActivity reads "title" and "url"; the url is a relative page path, not a
                // full address.
                Intent intent=new Intent(mContext,RuleActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("url","about/yinsizhengce.html");
                mContext.startActivity(intent);
                break;
            }
            case R.id.userinfo:{
                Intent intent = new Intent(mContext,RuleActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("url","about/yonghuxieyi.html");
                mContext.startActivity(intent);
                break;
            }
            case R.id.iv_finish:{
                finish();
                break;
            }
            default: break;
        }
    }
}
