/*
 * Builds a withdrawal screen whose list header shows the wallet cash and description from the
 * "userWalletInfo" intent extra. The header lets the user pick an amount from the comma-separated
 * limitPrice values, enter an account and a real name, and post a cash-out request. Below the
 * header, a paged goods list is fetched from a search endpoint and grows on load-more or resets on
 * pull-to-refresh. The shared fields page, list_data and mAmountIndex carry state between the
 * click handlers, the network callbacks and the two adapters. Each network callback wraps its view
 * updates in a Runnable passed to h.post.
 */
package com.evsadex.lelestreet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.GoodsViewHolder;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.Shop_Goods_Detail;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.CustomGridView;
import com.evsadex.lelestreet.view.DisplayUtil;
import com.evsadex.lelestreet.view.LoadMoreListView;
import com.evsadex.lelestreet.view.RefreshAndLoadMoreView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class WithDrawActivity extends SwipeBackActivity implements View.OnClickListener {
    private FragmentActivity activity;
    private CustomGridView mCustomGridView;
    private View headView;
    private EditText mAcountEditView;
    private EditText mNameEditView;
    private LoadMoreListView mLoadMoreListView;
    /**
     * Read once in onCreate; it must be non-null before findviewbyid runs, because the header text
     * and the amount grid read its cash, describe and limitPrice.
     */
    private responseModel.userWalletObj userWallet;
    /**
     * Page number for the goods search, starting at 1. Refresh resets it to 1, load-more
     * increments it before the request, and failure paths step it back so a retry asks for the
     * same page.
     */
    private int page = 1;
    /**
     * Replaced on page 1 and appended to on later pages; MyAdapter reads this field directly, so
     * swapping the reference is enough for the adapter to see new data.
     */
    List<Shop_Goods_Detail> list_data = new ArrayList<>();
    private MyAdapter myAdapter;
    /**
     * Index into the split limitPrice list for the chosen amount; -1 means nothing is chosen, and
     * onClick refuses to withdraw in that state.
     */
    private int mAmountIndex = -1;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.withdraw_activity);
        View xian = findViewById(R.id.head_xian);
        Utils.makeStatusBarTransparent(this,true,xian);
        HashMap<String,Object> mobmap = new HashMap<>();
        mobmap.put("title","WithDrawActivity");
        mobmap.put("type","进入提现页面");
        mobmap.put("name",SPUtils.getString(this,"nickeName"));
        mobmap.put("channel", Utils.getAppMetaData(this, "CHANNEL"));
        MobclickAgent.onEventObject(this, "WithDrawActivity",mobmap);
        // The extra must be present: findviewbyid dereferences userWallet immediately.
        userWallet = (responseModel.userWalletObj)getIntent().getSerializableExtra("userWalletInfo");
        // Order matters: the views must exist before intView attaches the adapter and before the
        // request callbacks in inithttp_data touch them.
        findviewbyid();
        intView();
        inithttp_data();
    }


    private void findviewbyid() {
        mLoadMoreListView = (LoadMoreListView)findViewById(R.id.load_more_list);
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView)findViewById(R.id.refresh_all);
        headView = View.inflate(activity,R.layout.withdraw_head,null);
        // The header is added here, before intView calls setAdapter; older platform versions
        // reject header views added after an adapter is set.
        mLoadMoreListView.addHeaderView(headView);
        TextView cash = (TextView)headView.findViewById(R.id.cash);
        cash.setText("¥"+userWallet.cash);
        ImageView iv_finish = (ImageView)findViewById(R.id.iv_finish);
        iv_finish.setOnClickListener(this);
        Button widthdrawbtn = (Button)headView.findViewById(R.id.withdrawbtn);
        widthdrawbtn.setOnClickListener(this);
        mCustomGridView = (CustomGridView)headView.findViewById(R.id.amount_list);
        mCustomGridView.setAdapter(amount_adapter);
        mAcountEditView = (EditText)headView.findViewById(R.id.acountedit);
        mNameEditView = (EditText)headView.findViewById(R.id.nameedit);
        TextView detail = (TextView)headView.findViewById(R.id.detail);
        detail.setOnClickListener(this);
        TextView rule = (TextView)headView.findViewById(R.id.rule);
        rule.setOnClickListener(this);
        TextView descinfo = (TextView)headView.findViewById(R.id.desc);
        descinfo.setText(userWallet.describe);
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes the success handler replace list_data instead of
                // appending to it.
                page = 1;
                inithttp_data();
            }
        });
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request; the failure handlers decrement it again so the
                // page is not skipped.
                page ++;
                inithttp_data();
            }
        });
    }
    private void intView() {
        myAdapter = new MyAdapter();
        mLoadMoreListView.setAdapter(myAdapter);
        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Utils.isContinuity()){}
            }
        });
    }

    /**
     * Sends a JSON body of the form {obj: filters, clientType, token}; the page value is read from
     * the field at call time, so callers set page first.
     */
    private void inithttp_data(){
        Map<String,Object> map = new HashMap<>();
        Map<String,String> obj = new HashMap<>();
        String url = "https://m.shop.example/Rebate/Servers!DataSearch.action";
        obj.put("page",""+page);
        obj.put("sort","volume");
        obj.put("dsr","45000");
        obj.put("hascoupon","true");
        obj.put("XXJP","1");
        obj.put("category_id","211104,350401,50003458,50014008,1512,50012981,50018813,50000671,50000436,50024094,50008779");
        map.put("obj",obj);
        map.put("clientType","android");
        map.put("token", SPUtils.getString(activity,"token"));
        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // Undo the load-more increment so the next attempt requests the same page;
                        // page 1 is never decremented.
                        if (page > 1) {
                            page--;
                        }
                        // Both indicators are cleared whichever one started the request, so
                        // neither spinner is left running.
                        mRefreshAndLoadMoreView.setRefreshing(false);
                        mLoadMoreListView.onLoadComplete();
                        MyToast.showToast(activity, "连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(int code, final String res) throws IOException {
                Logger.i("结果:"+res);
                Gson gson = new Gson();
                // A code of 0 means success and res holds the goods JSON; any other code treats
                // res as a message to show.
                if(code == 0){
                    // Parsing happens before posting, so the Runnable only touches views and list
                    // state.
                    final responseModel.goodsListObj data = gson.fromJson(res, responseModel.goodsListObj.class);
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // Page 1 replaces the list reference; later pages append to the
                            // existing list.
                            if (page == 1){
                                list_data = data.list;
                            }else{
                                list_data.addAll(data.list);
                            }
                            // A page with fewer than 10 items is treated as the last one. For
                            // example, 7 results on page 3 turn load-more off.
                            if (data.list.size() < 10) {
                                mLoadMoreListView.setHaveMoreData(false);
                            }
                            mLoadMoreListView.onLoadComplete();
                            mRefreshAndLoadMoreView.setRefreshing(false);
                            myAdapter.notifyDataSetChanged();
                        }
                    });
                }else{
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (page > 1) {
                                page--;
                            }
                            mLoadMoreListView.onLoadComplete();
                            mRefreshAndLoadMoreView.setRefreshing(false);
                            // The server text is shown with its double quotes stripped, so a body
                            // of "busy" in quotes is shown as busy.
                            MyToast.showToast(activity, res.replace("\"", ""));
                        }
                    });
                }
            }
        });
    }

    /**
     * Grid adapter with one cell per comma-separated entry in limitPrice. For example, "10,20,50"
     * gives three cells labelled 10元, 20元 and 50元. The string is split again on every getCount and
     * getView call.
     */
    private BaseAdapter amount_adapter = new BaseAdapter() {
        // Maps each position to the last view returned for it, so a click can find the previously
        // selected cell and reset its background.
        HashMap<Integer,View> viewHashMap = new HashMap<>();
        @Override
        public int getCount() {
            return userWallet.limitPrice.split(",").length;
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
            if (convertView == null){
                convertView = View.inflate(activity,R.layout.amount_item,null);
            }
            String text = userWallet.limitPrice.split(",")[position]+"元";
            TextView tv = (TextView)convertView.findViewById(R.id.amount);
            tv.setText(text);
            // The position is stored as the tag so the shared click handler can read which amount
            // was tapped.
            convertView.setTag(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the old selection to gray by looking up its view in viewHashMap; this
                    // relies on that position having been bound at least once.
                    if (mAmountIndex != -1){
                        viewHashMap.get(mAmountIndex).setBackgroundResource(R.drawable.gray_radus_bg);
                    }
                    // The new index is what the withdraw button later passes to withDraw.
                    mAmountIndex = (int)v.getTag();
                    v.setBackgroundResource(R.drawable.red_radus_bg);
                }
            });
            viewHashMap.put(position,convertView);
            return convertView;
        }
    };
    /**
     * The amount parameter is an index, not a value. The cash sent is the limitPrice entry at that
     * index, so index 1 of "10,20,50" sends "20".
     */
    private void withDraw(String acount,String name,int amount){
        Map<String,Object> map = new HashMap<>();
        Map<String,String> obj = new HashMap<>();
        String url = "https://m.shop.example/Rebate/Servers!userCashOut.action";
        obj.put("cash", userWallet.limitPrice.split(",")[amount]);
        obj.put("account",acount);
        obj.put("realName",name);
        obj.put("cashType","0");
        map.put("obj",obj);
        map.put("clientType","android");
        map.put("token", SPUtils.getString(activity,"token"));
        String json = SerializeUtils.object2Json(map);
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
                Logger.i("结果:"+res);
                Gson gson = new Gson();
                // On success only a toast is shown; the fields, selection and displayed cash stay
                // as they are.
                if(code == 0){
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            MyToast.showToast(activity,"提现申请提交成功，等待审核中...");
                        }
                    });
                }else{
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            MyToast.showToast(activity, res.replace("\"", ""));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_finish:
                finish();
                break;
            case R.id.withdrawbtn:
                // Inputs are trimmed, so an entry made only of spaces counts as empty.
                String acount = mAcountEditView.getText().toString().trim();
                String name = mNameEditView.getText().toString().trim();
                // Checks run in order (account, name, amount), and only the first missing item is
                // reported.
                if (acount.equals("")){
                    MyToast.showToast(activity,"请输入淘宝账号！");
                }else if (name.equals("")){
                    MyToast.showToast(activity,"请输入真实名字！");
                }else if (mAmountIndex == -1){
                    MyToast.showToast(activity,"请选择提现金额！");
                }else {
                    withDraw(acount,name,mAmountIndex);
                }
                break;
            case R.id.rule:
                Intent intent2 = new Intent(activity, RuleActivity.class);
                intent2.putExtra("title", "提现规则");
                // A relative page path that RuleActivity receives through its "url" extra.
                intent2.putExtra("url", "about/tixianguize.html");
                activity.startActivity(intent2);
                break;

            case R.id.detail:
                Intent intent = new Intent(activity, IncomeDetailActivity.class);
                activity.startActivity(intent);
                break;

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();
            //用来计算点击的坐标是否处于不可关闭软键盘的区域
            if (isShouldHideInput(v, ev) && isShouldHideInput(mAcountEditView, ev) && isShouldHideInput(mNameEditView,ev)) {
                Logger.i("收回弹出层");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the event's x and y with the view's bounds from getLocationInWindow, using strict
     * inequalities, so a touch exactly on an edge counts as outside. For example, a view at left
     * 40, top 300, 600 wide and 100 high contains only 40<x<640 and 300<y<400. Returns true when
     * outside, and false for a null view.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if ((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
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
     * Binds list_data rows into the goodsitem layout, keeping a GoodsViewHolder in each row's tag
     * so recycled rows skip the findViewById calls.
     */
    class MyAdapter extends BaseAdapter{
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
        public View getView( final  int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                GoodsViewHolder viewHolder = new GoodsViewHolder();
                convertView = View.inflate(activity,R.layout.goodsitem,null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.couponinfo = (LinearLayout)convertView.findViewById(R.id.couponinfo);
                viewHolder.price = (TextView) convertView.findViewById(R.id.price);
                viewHolder.couponamount = (TextView)convertView.findViewById(R.id.couponamount);
                viewHolder.shoptype = (ImageView)convertView.findViewById(R.id.shoptype);
                viewHolder.shoptitle = (TextView) convertView.findViewById(R.id.shoptitle);
                viewHolder.volume = (TextView) convertView.findViewById(R.id.volume);
                viewHolder.maxreplay = (TextView) convertView.findViewById(R.id.maxrepay);
                convertView.setTag(viewHolder);
            }
            GoodsViewHolder viewHolder = (GoodsViewHolder) convertView.getTag();
            ViewGroup.LayoutParams layoutParams = viewHolder.image.getLayoutParams();
            // The image is made square at 31% of the screen width. On a 1080 px wide screen this
            // gives 334 px, because 334.8 is truncated by the cast.
            layoutParams.width = (int) (DisplayUtil.getMobileWidth(activity)*0.31);
            layoutParams.height = (int) (DisplayUtil.getMobileWidth(activity)*0.31);
            viewHolder.image.setLayoutParams(layoutParams);
            String imgurl  =list_data.get(position).getPict_url();
            // A URL without "http" anywhere, such as "//host/a.jpg", gets an "https:" prefix; null
            // URLs are passed to Glide unchanged.
            if (imgurl != null && !imgurl.contains("http")){
                imgurl = "https:" + imgurl;
            }
            // Corners are rounded with radius 8, and load_default is shown if the load fails.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.load_default);
            Glide.with(activity).load(imgurl).apply(options).into(viewHolder.image);
            viewHolder.title.setText(list_data.get(position).getTitle());
            // The max rebate appears only when it is non-null and nonzero; otherwise it is hidden
            // so a recycled row does not keep the old text.
            if (list_data.get(position).getHightRepayPrice() != null && list_data.get(position).getHightRepayPrice() != 0) {
                viewHolder.maxreplay.setVisibility(View.VISIBLE);
                viewHolder.maxreplay.setText("最高返：" + list_data.get(position).getHightRepayPrice() + "元");
            }else{
                viewHolder.maxreplay.setVisibility(View.GONE);
            }

            if (list_data.get(position).getCoupon_amount() != null && list_data.get(position).getCoupon_amount() > 0) {
                viewHolder.couponinfo.setVisibility(View.VISIBLE);
                viewHolder.couponamount.setText( list_data.get(position).getCoupon_amount() + "元券");
                // The post-coupon price is the final price minus the coupon, rounded half-up to 2
                // places. For example, 39.9 minus 10 gives about 29.899999 as a double, which is
                // shown as 29.9. The doubleValue call drops trailing zeros, so 30.00 is shown as
                // 30.0.
                Double d  = list_data.get(position).getZk_final_price() - list_data.get(position).getCoupon_amount();
                BigDecimal bg = new BigDecimal(d.doubleValue());
                viewHolder.price.setText("券后价:"+bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"元");
            } else {
                viewHolder.couponinfo.setVisibility(View.GONE);
                viewHolder.price.setText(list_data.get(position).getZk_final_price()+ "元");
            }
            // A user_type of 0 selects the Taobao icon and 1 selects the Tmall icon.
            if (list_data.get(position).getUser_type() == 0) {
                viewHolder.shoptype.setImageResource(R.drawable.shoptitle_taobao);
            } else if (list_data.get(position).getUser_type() == 1) {
                viewHolder.shoptype.setImageResource(R.drawable.shoptitle_tmall);
            }
            // Falls back to the nick when the shop title is null or empty.
            if (list_data.get(position).getShop_title() != null
                    && !list_data.get(position).getShop_title().equals("")) {
                viewHolder.shoptitle.setText(list_data.get(position).getShop_title());
            }else{
                viewHolder.shoptitle.setText(list_data.get(position).getNick());
            }
            viewHolder.volume.setText("月售:"+list_data.get(position).getVolume());
            // The listener is set on every bind so that its captured position matches the row
            // currently shown. It opens GoodsDetailActivity with that row's item as the "detail"
            // extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, GoodsDetailActivity.class);
                    intent.putExtra("detail",list_data.get(position));
                    activity.startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
