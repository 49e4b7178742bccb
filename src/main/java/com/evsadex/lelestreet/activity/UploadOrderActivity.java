/*
 * Shows a two-tab screen where the user submits an order number and browses a paged list of orders
 * they have submitted before. onCreate reads orderType and rollId from the launching Intent, binds
 * the views and loads page 1 of the history. The upload button sends the trimmed text with
 * orderType, rollId and the stored token to the submit endpoint. On success it opens an
 * OrderSubmitDialog and reloads history from page 1. getUploadHistory and the load-more listener
 * share the page field: it is advanced before a request and stepped back when that request fails,
 * and every result is merged into mList, which MyAdapter renders.
 */
package com.evsadex.lelestreet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.UserDataInfo;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.LoadMoreListView;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.view.OrderSubmitDialog;
import com.evsadex.lelestreet.view.RefreshAndLoadMoreView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class UploadOrderActivity extends SwipeBackActivity implements View.OnClickListener {

    private View ll_upload;
    private View ll_history;
    private TextView tv_upload;
    private TextView tv_history;
    private View ll_upload_xian;
    private View ll_history_xian;
    private View uploadinfo;
    private View historyinfo;
    EditText mEditText;
    /**
     * Selected tab: 0 shows the upload form, 1 shows the history list; only changeStateByIndex
     * writes it.
     */
    private int curIndex = 0;
    private FragmentActivity activity;
    private OrderSubmitDialog dialog;
    /**
     * 1-based history page for the next or current request; 1 means the list is replaced, higher
     * values append to it.
     */
    private int page = 1;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private LoadMoreListView mLoadMoreListView;
    /**
     * Backing list for MyAdapter; a first-page response replaces this reference outright instead
     * of clearing and refilling it.
     */
    private List<responseModel.orderListBean> mList = new ArrayList<>();
    private MyAdapter myAdapter;
    /**
     * Read from the Intent with a default of 1 when the extra is absent; it is sent with every
     * upload and decides whether tip1 is shown.
     */
    private int orderType;
    private String rollId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploadorder_activity);
        View xian = findViewById(R.id.head_xian);
        Utils.makeStatusBarTransparent(this, true, xian);
        // Analytics event recording entry to this screen, tagged with the stored nickname and the
        // CHANNEL meta-data value.
        HashMap<String, Object> mobmap = new HashMap<>();
        mobmap.put("title", "UploadOrderActivity");
        mobmap.put("type", "进入上传订单页面");
        mobmap.put("name", SPUtils.getString(UploadOrderActivity.this, "nickeName"));
        mobmap.put("channel", Utils.getAppMetaData(UploadOrderActivity.this, "CHANNEL"));
        MobclickAgent.onEventObject(UploadOrderActivity.this, "UploadOrderActivity", mobmap);
        activity = this;
        orderType = getIntent().getIntExtra("orderType", 1);
        rollId = getIntent().getStringExtra("rollId");
        findviewbyid();

        getUploadHistory();
    }

    private void findviewbyid() {
        ll_upload = findViewById(R.id.ll_upload);
        ll_history = findViewById(R.id.ll_history);
        ll_upload.setOnClickListener(this);
        ll_history.setOnClickListener(this);
        tv_upload = (TextView) findViewById(R.id.tv_upload);
        tv_history = (TextView) findViewById(R.id.tv_history);
        ll_upload_xian = findViewById(R.id.ll_upload_xian);
        ll_history_xian = findViewById(R.id.ll_history_xian);
        uploadinfo = findViewById(R.id.uploadinfo);
        historyinfo = findViewById(R.id.historyinfo);
        mLoadMoreListView = (LoadMoreListView) findViewById(R.id.load_more_list);
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_all);
        // The pull gesture is disabled, but the refresh listener below is still registered and
        // resets to page 1 whenever a refresh is triggered.
        mRefreshAndLoadMoreView.setEnablePull(false);
        myAdapter = new MyAdapter();
        mLoadMoreListView.setAdapter(myAdapter);
        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // The refresh container and the list are linked in both directions so each can coordinate
        // the other's loading state.
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getUploadHistory();
            }
        });
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; getUploadHistory's failure paths step
                // it back, so a failed load of page 3 leaves page at 2 for the next attempt.
                page += 1;
                getUploadHistory();
            }
        });
        TextView tip1 = (TextView) findViewById(R.id.tip1);
        // With the default orderType of 1 the tip is hidden; any other value leaves it as the
        // layout defines it.
        if (orderType ==1){
            tip1.setVisibility(View.GONE);
        }
        mEditText = (EditText) findViewById(R.id.tv_content);
        ImageView iv_finish = (ImageView) findViewById(R.id.iv_finish);
        iv_finish.setOnClickListener(this);
        Button uploadbtn = (Button) findViewById(R.id.uploadbtn);
        uploadbtn.setOnClickListener(this);
        Button deletebtn = (Button) findViewById(R.id.deletebtn);
        deletebtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // closebtn and continuebtn are not bound in findviewbyid; they reach this method through
        // the OrderSubmitDialog, which receives this activity as its click listener after a
        // successful upload.
        switch (view.getId()) {
            case R.id.iv_finish:
                activity.finish();
                break;
            // Closing the dialog clears the input and jumps to the history tab, where the reload
            // started on success is filling the list.
            case R.id.closebtn:
                dialog.dismiss();
                mEditText.setText("");
                changeStateByIndex(1);
                break;
            case R.id.deletebtn:
                mEditText.setText("");
                break;
            case R.id.uploadbtn:
                // Input that is empty or only whitespace, such as three spaces, shows a toast and
                // sends no request.
                if (mEditText.getText().toString().trim().length() == 0) {
                    MyToast.showToast(activity,"亲~ 请输入正确的订单号");
                    break;
                }else {
                    uploadOrder();
                }
                break;
            case R.id.continuebtn:
                mEditText.setText("");
                dialog.dismiss();
                break;
            case R.id.ll_upload:
                // Tapping the tab that is already selected does nothing, so the views are not
                // reset needlessly.
                if (curIndex != 0) {
                    changeStateByIndex(0);
                }
                break;
            case R.id.ll_history:
                if (curIndex != 1) {
                    changeStateByIndex(1);
                }
                break;
        }
    }

    /**
     * Only indexes 0 and 1 change anything; any other value still sets curIndex but leaves every
     * view as it was.
     */
    private void changeStateByIndex(int index) {
        curIndex = index;
        switch (index) {
            case 0:
                uploadinfo.setVisibility(View.VISIBLE);
                historyinfo.setVisibility(View.GONE);
                // ARGB colours: the selected tab label is opaque red and the other is opaque grey,
                // and only the selected tab's underline is visible.
                tv_upload.setTextColor(0xffff0000);
                tv_history.setTextColor(0xff888888);
                ll_upload_xian.setVisibility(View.VISIBLE);
                ll_history_xian.setVisibility(View.GONE);
                break;
            case 1:
                uploadinfo.setVisibility(View.GONE);
                historyinfo.setVisibility(View.VISIBLE);
                tv_upload.setTextColor(0xff888888);
                tv_history.setTextColor(0xffff0000);
                ll_upload_xian.setVisibility(View.GONE);
                ll_history_xian.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sends one order for submission; the caller has already checked that the trimmed text is not
     * empty.
     */
    private void uploadOrder() {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> obj = new HashMap<>();
        // The request body has the form {"obj":{"orderId":…,"orderType":…,"rollId":…},"token":…},
        // with the token read from SPUtils. rollId is whatever the Intent supplied and may be
        // null.
        obj.put("orderId", mEditText.getText().toString().trim());
        obj.put("orderType", orderType);
        obj.put("rollId", rollId);
        map.put("obj", obj);
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        String url = "https://m.rebate-shop.example/Rebate/Servers!userSubmitOrder.action";
        HashMap<String, Object> mobmap = new HashMap<>();
        mobmap.put("title", "UploadOrderActivity");
        // only the order data is reported, never the session token
        mobmap.put("type", "调用上传订单接口: " + SerializeUtils.object2Json(obj));
        mobmap.put("name", SPUtils.getString(UploadOrderActivity.this, "nickeName"));
        mobmap.put("channel", Utils.getAppMetaData(UploadOrderActivity.this, "CHANNEL"));
        MobclickAgent.onEventObject(UploadOrderActivity.this, "UploadOrderActivity", mobmap);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.showToast(activity, "连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(int code, final String res) throws IOException {
                Log.i("test UserFragment", res);
                Gson gson = new Gson();
                // A code of 0 is treated as success; the body is parsed into UserDataInfo.ObjBean
                // before the dialog is shown.
                if (code == 0) {
                    final UserDataInfo.ObjBean bean = gson.fromJson(res, UserDataInfo.ObjBean.class);
                    // The dialog, the page reset and the reload all happen inside this posted
                    // Runnable.
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog = new OrderSubmitDialog(activity);
                            dialog.setOnClickListener(UploadOrderActivity.this);
                            dialog.show();
                            // History is reloaded from its first page after a successful upload
                            // so the new order can appear.
                            page = 1;
                            getUploadHistory();
                        }
                    });

                }else {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                                // Any other code shows the response body as the message with all
                                // double quotes removed, so "\"fail\"" is shown as fail.
                                MyToast.showToast(activity,res.replace("\"",""));
                        }
                    });
                }
            }


        });

    }

    /**
     * Fetches one page of the user's orders and merges it into mList. Both success and failure end
     * the refresh and load-more indicators.
     */
    private void getUploadHistory() {
        String url = "https://m.rebate-shop.example/Rebate/Servers!getUserAllOrder.action";
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> objmap = new HashMap<>();
        String token = SPUtils.getString(activity, "token");
        // With no stored token the method returns before any request, so nothing is fetched and
        // the list stays as it is.
        if (token == null || token.length() ==0){
            return;
        }
        // Only the page number goes inside obj; the token sits beside it at the top level, as in
        // uploadOrder.
        objmap.put("page", page);
        map.put("obj", objmap);
        map.put("token", token);
        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page is only decremented above 1, so a failed first page stays at
                        // page 1 instead of dropping to 0.
                        if (page > 1) {
                            page--;
                        }
                        mRefreshAndLoadMoreView.setRefreshing(false);
                        mLoadMoreListView.onLoadComplete();
                        MyToast.showToast(activity, "连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(int code, final String res) throws IOException {
                Gson gson = new Gson();
                if (code == 0) {
                    // The body is parsed with fastjson as a JSON array of orderListBean before
                    // posting, and the resulting list is then used on the posted Runnable.
                    final List<responseModel.orderListBean> orderList = JSON.parseArray(
                            res, responseModel.orderListBean.class);
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // Page 1 replaces the list, which covers both the first load and the
                            // reload after an upload; later pages are appended to it.
                            if (page == 1) {
                                mList = orderList;
                            } else {
                                mList.addAll(orderList);
                            }
                            // A page shorter than 10 rows is taken as the last one. For example, 7
                            // rows turn load-more off, while exactly 10 rows keep it on even if no
                            // further rows exist.
                            if (orderList.size() < 10) {
                                mLoadMoreListView.setHaveMoreData(false);
                            } else {
                                mLoadMoreListView.setHaveMoreData(true);
                            }
                            mLoadMoreListView.onLoadComplete();
                            mRefreshAndLoadMoreView.setRefreshing(false);
                            myAdapter.notifyDataSetChanged();
                        }
                    });

                }else {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                                // The failure rollback is the same as in onFailure, and the
                                // server's message is shown with its quotes removed.
                                if (page > 1) {
                                    page--;
                                }
                                mLoadMoreListView.onLoadComplete();
                                mRefreshAndLoadMoreView.setRefreshing(false);
                                MyToast.showToast(activity, res.replace("\"",""));
                        }
                    });

                }
            }


        });

    }

    /**
     * Renders mList rows with the history_order_item layout; getCount follows whatever list mList
     * currently references.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so every text field is set again below to
            // avoid showing a previous row's data.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.history_order_item, null);
            }
            responseModel.orderListBean item = mList.get(position);
            TextView orderid = (TextView) convertView.findViewById(R.id.orderid);
            orderid.setText(item.orderid);
            TextView date = (TextView) convertView.findViewById(R.id.date);
            // addtime is formatted as year-month-day only; the time of day is not shown.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String dateString = formatter.format(item.addtime);
            date.setText(dateString);
            TextView state = (TextView) convertView.findViewById(R.id.state);
            TextView rebackstate = (TextView) convertView.findViewById(R.id.rebackstate);
            state.setText(item.status);
            rebackstate.setText(item.repayStatus);
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 11 checks the first radio button of MainActivity.mainRg and sets
        // MainActivity.id to 0. Result code 99 only writes a log line.
        if (resultCode == 11) {
            ((RadioButton) MainActivity.mainRg.getChildAt(0)).setChecked(true);
            MainActivity.id = 0;
        }
        if (resultCode == 99) {
            Logger.i("wsingle", "返回");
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
}
