/*
 * Shows the member-center screen: a header with the user's avatar, nickname, level badge and
 * spending totals, above a paged list of recommended goods. onCreate records an analytics event
 * and binds the views, then starts two independent requests. getUserVip fills the header through
 * intView, and inithttp_data loads one page of goods into list_data, which MyAdapter reads
 * directly. The page field is shared by pull-to-refresh (reset to 1), load-more (incremented) and
 * the request callbacks (rolled back on failure), so only one paging request should be in flight
 * at a time.
 */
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.GetUserVip;
import com.evsadex.lelestreet.bean.GoodsViewHolder;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.Shop_Goods_Detail;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.fragment.UserFragment;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.CircleImageView;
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

/**
 * Swipe-back screen that also acts as the click handler for the close, rules and detail views
 * registered in findviewbyid.
 */
public class MenberActivity extends SwipeBackActivity implements View.OnClickListener {
    private FragmentActivity activity;
    private ImageView lvImg;
    private CircleImageView headicon;
    private TextView nickname;
    private TextView updateinfo;
    private TextView totalmoney;
    /**
     * Assigned only when getUserVip gets a success response; intView reads it without a null
     * check, so intView must only run after that assignment.
     */
    GetUserVip.ObjBean uservip;

    private View headView;

    private LoadMoreListView mLoadMoreListView;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private MyAdapter myAdapter;
    /**
     * 1-based page number sent to the search request. For example, if loading page 3 fails, page
     * drops back to 2, so the next load-more asks for page 3 again.
     */
    private int page=1;
    /**
     * Backing list for MyAdapter. A page-1 response replaces this reference with the parsed list;
     * later pages are appended to it.
     */
    List<Shop_Goods_Detail> list_data=new ArrayList<Shop_Goods_Detail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a Context that the anonymous listeners and callbacks below can use.
        activity = this;
        setContentView(R.layout.member_activity);
        View xian = findViewById(R.id.head_xian);
        Utils.makeStatusBarTransparent(this, true, xian);
        // Analytics payload: the page entered, the stored nickname and the CHANNEL meta-data
        // value.
        HashMap<String, Object> mobmap = new HashMap<String, Object>();
        mobmap.put("title", "MenberActivity");
        mobmap.put("type", "进入会员中心页面");
        mobmap.put("name", SPUtils.getString(this, "nickeName"));
        mobmap.put("channel", Utils.getAppMetaData(this, "CHANNEL"));
        MobclickAgent.onEventObject(this, "MenberActivity", mobmap);

