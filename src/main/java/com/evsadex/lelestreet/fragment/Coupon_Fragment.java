/*
 * Shows a paged, sortable list of coupon goods for one material type, which is passed in as
 * "datatype" through newInstance. onCreateView builds the views once, wires the header sort
 * buttons, pull-to-refresh and load-more to inithttp_data, and fires the first request.
 * inithttp_data reads the shared fields page, curIndex, isPriceUp and dataType to build a JSON
 * request, and its callbacks post back through handler to replace or extend list_data and refresh
 * MyAdapter. Every refresh or sort change sets page to 1 before requesting, and MyAdapter draws
 * each entry with its after-coupon price and opens the detail screen or the shop link on tap.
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
import com.evsadex.lelestreet.bean.CouponViewHolder;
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

public class Coupon_Fragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private View rootView;

    /**
     * Created with no looper argument, so it is bound to the thread that constructs the fragment;
     * the HTTP callbacks post through it so list and view changes run on that thread.
     */
    Handler handler = new Handler();

    private LoadMoreListView mLoadMoreListView;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private View headView;
    private View loading;
    private TextView tv_volume, tv_coupon, tv_comp, tv_price;
    private ImageView pricetag1;
    private ImageView pricetag2;
    private MyAdapter myAdapter;
    /**
     * Selected header sort: 0 default, 1 sales volume, 2 price, 3 coupon-only; inithttp_data turns
     * it into the sort or hascoupon field of the request.
     */
    private int curIndex = 0;
    /**
     * Direction flag for the price sort; it only flips on a second tap on price while price is
     * already the selected sort.
     */
    private boolean isPriceUp = true;
    /**
     * One-based page to request; refresh and sort changes reset it to 1, load-more increments it,
     * and an error reply for a later page steps it back.
     */
    private int page = 1;
    private View ll_price;
    private int resultCode = 61;
    private boolean hascoupon = false;
    private View oncemore;
    private String sort = "";
    /**
     * Material type read from the arguments and sent as material_type on every request.
     */
    private int dataType = 0;

    /**
     * Backing list for MyAdapter; a page 1 reply replaces it with the returned list, and later
     * pages append to it.
     */
    List<Shop_Goods_Detail> list_data = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is kept across view recreation, so setup, the analytics event and the first
        // request run only on the first call; later calls return the same view.
        if (rootView == null) {
            activity = getActivity() == null ? new MainActivity() : getActivity();
            rootView = inflater.inflate(R.layout.sub_fragement, container, false);
            // Relies on the arguments bundle that newInstance sets.
            dataType = getArguments().getInt("datatype");
            // Analytics payload: screen name, data type, saved nickname and the app's CHANNEL
            // metadata.
            HashMap<String,Object> mobmap=new HashMap<>();
            mobmap.put("title","Coupon_Fragment");
            mobmap.put("type","进入优惠券Fragment");
            mobmap.put("dataType",""+dataType);
            mobmap.put("name", SPUtils.getString(activity, "nickeName"));
            mobmap.put("channel", Utils.getAppMetaData(activity, "CHANNEL"));
            MobclickAgent.onEventObject(activity, "优惠券Fragment页面", mobmap);
            // Order matters: views must be bound before intView attaches listeners and the
            // adapter, and both must be in place before the first request touches loading and the
            // list.
            findviewbyid();
            intView();
            inithttp_data();
        }
        return rootView;
    }


    public static Coupon_Fragment newInstance(int dataType) {
        // Stores the type under the "datatype" key that onCreateView reads back.
        Coupon_Fragment newFragment = new Coupon_Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("datatype", dataType);
        newFragment.setArguments(bundle);
        return newFragment;
    }


    /**
     * Binds the loading image, the retry view and the list, and builds the sort header; the header
     * is added before intView sets the adapter, which ListView requires on older platform
     * versions.
     */
    private void findviewbyid() {
        mLoadMoreListView = (LoadMoreListView) rootView.findViewById(R.id.load_more_list);
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) rootView.findViewById(R.id.refresh_all);
        loading = rootView.findViewById(R.id.loading);
        ImageView loadingimg = (ImageView) rootView.findViewById(R.id.loadingimg);
        Glide.with(activity).asGif().load(R.drawable.loadingpage).into(loadingimg);
        oncemore = rootView.findViewById(R.id.oncemore);
        oncemore.setOnClickListener(this);
        headView = View.inflate(activity, R.layout.category_head, null);
        tv_comp = (TextView) headView.findViewById(R.id.ll_comp);
        tv_volume = (TextView) headView.findViewById(R.id.ll_volume);
        tv_price = (TextView) headView.findViewById(R.id.tv_price);
        tv_coupon = (TextView) headView.findViewById(R.id.ll_coupon);
        ll_price = headView.findViewById(R.id.ll_price);
        pricetag1 = (ImageView) headView.findViewById(R.id.pricetag1);
        pricetag2 = (ImageView) headView.findViewById(R.id.pricetag2);
        // The coupon-only button and the filter row are hidden, so only the default, volume and
        // price sorts can be chosen from this header.
        tv_coupon.setVisibility(View.GONE);
        tv_comp.setOnClickListener(this);
        tv_volume.setOnClickListener(this);
        tv_coupon.setOnClickListener(this);
        ll_price.setOnClickListener(this);
        View ll_filters=headView.findViewById(R.id.ll_filters);
        ll_filters.setVisibility(View.GONE);
        mLoadMoreListView.addHeaderView(headView, null, true);
    }

    /**
     * Links the refresh layout and the list to each other, then maps pull-to-refresh to page 1 and
     * load-more to the next page, both through inithttp_data.
     */
    private void intView() {
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                inithttp_data();

            }
        });
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener

                () {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; an error reply steps it back so the
                // same page is asked for again.
                page++;
                inithttp_data();

            }
        });
        myAdapter = new MyAdapter();


        mLoadMoreListView.setAdapter(myAdapter);

        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Utils.isContinuity()) {

                }
            }
        });
    }

    /**
     * Public hook that reloads from the first page with the current sort.
     */
    public void updateCoupon() {
        page = 1;
        inithttp_data();
    }

    /**
     * 拉取数据
     */
    private void inithttp_data() {
        // Body shape is {obj:{material_type, page, pageSize, sort or hascoupon}, clientType,
        // token}; page goes in as a number and pageSize as the string "20".
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> obj = new HashMap<>();
        obj.put("material_type", "" + dataType);
        String url = "https://api.example/Rebate/Servers!getMaterialDataByType.action";
        obj.put("page", page);
        obj.put("pageSize", "20");
        // Example: curIndex 2 with isPriceUp true sends sort "priceLow", and with false sends
        // "priceUp"; curIndex 0 sends no sort field at all.
        switch (curIndex) {
            case 1:
                obj.put("sort", "volume");
                break;
            case 2:
                obj.put("sort", isPriceUp ? "priceLow" : "priceUp");
                break;
            case 3:
                obj.put("hascoupon", "true");
                break;
            default:
                break;
        }

        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        // the page asked for: a refresh or a new sort starts again at page 1, and a later page's
        // reply that comes after it is dropped
        final int reqPage = page;
        // Each callback posts its view work through handler instead of touching views directly.
        HttpUtils.inithttp_data(url, json, new HttpCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure both spinners stop, the loading image hides and the retry
                // view appears; tapping it calls inithttp_data again with the current page.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshAndLoadMoreView.setRefreshing(false);
                        mLoadMoreListView.onLoadComplete();
                        oncemore.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        MyToast.showToast(activity, "连接服务器失败");
                    }
                });

            }

            @Override
            public void onResponse(int code, String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson = new Gson();
                // Code 0 counts as success; any other code shows res itself to the user as the
                // message, with double quotes removed.
                if (code == 0) {

                    // Parsed on the callback thread before posting, so only the finished object is
                    // handed to the posted runnable.
                    final responseModel.goodsListObj data = gson.fromJson(res,
                            responseModel.goodsListObj.class);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Example: page 3 is requested, then a refresh sets page to 1; the
                            // page 3 reply arrives with reqPage 3 and is ignored.
                            if (reqPage != page) {
                                return;
                            }
                            loading.setVisibility(View.GONE);
                            oncemore.setVisibility(View.GONE);
                            // On page 1 the returned list itself becomes list_data, so earlier
                            // rows disappear; later pages add to the end.
                            if (page == 1) {
                                list_data = data.list;

                            } else {
                                list_data.addAll(data.list);
                            }
                            // Fewer than 10 items marks the end and stops load-more; for example,
                            // a page of 20 keeps it on and a page of 7 turns it off.
                            if (data.list.size() < 10) {
                                mLoadMoreListView.setHaveMoreData(false);
                            } else {
                                mLoadMoreListView.setHaveMoreData(true);
                            }
                            mLoadMoreListView.onLoadComplete();
                            mRefreshAndLoadMoreView.setRefreshing(false);

                            // Notified last, after list_data and the load state are final for this
                            // reply.
                            myAdapter.notifyDataSetChanged();
                        }

                    });
                } else {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Only a load-more page is stepped back, and only if no newer request
                            // has changed page; e.g. page 4 fails while page is still 4, page
                            // becomes 3, and the next load-more asks for 4 again.
                            if (reqPage > 1 && reqPage == page) {
                                page--;
                            }
                            mLoadMoreListView.onLoadComplete();
                            mRefreshAndLoadMoreView.setRefreshing(false);
                            MyToast.showToast(activity, res.replace("\"", ""));
                        }
                    });

                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Each sort button, when not already active, recolours the labels, greys both price
        // arrows, sets curIndex and reloads from page 1; tapping the active one does nothing,
        // except for price.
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
                    page = 1;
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
                    page = 1;
                    inithttp_data();

                }
                break;
            case R.id.ll_price:
            case R.id.tv_price:

                // The first tap on price selects it and keeps the last direction, and later taps
                // flip isPriceUp; both paths reload from page 1. From the default sort, two taps
                // request priceLow and then priceUp.
                if (curIndex != 2) {
                    tv_comp.setTextColor(getResources().getColor(R.color.black_color));
                    tv_volume.setTextColor(getResources().getColor(R.color.black_color));
                    tv_price.setTextColor(Color.RED);
                    tv_coupon.setTextColor(getResources().getColor(R.color.black_color));
                    // A lit pricetag1 means isPriceUp is true and a lit pricetag2 means it is
                    // false.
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
                page = 1;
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
                    page = 1;
                    inithttp_data();
                }

                break;
            // Retry keeps page unchanged and shows the loading image until a successful reply
            // hides it.
            case R.id.oncemore:
                loading.setVisibility(View.VISIBLE);
                inithttp_data();
                break;

            default:
                break;
        }
    }


    public void scrollToTop() {
        // Position 0 is the header, so this brings the sort buttons back into view.
        mLoadMoreListView.smoothScrollToPositionFromTop(0, 0);
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so analytics times each
        // visible stretch.
        MobclickAgent.onPageStart("Coupon_Fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Coupon_Fragment");
    }

    /**
     * Opens the search screen for iv_search clicks, gated by Utils.isContinuity().
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_search:
                    if (Utils.isContinuity())
                        startActivity(new Intent(activity, Search_Activity.class));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the list_data field on every call, so reassigning it on a page 1 reply takes effect
     * after notifyDataSetChanged.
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
            // Rows are recycled: the holder is built once per inflated row and kept as its tag,
            // and every field below is set again for the current position.
            if (convertView == null) {
                CouponViewHolder viewHolder = new CouponViewHolder();

                convertView = View.inflate(activity, R.layout.couponitem, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.couponinfo = (LinearLayout) convertView.findViewById(R.id.couponinfo);
                viewHolder.price = (TextView) convertView.findViewById(R.id.price);
                viewHolder.couponamount = (TextView) convertView.findViewById(R.id.couponamount);
                viewHolder.shoptype = (ImageView) convertView.findViewById(R.id.shoptype);
                viewHolder.shoptitle = (TextView) convertView.findViewById(R.id.shoptitle);
                viewHolder.volume = (TextView) convertView.findViewById(R.id.volume);
                viewHolder.buybtn = (TextView) convertView.findViewById(R.id.buybtn);
                viewHolder.maxreplay = (TextView) convertView.findViewById(R.id.maxrepay);
                convertView.setTag(viewHolder);
            }
            CouponViewHolder viewHolder = (CouponViewHolder) convertView.getTag();
            // The image is square at 31% of the screen width; a width of 1080 gives 334 by 334
            // after truncation.
            ViewGroup.LayoutParams layoutParams = viewHolder.image.getLayoutParams();
            layoutParams.width = (int) (DisplayUtil.getMobileWidth(activity) * 0.31);
            layoutParams.height = (int) (DisplayUtil.getMobileWidth(activity) * 0.31);
            viewHolder.image.setLayoutParams(layoutParams);
            String imgurl = list_data.get(position).getPict_url();
            // URLs that lack "http", such as ones starting with //, get an https: prefix; a null
            // URL is left unchanged.
            if (imgurl != null && !imgurl.contains("http")) {
                imgurl = "https:" + imgurl;
            }
            RequestOptions options = RequestOptions
                    .bitmapTransform(new RoundedCorners(8))
                    .error(R.drawable.load_default);
            Glide.with(activity).load(imgurl).apply(options).into(viewHolder.image);
            viewHolder.title.setText(list_data.get(position).getTitle());
            // A new listener is set on each bind so the buy button uses this row's position; it
            // prefixes the coupon share URL with "taobao:" and opens it only when the app package
            // named in the check is installed, otherwise it shows a prompt.
            viewHolder.buybtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = list_data.get(position).getCoupon_share_url();
                    url = "taobao:" + url;
                    if (!Utils.isPkgInstalled(activity, "com.taobao.taobao")) {
                        MyToast.showToast(activity, "请下载安装淘宝！");
                    } else {
                        Utils.gotoShop(activity, url);
                    }
                }
            });
            viewHolder.couponamount.setText("¥" + list_data.get(position).getCoupon_amount());
            // The coupon amount is cut to a whole number before subtracting, so price 29.9 with
            // coupon 5.5 gives 24.9; BigDecimal then rounds half up to two places, so a double
            // such as 24.8999999 shows as 24.9.
            Double finalPrice = list_data.get(position).getZk_final_price() - list_data.get(position).getCoupon_amount().intValue();
            BigDecimal decimal = new BigDecimal(finalPrice);
            viewHolder.price.setText("券后价:" + decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
            if (list_data.get(position).getUser_type() == 0) {
                //0:淘宝
                viewHolder.shoptype.setImageResource(R.drawable.shoptitle_taobao);
            } else if (list_data.get(position).getUser_type() == 1) {
                viewHolder.shoptype.setImageResource(R.drawable.shoptitle_tmall);
            }

            // Falls back to the nick when the shop title is null or empty.
            if (list_data.get(position).getShop_title() == null || list_data.get(position).getShop_title().isEmpty()) {
                viewHolder.shoptitle.setText(list_data.get(position).getNick());
            } else {
                viewHolder.shoptitle.setText(list_data.get(position).getShop_title());
            }

            viewHolder.volume.setText("月售:" + list_data.get(position).getVolume());
            // The max-rebate line hides when the value is null or 0; both visibility states are
            // set because the row may be recycled from another item.
            if (list_data.get(position).getHightRepayPrice() == null || list_data.get(position).getHightRepayPrice() == 0) {
                viewHolder.maxreplay.setVisibility(View.GONE);
            } else {
                viewHolder.maxreplay.setVisibility(View.VISIBLE);
                viewHolder.maxreplay.setText("最高返：" + list_data.get(position).getHightRepayPrice() + "元");

            }

            // A row tap sends this item as the "detail" extra to the goods detail screen, so
            // Shop_Goods_Detail must be Serializable or Parcelable for this putExtra call.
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
