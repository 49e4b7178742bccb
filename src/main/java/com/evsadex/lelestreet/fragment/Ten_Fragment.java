/*
 * Shows a paged, sortable list of goods for the category number passed in as dataType, loaded from
 * a server as JSON. Each load builds a request from the current page and sort choice (curIndex,
 * isPriceUp) and sends it through HttpUtils. The reply is parsed with Gson and, on the fragment's
 * handler thread, either replaces list_data or is appended to it before MyAdapter redraws. The
 * header's sort tabs, pull-to-refresh, load-more and the retry panel all change page or sort state
 * and then call inithttp_data again, so page, curIndex and list_data are shared by every path.
 * findviewbyid must run before intView, and both before the first load, once per cached rootView.
 */
package com.evsadex.lelestreet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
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
import com.evsadex.lelestreet.activity.GoodsDetailActivity;
import com.evsadex.lelestreet.activity.MainActivity;
import com.evsadex.lelestreet.activity.Search_Activity;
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

public class Ten_Fragment extends Fragment implements View.OnClickListener {
    private Activity activity;

    private View rootView;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private LoadMoreListView mLoadMoreListView;

    private View headView;
    private TextView tv_comp;
    private TextView tv_volume;
    private TextView tv_price;
    private ImageView pricetag1;
    private ImageView pricetag2;

