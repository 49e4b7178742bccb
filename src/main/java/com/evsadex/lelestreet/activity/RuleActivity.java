package com.evsadex.lelestreet.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.Utils;

/**
 * A document of the backend (privacy policy, user agreement, rules): the "title" extra heads it
 * and the "url" extra is its path on the backend's host.
 */
public class RuleActivity extends SwipeBackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule_activity);
        Utils.makeStatusBarTransparent(this, true, findViewById(R.id.head_xian));
        findViewById(R.id.iv_finish).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(HttpUtils.route("https://m.shop.example/" + getIntent().getStringExtra("url")));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_finish) {
            finish();
        }
    }
}
