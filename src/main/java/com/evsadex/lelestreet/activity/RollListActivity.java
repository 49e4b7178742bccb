package com.evsadex.lelestreet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.LoadMoreListView;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.view.RefreshAndLoadMoreView;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The giveaways, paged; a row opens its RollDetailActivity.
 */
public class RollListActivity extends SwipeBackActivity implements View.OnClickListener {
    private FragmentActivity activity;
    private LoadMoreListView mLoadMoreListView;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private MyAdapter myAdapter;
    private int page = 1;
    List<responseModel.rollListBean> list_data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.rolllist_activity);
        Utils.makeStatusBarTransparent(this, findViewById(R.id.head_xian));
        findViewById(R.id.iv_finish).setOnClickListener(this);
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
        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < list_data.size() && Utils.isContinuity()) {
                    Intent intent = new Intent(activity, RollDetailActivity.class);
                    intent.putExtra("rollId", list_data.get(position).rollId);
                    startActivity(intent);
                }
            }
        });
        inithttp_data();
    }

    /**
     * Rolls!GameEntrance with cmd 101 lists the giveaways, a page at a time.
     */
    private void inithttp_data() {
        Map<String, Object> map = new HashMap<>();
        Map<String, String> obj = new HashMap<>();
        String url = "https://m.rebate-shop.example/Rebate/Rolls!GameEntrance.action";
        obj.put("cmd", "101");
        obj.put("pageNo", "" + page);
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
                        if (code != 0) {
                            MyToast.showToast(activity, res.replace("\"", ""));
                            return;
                        }
                        responseModel.rollListObj data = new Gson().fromJson(res, responseModel.rollListObj.class);
                        if (page == 1) {
                            list_data = data.gameList;
                        } else {
                            list_data.addAll(data.gameList);
                        }
                        if (data.gameList.size() < data.pageSize) {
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
        if (v.getId() == R.id.iv_finish) {
            finish();
        }
    }

    /**
     * A giveaway: its icon, title, value, entries and state.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list_data.size();
        }

        @Override
        public Object getItem(int position) {
            return list_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.roll_list_item, null);
            }
            responseModel.rollListBean item = list_data.get(position);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(20)).error(R.drawable.load_default);
            Glide.with(activity).load(item.iconUrl).apply(options).into((ImageView) convertView.findViewById(R.id.icon));
            ((TextView) convertView.findViewById(R.id.title)).setText(item.title);
            ((TextView) convertView.findViewById(R.id.totalnum)).setText("¥" + item.totalValue + "元");
            ((TextView) convertView.findViewById(R.id.joinnum)).setText(item.joinUserSize + "/" + item.joinCount + "人参加");
            String[] states = {"未开始", item.joined ? "已参加" : "进行中", "已结束"};
            ((TextView) convertView.findViewById(R.id.state)).setText(states[item.status]);
            return convertView;
        }
    }
}