    private TextView tv_coupon;
    private MyAdapter myAdapter;
    /**
     * Selected sort tab: 0 sends no sort key, 1 sorts by volume, 2 sorts by price in the direction
     * given by isPriceUp, and 3 asks only for goods with a coupon.
     */
    private int curIndex = 0;
    /**
     * Read only while curIndex is 2, and flipped only by a second tap on the already selected
     * price tab.
     */
    private boolean isPriceUp = true;
    /**
     * One-based page number. Refresh and every sort change reset it to 1, load-more adds 1, and an
     * error reply steps it back by one.
     */
    private int page = 1;
    private int resultCode = 61;
    private boolean hascoupon = false;
    private String sort = "";
    /**
     * Category number taken from the fragment arguments and sent as "cid" with every request.
     */
    private int dataType = 0;
    /**
     * Full-page spinner, shown until the first reply arrives and again when the retry panel is
     * tapped.
     */
    private View loading;
    /**
     * Retry panel, made visible when the connection fails and hidden by any reply.
     */
    private View oncemore;
    private View ll_price;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only once. Later calls return the cached rootView, so the list,
        // page and sort state survive and no new load starts.
        if (rootView == null) {
            activity = getActivity() == null ? new MainActivity() : getActivity();
            rootView = inflater.inflate(R.layout.sub_fragement, container, false);
            // Precondition: arguments must be set, as newInstance does. A fragment made with the
            // bare constructor has no arguments and fails here.
            dataType = getArguments().getInt("dataType");
            // Sends an analytics event with the screen, the category, the stored nickname and the
            // channel metadata value.
            HashMap<String, Object> mobmap = new HashMap<>();
            mobmap.put("title", "Ten_Fragment");
            mobmap.put("type", "进入十元购Fragment");
            mobmap.put("dataType", "" + dataType);
            mobmap.put("name", SPUtils.getString(activity, "nickeName"));
            mobmap.put("channel", Utils.getAppMetaData(activity, "CHANNEL"));
            MobclickAgent.onEventObject(activity, "十元购Fragment页面", mobmap);

            // Order matters: intView and inithttp_data use the views looked up here.
            findviewbyid();
            intView();
            inithttp_data();
        }
        return rootView;
    }

    /**
     * Puts dataType into the argument bundle, which survives fragment re-creation, so onCreateView
     * can read it back.
     */
    public static Ten_Fragment newInstance(int dataType) {
        Ten_Fragment newFragment = new Ten_Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("dataType", dataType);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    private void findviewbyid() {
        mLoadMoreListView = (LoadMoreListView) rootView.findViewById(R.id.load_more_list);
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) rootView.findViewById(R.id.refresh_all);
        loading = rootView.findViewById(R.id.loading);
        final ImageView loadingimg = (ImageView) rootView.findViewById(R.id.loadingimg);
        // Glide plays the animated loading image inside the full-page spinner.
        Glide.with(activity).asGif().load(R.drawable.loadingpage).into(loadingimg);
        oncemore = rootView.findViewById(R.id.oncemore);
        oncemore.setOnClickListener(this);
        // The header holds the four sort tabs. It is inflated without a parent and scrolls with
        // the list as its first row.
        headView = View.inflate(activity, R.layout.category_head, null);
        tv_comp = (TextView) headView.findViewById(R.id.ll_comp);
        tv_volume = (TextView) headView.findViewById(R.id.ll_volume);
        tv_price = (TextView)headView.findViewById(R.id.tv_price);
        tv_coupon = (TextView) headView.findViewById(R.id.ll_coupon);
        ll_price = headView.findViewById(R.id.ll_price);
        pricetag1 = (ImageView) headView.findViewById(R.id.pricetag1);
        pricetag2 = (ImageView) headView.findViewById(R.id.pricetag2);
        tv_comp.setOnClickListener(this);
        tv_volume.setOnClickListener(this);
        tv_coupon.setOnClickListener(this);
        ll_price.setOnClickListener(this);
        // The header is added here, before intView sets the adapter, because a ListView on older
        // platform versions accepts headers only before an adapter is set.
        mLoadMoreListView.addHeaderView(headView, null, true);
    }

    private void intView() {
        // The two views are linked both ways so each can end the other's refresh or load-more
        // state.
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes the reply replace list_data instead of appending to it.
                page = 1;
                inithttp_data();
            }
        });
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page. If the server answers with an error code, onResponse
                // steps page back so the same page is asked for again.
                page = page+1;
                inithttp_data();
            }
        });
        myAdapter = new MyAdapter();
        mLoadMoreListView.setAdapter(myAdapter);
        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(Utils.isContinuity()){
                }
            }
        });
    }

    /**
     * Reassigned whole on a page-1 reply. MyAdapter reads this field on every call, so it sees the
     * new list after notifyDataSetChanged.
     */
    List<Shop_Goods_Detail> list_data = new ArrayList<>();
    /**
     * Built with the fragment, so it posts to the looper of the thread that created it. All view
     * changes from the HTTP callbacks go through it.
     */
    Handler uiHandler = new Handler();
    private void inithttp_data() {
        Map<String, Object> map = new HashMap<>();
        Map<String, String> obj = new HashMap<>();
        String url = "https://m.rebate-mall.example/Rebate/Servers!GetDataByTenYuan.action";

        obj.put("cid", ""+dataType);
        obj.put("page", "" + page);
        obj.put("dsr", "45000");
        obj.put("datatype", "0");

        // Case 0 adds no "sort" or "hascoupon" key, so the server's default order is used.
        switch (curIndex) {
            case 0:
                break;
            case 1:
                obj.put("sort", "volume");
                break;
            case 2:
                if (isPriceUp) {
                    obj.put("sort", "priceLow");
                } else {
                    obj.put("sort", "priceUp");
                }
                break;
            case 3:
                obj.put("hascoupon", "true");
                break;
        }

        // The envelope nests the query map under "obj" and adds the client type and the stored
        // token.
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        // the page asked for: a refresh or a new sort starts again at page 1, and a later page's
        // reply that comes after it is dropped
        final int reqPage = page;

        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Stops both loading indicators and the spinner, shows the retry panel and a
                // toast. page is left as it is.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshAndLoadMoreView.setRefreshing(false);
                        mLoadMoreListView.onLoadComplete();
                        oncemore.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        MyToast.showToast(activity,"连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(final int code, final String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson = new Gson();
                // The reply is parsed on the callback's thread, before posting, so only view work
                // runs on the handler thread.
                final responseModel.goodsListObj data = gson.fromJson(res,responseModel.goodsListObj.class);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reqPage != page) {
                            return;
                        }
                        loading.setVisibility(View.GONE);
                        oncemore.setVisibility(View.GONE);
                        if (code == 0) {
                            // Page 1 replaces the list and later pages append. For example, page 2
                            // with 10 items grows a 10-item list to 20.
                            if (page == 1) {
                                list_data = data.list;
                            } else {
                                list_data.addAll(data.list);
                            }
                            // A page with fewer than 10 items is taken as the last one. A reply
                            // with 7 items turns load-more off, and one with exactly 10 keeps it
                            // on.
                            if (data.list.size()<10){
                                mLoadMoreListView.setHaveMoreData(false);
                            } else {
                                mLoadMoreListView.setHaveMoreData(true);
                            }
                            mLoadMoreListView.onLoadComplete();
                            mRefreshAndLoadMoreView.setRefreshing(false);
                            myAdapter.notifyDataSetChanged();
                        } else {
                            // An error on page 3 sets page back to 2, so the next load-more asks
                            // for page 3 again. Page 1 is never lowered.
                            if (page > 1) {
                                page--;
                            }
                            mLoadMoreListView.onLoadComplete();
                            mRefreshAndLoadMoreView.setRefreshing(false);
                            // Codes other than 0 are handed to SPUtils.responseCode for handling.
                            // The list itself is left unchanged.
                            SPUtils.responseCode(getActivity(),code);
                        }
                    }
                });
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Each non-price tab turns itself red and the others black, greys both price arrows, sets
        // curIndex and reloads from page 1. A tap on the tab that is already selected does
        // nothing.
        switch (v.getId()) {
            case R.id.ll_comp:
                if (curIndex != 0) {
                    tv_comp.setTextColor(Color.RED);
                    tv_volume.setTextColor(getResources().getColor(R.color.black_color));
                    tv_price.setTextColor(getResources().getColor(R.color.black_color));
                    tv_coupon.setTextColor(getResources().getColor(R.color.black_color));

                    pricetag1.setBackgroundResource(R.drawable.uptag_gray);
                    pricetag2.setBackgroundResource(R.drawable.downtag_grey);
                    curIndex = 0;
                    page=1;
                    inithttp_data();
                }
                break;
            case R.id.ll_volume:
                if (curIndex != 1) {
                    tv_comp.setTextColor(getResources().getColor(R.color.black_color));
                    tv_volume.setTextColor(Color.RED);
                    tv_price.setTextColor(getResources().getColor(R.color.black_color));
                    tv_coupon.setTextColor(getResources().getColor(R.color.black_color));

                    pricetag1.setBackgroundResource(R.drawable.uptag_gray);
                    pricetag2.setBackgroundResource(R.drawable.downtag_grey);
                    curIndex = 1;
                    page=1;
                    inithttp_data();
                }
                break;
            // The first tap on price shows the current direction without flipping it, and a tap
            // while price is selected flips it. Unlike the other tabs, it always reloads. With
            // isPriceUp true, the first tap sends "priceLow" and the next sends "priceUp".
            case R.id.tv_price://价格
            case R.id.ll_price:
                if (curIndex != 2) {
                    tv_comp.setTextColor(getResources().getColor(R.color.black_color));
                    tv_volume.setTextColor(getResources().getColor(R.color.black_color));
                    tv_price.setTextColor(Color.RED);
                    tv_coupon.setTextColor(getResources().getColor(R.color.black_color));

                    if (isPriceUp) {
                        pricetag1.setBackgroundResource(R.drawable.uptag);
                        pricetag2.setBackgroundResource(R.drawable.downtag_grey);
                    } else {
                        pricetag1.setBackgroundResource(R.drawable.uptag_gray);
                        pricetag2.setBackgroundResource(R.drawable.downtag);
                    }
                    curIndex = 2;
                } else {
                    isPriceUp = !isPriceUp;
                    if (isPriceUp) {
                        pricetag1.setBackgroundResource(R.drawable.uptag);
                        pricetag2.setBackgroundResource(R.drawable.downtag_grey);
                    } else {
                        pricetag1.setBackgroundResource(R.drawable.uptag_gray);
                        pricetag2.setBackgroundResource(R.drawable.downtag);
                    }
                }
                page=1;
                inithttp_data();
                break;
            case R.id.ll_coupon:
                if (curIndex != 3) {
                    tv_comp.setTextColor(getResources().getColor(R.color.black_color));
                    tv_volume.setTextColor(getResources().getColor(R.color.black_color));
                    tv_price.setTextColor(getResources().getColor(R.color.black_color));
                    tv_coupon.setTextColor(Color.RED);

                    pricetag1.setBackgroundResource(R.drawable.uptag_gray);
                    pricetag2.setBackgroundResource(R.drawable.downtag_grey);
                    curIndex = 3;
                    page=1;
                    inithttp_data();
                }
                break;
            // The retry reloads the same page and sort, showing the full-page spinner until a
            // reply arrives.
            case R.id.oncemore:
                loading.setVisibility(View.VISIBLE);
                inithttp_data();
                break;
        }
    }

    /**
     * onPageStart here and onPageEnd in onPause bracket the time this screen is visible for
     * analytics.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Ten_Fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Ten_Fragment");
    }

    public static void onPageStart(String viewName) {
    }

    public static void onPageEnd(String viewName) {
    }

    /**
     * On the search id it opens the search screen only when Utils.isContinuity() returns true. Any
     * other id is ignored.
     */
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_search:
                    if(Utils.isContinuity()){
                        startActivity(new Intent(activity, Search_Activity.class));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Positions here index list_data directly, because ListView wraps this adapter and keeps the
     * header row out of these positions.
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
            GoodsViewHolder viewHolder;
            // Rows are inflated once and their child views cached in the tag, so a recycled
            // convertView skips the lookups.
            if (convertView == null) {
                viewHolder = new GoodsViewHolder();
                convertView = View.inflate(activity, R.layout.goodsitem, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.couponinfo = (LinearLayout) convertView.findViewById(R.id.couponinfo);
                viewHolder.price = (TextView) convertView.findViewById(R.id.price);
                viewHolder.couponamount = (TextView) convertView.findViewById(R.id.couponamount);
                viewHolder.shoptype = (ImageView) convertView.findViewById(R.id.shoptype);
                viewHolder.shoptitle = (TextView) convertView.findViewById(R.id.shoptitle);
                viewHolder.volume = (TextView) convertView.findViewById(R.id.volume);
                viewHolder.maxreplay = (TextView) convertView.findViewById(R.id.maxrepay);
                convertView.setTag(viewHolder);
            }
            viewHolder = (GoodsViewHolder) convertView.getTag();
            ViewGroup.LayoutParams imageParams = viewHolder.image.getLayoutParams();
            // The image is a square of 31% of the screen width. On a 1080-pixel screen, 1080 *
            // 0.31 = 334.8 is cast down to 334.
            imageParams.width = (int) (DisplayUtil.getMobileWidth(activity) * 0.31);
            imageParams.height = (int) (DisplayUtil.getMobileWidth(activity) * 0.31);
            viewHolder.image.setLayoutParams(imageParams);
            String imgurl = list_data.get(position).getPict_url();
            // An address that lacks "http", such as one starting with "//", gets "https:" put in
            // front. A null address is passed to Glide as it is.
            if (imgurl!=null && !imgurl.contains("http")){
                imgurl = "https:"+imgurl;
            }
            // Corners are rounded with an 8-pixel radius, and load_default is shown when the load
            // fails.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.load_default);
            Glide.with(activity).load(imgurl).apply(options).into(viewHolder.image);
            viewHolder.title.setText(list_data.get(position).getTitle());
            // The coupon row shows only when the amount is not null and its integer part is above
            // 0, so an amount of 0.5 is hidden.
            if (list_data.get(position).getCoupon_amount()!=null && list_data.get(position).getCoupon_amount().intValue()>0){
                viewHolder.couponinfo.setVisibility(View.VISIBLE);
                viewHolder.couponamount.setText(list_data.get(position).getCoupon_amount()+"元券");
                // Only the integer part of the coupon is subtracted. A final price of 19.9 with a
                // coupon of 5 gives 14.9.
                Double d = list_data.get(position).getZk_final_price() - list_data.get(position).getCoupon_amount().intValue();
                BigDecimal bg = new BigDecimal(d);
                // new BigDecimal(double) keeps the binary error, for example 14.899999….
                // setScale(2, HALF_UP) rounds it to 14.90, and doubleValue prints it as 14.9.
                viewHolder.price.setText("券后价:"+bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
            }else{
                viewHolder.couponinfo.setVisibility(View.GONE);
                viewHolder.price.setText(list_data.get(position).getZk_final_price() + "元");
            }
            // User type 0 and 1 each choose one of two shop badges.
            if (list_data.get(position).getUser_type()==0){
                viewHolder.shoptype.setImageResource(R.drawable.shoptitle_taobao);
            }else if(list_data.get(position).getUser_type()==1){
                viewHolder.shoptype.setImageResource(R.drawable.shoptitle_tmall);
            }
            // The seller's nick is shown when the shop title is null or empty.
            if (list_data.get(position).getShop_title() !=null && !list_data.get(position).getShop_title().isEmpty()){
                viewHolder.shoptitle.setText(list_data.get(position).getShop_title());
            }else{
                viewHolder.shoptitle.setText(list_data.get(position).getNick());
            }
            viewHolder.volume.setText("月售:"+list_data.get(position).getVolume());

            // The maximum-return line shows only for a non-null, non-zero value.
            if (list_data.get(position).getHightRepayPrice()!=null && list_data.get(position).getHightRepayPrice()!=0){
                viewHolder.maxreplay.setVisibility(View.VISIBLE);
                viewHolder.maxreplay.setText("最高返："+ list_data.get(position).getHightRepayPrice()+"元");
            }else{
                viewHolder.maxreplay.setVisibility(View.GONE);
            }

            // The listener is rebuilt on every bind, so a recycled row opens the item now at its
            // position. Passing the item as an extra requires Shop_Goods_Detail to be Serializable
            // or Parcelable.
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
