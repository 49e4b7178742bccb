package com.evsadex.lelestreet.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.SingInfo;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.MyToast;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Daily sign-in: the sign-in days and reward, the sign-in button, and the coin tasks.
 */
public class CreditSystemActivity extends SwipeBackActivity implements View.OnClickListener {
    private TextView signdays, signnum, nextdays, describe;
    private Button signbtn;
    private List<responseModel.taskBean> task_data = new ArrayList<>();
    private BaseAdapter task_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_activity);
        Utils.makeStatusBarTransparent(this, true, findViewById(R.id.head_xian));
        findViewById(R.id.iv_finish).setOnClickListener(this);
        signdays = (TextView) findViewById(R.id.signdays);
        signnum = (TextView) findViewById(R.id.signnum);
        nextdays = (TextView) findViewById(R.id.nextdays);
        describe = (TextView) findViewById(R.id.describe);
        signbtn = (Button) findViewById(R.id.signbtn);
        signbtn.setOnClickListener(this);
        task_adapter = new TaskAdapter();
        ((ListView) findViewById(R.id.tasklist)).setAdapter(task_adapter);
        post("Users!GetSignInfo", false);
        post("Users!GetTaskList", false);
    }

    /**
     * Posts to the named endpoint; a sign-in info reply (GetSignInfo, UserSign) refreshes the
     * sign-in block, a task list reply the tasks.
     */
    private void post(final String endpoint, final boolean sign) {
        String url = "https://m.shop.example/Rebate/" + endpoint + ".action";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("obj", new HashMap<String, Object>());
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(this, "token"));
        HttpUtils.inithttp_data(url, SerializeUtils.object2Json(map), new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.showToast(CreditSystemActivity.this, "连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(final int code, final String res) throws IOException {
                Logger.i("结果:" + res);
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code != 0) {
                            MyToast.showToast(CreditSystemActivity.this, res.replace("\"", ""));
                        } else if (endpoint.endsWith("GetTaskList")) {
                            task_data = JSON.parseArray(res, responseModel.taskBean.class);
                            task_adapter.notifyDataSetChanged();
                        } else {
                            showSignInfo(new Gson().fromJson(res, SingInfo.ObjEntity.class).getTaskMsg());
                            if (sign) {
                                MyToast.showToast(CreditSystemActivity.this, "签到成功");
                                post("Users!GetTaskList", false);
                            }
                        }
                    }
                });
            }
        });
    }

    private void showSignInfo(SingInfo.ObjEntity.TaskMsgEntity msg) {
        signdays.setText("已连续签到" + msg.getSignDays() + "天");
        signnum.setText("签到可得" + msg.getSignNum() + "金币");
        nextdays.setText("再签" + msg.getNextDays() + "天可得连续签到奖励，累计签到" + msg.getTotalDays() + "天");
        describe.setText(msg.getDescribe());
        // isKeepAcpeet is 1 once today's sign-in is done
        boolean signed = msg.getIsKeepAcpeet() == 1;
        signbtn.setEnabled(!signed);
        signbtn.setText(signed ? "今日已签到" : "立即签到");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.signbtn:
                post("Users!UserSign", true);
                break;
        }
    }

    /**
     * A task: what to do, how far it is, its reward and whether it is done.
     */
    class TaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return task_data.size();
        }

        @Override
        public Object getItem(int position) {
            return task_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(CreditSystemActivity.this, R.layout.task_item, null);
            }
            responseModel.taskBean task = task_data.get(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(task.describe + " (" + task.currNum + "/" + task.num + ")");
            ((TextView) convertView.findViewById(R.id.coin)).setText("+" + task.expValue + "金币");
            ((TextView) convertView.findViewById(R.id.state)).setText(task.status ? "已完成" : "未完成");
            return convertView;
        }
    }
}
