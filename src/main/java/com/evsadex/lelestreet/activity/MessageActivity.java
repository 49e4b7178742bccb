/*
 * Shows the user's message list with pull-to-refresh and load-more paging. onCreate records an
 * analytics event, binds the views, wires the listeners and adapter in intView, and then requests
 * the first page. inithttp_data sends the shared page number. On success it replaces list_data
 * (page 1) or appends to it, and MyAdapter reads list_data directly. When the combined list is
 * empty, the whole refresh container is hidden.
 */
package com.evsadex.lelestreet.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.TimeUtil;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.LoadMoreListView;
import com.evsadex.lelestreet.view.RefreshAndLoadMoreView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Swipe-back message screen. Its only click target is the close button.
 */
public class MessageActivity extends SwipeBackActivity implements View.OnClickListener {
    private FragmentActivity activity;
    private LoadMoreListView mLoadMoreListView;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private MyAdapter myAdapter;
    /**
     * 1-based page number. Refresh resets it to 1 and load-more increments it; both failure paths
     * lower it by one when it is above 1.
     */
    private int page=1;
    /**
     * Messages shown by MyAdapter. A page-1 response replaces this reference; later pages are
     * appended.
     */
    List<responseModel.messageBean> list_data=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.message_activity);
        View xian = findViewById(R.id.head_xian);
        Utils.makeStatusBarTransparent(this, true, xian);
        HashMap<String, Object> mobmap = new HashMap<String, Object>();
        mobmap.put("title", "MessageActivity");
        mobmap.put("type", "进入我的消息页面");
        mobmap.put("name", SPUtils.getString(this, "nickeName"));
        mobmap.put("channel", Utils.getAppMetaData(this, "CHANNEL"));
        MobclickAgent.onEventObject(this, "MessageActivity", mobmap);

        // Views must be bound before intView registers listeners on them, and both must be ready
        // before the request's callback touches them.
        findviewbyid();
        intView();
        inithttp_data();
    }
    private void findviewbyid() {
        mLoadMoreListView = (LoadMoreListView) findViewById(R.id.load_more_list);
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_all);
        ImageView iv_finish = (ImageView) findViewById(R.id.iv_finish);
        iv_finish.setOnClickListener(this);
    }
    private void intView(){
        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page=1;
                inithttp_data();
            }
        });
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        // The list view and the refresh container are linked in both directions.
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
        //上拉加载
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request; a failure rolls it back so the same page is
                // retried.
                page++;
                inithttp_data();

            }
        });
        myAdapter=new MyAdapter();
        mLoadMoreListView.setAdapter(myAdapter);

        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Utils.isContinuity()) {
                }
            }
        });
    }

    private void inithttp_data(){
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> obj = new HashMap<String, Object>();
        String url="https://m.shop-rebate.example/Rebate/Users!UserNewsSearchItem.action";
        // Unlike the goods search, the page goes into the request as a number, not a string.
        obj.put("page", page);
        map.put("obj", obj);
        map.put("clientType","android");
        map.put("token",SPUtils.getString(activity,"token"));
        String json= SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback(){
            @Override
            public void onFailure(Call call, IOException e) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (page > 1) {
                            page--;
                        }
                        mRefreshAndLoadMoreView
                                .setRefreshing(false);
                        mLoadMoreListView.onLoadComplete();
                        MyToast.showToast(activity,"连接服务器失败");
                    }
                });
            }
            @Override
            public void onResponse(final int code,final String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson = new Gson();
                if (code == 0) {

                    try {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                // The body is a JSON array of messages; any other body counts as
                                // none. It is parsed with fastjson inside the posted Runnable, not
                                // in the callback itself.
                                List<responseModel.messageBean> data = res.trim().startsWith("[") ? JSON.parseArray(res, responseModel.messageBean.class) : new ArrayList<responseModel.messageBean>();

                                // Page 1 replaces the list, so messages from an earlier refresh do
                                // not remain.
                                if(page==1){
                                    list_data=data;
                                }else {
                                    list_data.addAll(data);
                                }

                                // Fewer than 10 messages means there is nothing more to load, so
                                // load-more is switched off.
                                if(data.size()<10){
                                    mLoadMoreListView.setHaveMoreData(false);
                                }
                                // With no messages at all, the whole refresh container is hidden.
                                // It becomes visible again once a response brings at least one
                                // message.
                                if(list_data.size()==0) {
                                    mRefreshAndLoadMoreView.setVisibility(View.GONE);
                                }else {
                                    mRefreshAndLoadMoreView.setVisibility(View.VISIBLE);
                                }
                                mLoadMoreListView.onLoadComplete();
                                mRefreshAndLoadMoreView
                                        .setRefreshing(false);
                                myAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // Undoes the load-more increment when the server returns an error
                            // code. The server's text is then shown with its quotes removed.
                            if (page > 1) {
                                page--;
                            }
                            mLoadMoreListView.onLoadComplete();
                            mRefreshAndLoadMoreView.setRefreshing(false);
                            MyToast.showToast(activity,res.replace("\"",""));
                        }
                    });
                }
            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Adapter over list_data. Each row shows a message's content and its formatted add time.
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled without a holder, so both TextViews are looked up again on every
            // bind.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.message_item, null);
            }
            responseModel.messageBean item=list_data.get(position);
            TextView title=(TextView)convertView.findViewById(R.id.title);
            title.setText(item.content);
            TextView date=(TextView)convertView.findViewById(R.id.date);
            // The raw addtime value is converted to display text by TimeUtil.
            date.setText(TimeUtil.getDateTimeFromMillisecon4(item.addtime));
            return convertView;
        }
    }
}