        // findviewbyid must run first: both request callbacks use the views and the adapter that
        // it assigns.
        findviewbyid();
        getUserVip();
        inithttp_data();
    }
    private void findviewbyid() {
        mLoadMoreListView = (LoadMoreListView) findViewById(R.id.load_more_list);
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_all);
        // The header is inflated without a parent and added before the adapter is set below, so it
        // scrolls as the list's first row.
        headView = View.inflate(activity, R.layout.member_head, null);
        mLoadMoreListView.addHeaderView(headView);

        TextView rulebtn=(TextView) findViewById(R.id.rule_btn);
        updateinfo=(TextView) findViewById(R.id.updateinfo);
        totalmoney=(TextView) findViewById(R.id.totalmoney);
        lvImg=(ImageView) findViewById(R.id.lvImg);
        // The avatar and nickname live in the header layout, so they are looked up in headView.
        // The other views come from the activity layout.
        headicon=(CircleImageView) headView.findViewById(R.id.headicon);
        nickname=(TextView) headView.findViewById(R.id.nickname);
        // The badge URL embeds the wallet's vipLevel, e.g. level 2 loads
        // ".../appResource/memberlevel2.png". This requires UserFragment.userWallet to be set
        // before the screen opens.
        Glide.with(activity).load("https://m.shop-rebate.example/appResource/memberlevel"+UserFragment.userWallet.vipLevel+".png").into(lvImg);

        View detail=headView.findViewById(R.id.detail);
        ImageView iv_finish = (ImageView) findViewById(R.id.iv_finish);
        ImageView	member_rights_img=(ImageView) headView.findViewById(R.id.member_rights_img);
        // Stripping "/Rebate" leaves only the host root, so the rights image is loaded from
        // "/appResource/rightsLevel_1.png" at that root, always for level 1.
        String host_str="https://m.shop-rebate.example/Rebate".replace("/Rebate","");
        Glide.with(activity).load(host_str+"/appResource/"+"rightsLevel_1.png").into(member_rights_img);


        detail.setOnClickListener(this);
        iv_finish.setOnClickListener(this);
        rulebtn.setOnClickListener(this);

        //设置下拉刷新监听
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mRefreshAndLoadMoreView
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Going back to page 1 makes the response replace list_data instead of
                        // appending to it.
                        page=1;
                        inithttp_data();
                    }
                });
        //上拉加载
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request. Both failure paths undo this, so a
                // failed load does not skip a page.
                page++;
                inithttp_data();

            }
        });

        myAdapter=new MyAdapter();
        mLoadMoreListView.setAdapter(myAdapter);

        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row clicks are handled by the listener that getView sets on each row view.
                if (Utils.isContinuity()) {
                }
            }
        });
    }

    /**
     * Fills the header from the stored avatar URL and nickname plus the uservip response. The only
     * caller is the success path of getUserVip.
     */
    private void intView(){
        String headImage=SPUtils.getString(activity,"headImage");
        String nickeName=SPUtils.getString(activity,"nickeName");
        Glide.with(activity).load(headImage).into(headicon);
        nickname.setText(nickeName);
        // Shows how much more the user must spend to reach the next level, using the server's
        // nextConsume value.
        updateinfo.setText("再乐购"+uservip.getNextConsume()+"元升级会员");
        totalmoney.setText(uservip.getTotalConsume()+"元");
    }

    /**
     * Requests the user's membership data with an empty obj map plus clientType and token. On code
     * 0 the whole body is parsed as GetUserVip.ObjBean, not as a wrapper object.
     */
    private void getUserVip(){
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, String> obj = new HashMap<String, String>();
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        String url="https://m.shop-rebate.example/Rebate/Servers!getUserVip.action";
        HttpUtils.inithttp_data(url, json, new HttpCallback(){
            @Override
            public void onFailure(Call call, IOException e) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.showToast(activity,"连接服务器失败");
                    }
                });
            }
            @Override
            public void onResponse(final int code, final String res)
                    throws IOException {
                Logger.i(res);
                Gson gson = new Gson();
                // Code 0 means success. The body is parsed in the callback, and only the field
                // assignment and view updates go into the posted Runnable.
                if (code == 0) {
                    final GetUserVip.ObjBean rsp= gson.fromJson(res, GetUserVip.ObjBean.class);
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                uservip=rsp;
                                intView();
                            } else {
                                SPUtils.responseCode(activity, code);
                            }
                        }
                    });
                } else {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // For a non-zero code, the body is shown as the message with every
                            // double quote removed, e.g. "\"failed\"" is shown as failed.
                            MyToast.showToast(activity, res.replace("\"", ""));
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a goods search for the current page with fixed filters: sort by volume, dsr 45000,
     * coupon required, and XXJP 1. The page is sent as a string, e.g. "2".
     */
    private void inithttp_data(){
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, String> obj = new HashMap<String, String>();
        String url="https://m.shop-rebate.example/Rebate/Servers!DataSearch.action";
        obj.put("page", page+"");
        obj.put("sort","volume");
        obj.put("dsr","45000");
        obj.put("hascoupon","true");
        obj.put("XXJP", "1");
        // A fixed set of category ids, sent as one comma-separated string rather than an array.
        String category_arr_str="211104,350401,50003458,50014008,1512,50012981,50018813,50000671,50000436,50024094,50008779";
        obj.put("category_id",category_arr_str);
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
                        // Undoes the increment made by load-more. Page 1 is never lowered, so a
                        // failed refresh retries page 1.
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
                    final responseModel.goodsListObj data = gson.fromJson(res, responseModel.goodsListObj.class);
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                if(page==1){
                                    // This keeps the parsed list object itself, so a later append
                                    // goes into the same list that came from the response.
                                    list_data=data.list;
                                }else {
                                    list_data.addAll(data.list);
                                }

                                // A page with fewer than 10 items is taken as the last one, and
                                // load-more is turned off.
                                if(data.list.size()<10){
                                    mLoadMoreListView.setHaveMoreData(false);
                                }
                                // Both the pull-to-refresh and load-more indicators are stopped
                                // here, on an error code and in onFailure, so neither spinner is
                                // left running.
                                mLoadMoreListView.onLoadComplete();
                                mRefreshAndLoadMoreView
                                        .setRefreshing(false);
                                // MyAdapter reads list_data on every call, so after the list is
                                // reassigned this notification is enough to show the new rows.
                                myAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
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

    /**
     * Dispatches by view id: close the screen, open the rules page, or open the income detail
     * screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.rule_btn:
                Intent intent = new Intent(activity, RuleActivity.class);
                intent.putExtra("title", "会员规则");
                // RuleActivity receives a title and a relative page path, not a full URL.
                intent.putExtra("url", "about/fanliguize.html");
                activity.startActivity(intent);
                break;
            case R.id.detail:
                Intent incomedetail = new Intent(activity, IncomeDetailActivity.class);
                activity.startActivity(incomedetail);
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
     * Adapter over list_data. It renders each goods row and opens the product detail when the row
     * is tapped.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
           // Holder pattern: a holder is created once per inflated row and stored as its tag, and
           // recycled rows reuse it, so the lookups run only once per row view.
           GoodsViewHolder viewHolder=null;

            if (convertView == null) {
                viewHolder=new GoodsViewHolder();
                convertView = View.inflate(activity, R.layout.goodsitem, null);
                viewHolder.image=(ImageView) convertView.findViewById(R.id.image);
                viewHolder.title=(TextView) convertView.findViewById(R.id.title);
                viewHolder.couponinfo=(LinearLayout) convertView.findViewById(R.id.couponinfo);
                viewHolder.price=(TextView) convertView.findViewById(R.id.price);
                viewHolder.couponamount=(TextView) convertView.findViewById(R.id.couponamount);
                viewHolder.shoptype=(ImageView) convertView.findViewById(R.id.shoptype);
                viewHolder.shoptitle=(TextView) convertView.findViewById(R.id.shoptitle);
                viewHolder.volume=(TextView) convertView.findViewById(R.id.volume);
                viewHolder.maxreplay=(TextView) convertView.findViewById(R.id.maxrepay);
                convertView.setTag(viewHolder);
            }
            viewHolder=(GoodsViewHolder)convertView.getTag();
            ViewGroup.LayoutParams layoutParams=viewHolder.image.getLayoutParams();
            // The thumbnail is a square 31% of the screen width, truncated to int, e.g. 1080 ×
            // 0.31 = 334.8 gives 334 px.
            layoutParams.width=(int) (DisplayUtil.getMobileWidth(activity)*0.31);
            layoutParams.height=(int) (DisplayUtil.getMobileWidth(activity)*0.31);
            viewHolder.image.setLayoutParams(layoutParams);
            String imgurl=	list_data.get(position).getPict_url();
            if(imgurl!=null){
                // Protocol-relative URLs such as "//img/x.jpg" get "https:" in front. Any URL that
                // already contains "http" is left as is.
                if(!imgurl.contains("http")){
                    imgurl="https:"+imgurl;
                }
            }


            // Rounds the corners by 8 px and shows load_default if the image fails to load.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.load_default);

            Glide.with(activity).load(imgurl).apply(options).into(viewHolder.image);

            viewHolder.title.setText(list_data.get(position).getTitle());

            if(list_data.get(position).getCoupon_amount()!=null){
                // The coupon row shows only for a positive amount. The post-coupon price subtracts
                // the coupon's whole part and is rounded half-up to 2 places, e.g. 39.9 − 10 gives
                // 29.899999… as a double, which shows as 29.9.
                if(list_data.get(position).getCoupon_amount().intValue()>0){
                    viewHolder.couponinfo.setVisibility(View.VISIBLE);
                    viewHolder.couponamount.setText(list_data.get(position).getCoupon_amount()+"元券");
                    Double d=list_data.get(position).getZk_final_price()-list_data.get(position).getCoupon_amount().intValue();
                    BigDecimal bg = new BigDecimal(d);
                    viewHolder.price.setText("券后价:"+bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"元");
                }else {
                    viewHolder.couponinfo.setVisibility(View.GONE);
                    viewHolder.price.setText(list_data.get(position).getZk_final_price()+"元");
                }
            }else {
                viewHolder.couponinfo.setVisibility(View.GONE);
                viewHolder.price.setText(list_data.get(position).getZk_final_price()+"元");
            }

            // Type 0 gets the Taobao icon and type 1 the Tmall icon. Any other value leaves
            // whatever icon the recycled row last had.
            if(list_data.get(position).getUser_type()==0){
                viewHolder.shoptype.setImageResource(R.drawable.shoptitle_taobao);
            }else if(list_data.get(position).getUser_type()==1){
                viewHolder.shoptype.setImageResource(R.drawable.shoptitle_tmall);
            }

            // Falls back to the seller nickname when the shop title is null or empty.
            if(list_data.get(position).getShop_title()!=null&&!list_data.get(position).getShop_title().equals("")){
                viewHolder.shoptitle.setText(list_data.get(position).getShop_title());
            }else {
                viewHolder.shoptitle.setText(list_data.get(position).getNick());
            }

            viewHolder.volume.setText("月售:"+list_data.get(position).getVolume());

            // The maximum-rebate line is hidden when the value is null or zero.
            if(list_data.get(position).getHightRepayPrice()!=null&&list_data.get(position).getHightRepayPrice()!=0){
                viewHolder.maxreplay.setVisibility(View.VISIBLE);
                viewHolder.maxreplay.setText("最高返："+list_data.get(position).getHightRepayPrice()+"元");
            }else {
                viewHolder.maxreplay.setVisibility(View.GONE);
            }

            // A new listener is set on every bind so it captures this row's position. The goods
            // object goes into the intent as the "detail" extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, GoodsDetailActivity.class);
                    intent.putExtra("detail", list_data.get(position));
                    activity.startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
