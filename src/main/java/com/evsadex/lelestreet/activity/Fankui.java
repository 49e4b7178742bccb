package com.evsadex.lelestreet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.MyToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * User feedback: the typed text goes to the backend; a blank text is not sent.
 */
public class Fankui extends SwipeBackActivity implements View.OnClickListener {
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fankui_activity);
        Utils.makeStatusBarTransparent(this, true, findViewById(R.id.head_xian));
        content = (EditText) findViewById(R.id.content);
        findViewById(R.id.iv_finish).setOnClickListener(this);
        findViewById(R.id.submitbtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.submitbtn:
                String text = content.getText().toString().trim();
                if (text.equals("")) {
                    MyToast.showToast(this, "请输入反馈内容");
                } else {
                    submit(text);
                }
                break;
        }
    }

    private void submit(String text) {
        String url = "https://m.shop.example/Rebate/Users!Feedback.action";
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> obj = new HashMap<String, Object>();
        obj.put("content", text);
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(this, "token"));
        HttpUtils.inithttp_data(url, SerializeUtils.object2Json(map), new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.showToast(Fankui.this, "连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(final int code, final String res) throws IOException {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            MyToast.showToast(Fankui.this, "反馈提交成功");
                            finish();
                        } else {
                            MyToast.showToast(Fankui.this, res.replace("\"", ""));
                        }
                    }
                });
            }
        });
    }
}
