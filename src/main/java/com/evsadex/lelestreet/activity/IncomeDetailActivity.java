package com.evsadex.lelestreet.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.TimeUtil;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.LoadMoreListView;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.view.RefreshAndLoadMoreView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The user's income records and withdrawal records, one tab each, paged ten at a time.
 */
public class IncomeDetailActivity extends SwipeBackActivity implements View.OnClickListener {
    private FragmentActivity activity;
    private LoadMoreListView mLoadMoreListView;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private TextView tab_income, tab_withdraw;
    private MyAdapter myAdapter;
    private int page = 1;
    /**
     * 0 shows the income records, 1 the withdrawal records.
     */
    private int curIndex = 0;
    List<responseModel.incomeDetailBean> income_data = new ArrayList<>();
    List<responseModel.withDrawDetailBean> withdraw_data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.income_detail_activity);
        Utils.makeStatusBarTransparent(this, true, findViewById(R.id.head_xian));
        findViewById(R.id.iv_finish).setOnClickListener(this);
        tab_income = (TextView) findViewById(R.id.tab_income);
        tab_withdraw = (TextView) findViewById(R.id.tab_withdraw);
        tab_income.setOnClickListener(this);
        tab_withdraw.setOnClickListener(this);
        mLoadMoreListView = (LoadMoreListView) findViewById(R.id.load_more_list);
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_all);
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                inithttp_data();
            }
        });
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                inithttp_data();
            }
        });
        myAdapter = new MyAdapter();
        mLoadMoreListView.setAdapter(myAdapter);
        inithttp_data();
    }

    private void inithttp_data() {
        final int index = curIndex;
        final int reqPage = page;
        String url = index == 0 ? "https://m.shop.example/Rebate/Servers!getUserIncomeDetail.action"
                : "https://m.shop.example/Rebate/Servers!getUserCashOutDetail.action";
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> obj = new HashMap<String, Object>();
        obj.put("page", page);
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        HttpUtils.inithttp_data(url, SerializeUtils.object2Json(map), new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshAndLoadMoreView.setRefreshing(false);
                        mLoadMoreListView.onLoadComplete();
                        MyToast.showToast(activity, "连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(final int code, final String res) throws IOException {
                Logger.i("结果:" + res);
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshAndLoadMoreView.setRefreshing(false);
                        mLoadMoreListView.onLoadComplete();
                        // a reply for the tab that was left is dropped; a reply is placed by the
                        // page it asked for
                        if (index != curIndex) {
                            return;
                        }
                        if (code != 0) {
                            MyToast.showToast(activity, res.replace("\"", ""));
                            return;
                        }
                        int size;
                        if (index == 0) {
                            List<responseModel.incomeDetailBean> data = JSON.parseArray(res, responseModel.incomeDetailBean.class);
                            if (reqPage == 1) {
                                income_data = data;
                            } else {
                                income_data.addAll(data);
                            }
                            size = data.size();
                        } else {
                            List<responseModel.withDrawDetailBean> data = JSON.parseArray(res, responseModel.withDrawDetailBean.class);
                            if (reqPage == 1) {
                                withdraw_data = data;
                            } else {
                                withdraw_data.addAll(data);
                            }
                            size = data.size();
                        }
                        if (size < 10) {
                            mLoadMoreListView.setHaveMoreData(false);
                        }
                        myAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.tab_income:
            case R.id.tab_withdraw:
                int index = v.getId() == R.id.tab_income ? 0 : 1;
                if (index != curIndex) {
                    curIndex = index;
                    tab_income.setTextColor(getResources().getColor(index == 0 ? R.color.red : R.color.black_color));
                    tab_withdraw.setTextColor(getResources().getColor(index == 1 ? R.color.red : R.color.black_color));
                    page = 1;
                    mLoadMoreListView.setHaveMoreData(true);
                    myAdapter.notifyDataSetChanged();
                    inithttp_data();
                }
                break;
        }
    }

    /**
     * Rows of the shown tab: title, detail, date and amount.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return curIndex == 0 ? income_data.size() : withdraw_data.size();
        }

        @Override
        public Object getItem(int position) {
            return curIndex == 0 ? income_data.get(position) : withdraw_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.income_item, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            TextView date = (TextView) convertView.findViewById(R.id.date);
            TextView cash = (TextView) convertView.findViewById(R.id.cash);
            if (curIndex == 0) {
                responseModel.incomeDetailBean item = income_data.get(position);
                title.setText(item.title);
                subtitle.setText(item.subTitle);
                date.setText(TimeUtil.getDateTimeFromMillisecon4(item.addtime));
                cash.setText("+" + item.cash + "元");
            } else {
                responseModel.withDrawDetailBean item = withdraw_data.get(position);
                title.setText("提现到淘宝账号 " + item.account);
                subtitle.setText(item.status);
                date.setText(TimeUtil.getDateTimeFromMillisecon4(item.addtime));
                cash.setText("-" + item.cash + "元");
            }
            return convertView;
        }
    }
}
