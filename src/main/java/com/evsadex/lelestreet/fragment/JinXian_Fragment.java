/*
 * Builds a shopping home screen: one scrolling list whose header holds an image banner, five
 * shortcut menus, a flash-sale strip with a live countdown and a three-tab coupon strip, with a
 * paged product list below it. onCreateView builds the view only once and keeps it in rootView,
 * then findviewbyid finds and sizes the header views, intView attaches the adapters and the
 * refresh and load-more listeners, initData asks for the flash-sale goods and the first coupon
 * tab, and inithttp_data asks for the current list page. Each reply is parsed with Gson in the
 * HTTP callback and then posted to a Handler, where it replaces or extends a data list and
 * notifies the matching adapter. The fields page and coupon_index are shared by the click handlers
 * and those posted replies. The countdown runs on a Timer that ticks once a second until onDestroy
 * cancels it, and most shortcuts check the login state before they open their screen.
 */
package com.evsadex.lelestreet.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.activity.CreditSystemActivity;
import com.evsadex.lelestreet.activity.Fankui;
import com.evsadex.lelestreet.activity.GoodsDetailActivity;
import com.evsadex.lelestreet.activity.MainActivity;
import com.evsadex.lelestreet.activity.PromotionAwardActivity;
import com.evsadex.lelestreet.activity.RollListActivity;
import com.evsadex.lelestreet.activity.SecKillActivity;
import com.evsadex.lelestreet.activity.UploadOrderActivity;
import com.evsadex.lelestreet.bean.GoodsViewHolder;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.LoginCallBack;
import com.evsadex.lelestreet.bean.Shop_Goods_Detail;
import com.evsadex.lelestreet.bean.Shop_Goods_Detail_Simple;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.AgreeDialog;
import com.evsadex.lelestreet.view.DisplayUtil;
import com.evsadex.lelestreet.view.HorizontalListView;
import com.evsadex.lelestreet.view.LoadMoreListView;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.view.OpenGPSTipDialog;
import com.evsadex.lelestreet.view.RefreshAndLoadMoreView;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class JinXian_Fragment extends Fragment implements View.OnClickListener {
    private static final int PRIVATE_CODE = 1315;//开启GPS权限
    private static final int BAIDU_READ_PHONE_STATE = 100;//设置权限
    private View rootView;
    private Activity activity;
    private LoadMoreListView mLoadMoreListView;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private View loading;
    private View oncemore;
    private Banner banner;

    private LocationManager lm;


    /**
     * Both handlers are created with the looper of the thread that constructs the fragment, so
     * runnables posted from the network callbacks run on that thread; h carries only the failure
     * path of the list request.
     */
    Handler handler = new Handler();
    Handler h = new Handler();

    private HorizontalListView coupon_listview;
    private TextView endtime;



    /**
     * Index of the selected coupon tab, from 0 to 2, used both into coupon_list_imageview and to
     * pick which of the three cached lists is shown.
     */
    private int coupon_index = 0;

    private List<Shop_Goods_Detail> coupon_list_data = new ArrayList<Shop_Goods_Detail>(); //券商品数据
    private List<Shop_Goods_Detail> coupon_list_data_1 = new ArrayList<Shop_Goods_Detail>(); //券商品数据
    private List<Shop_Goods_Detail> coupon_list_data_2 = new ArrayList<Shop_Goods_Detail>(); //券商品数据
    private List<Shop_Goods_Detail> coupon_list_data_3 = new ArrayList<Shop_Goods_Detail>(); //券商品数据

    /**
     * The three tab labels in header order, so index 0 is coupon_1; onClick recolours them through
     * coupon_index.
     */
    private List<TextView> coupon_list_imageview = new ArrayList<TextView>();

    /**
     * One-based page number sent with the list request: refresh resets it to 1 and load-more adds
     * 1 before requesting.
     */
    private int page = 1;
    /**
     * Stays 0 until findviewbyid sets it, and the strip adapters below use it to size their tiles.
     */
    int screenWidth = 0;
    /** The seckill countdown's timer, cancelled when the fragment is destroyed. */
    private Timer secKillTimer;


    /**
     * Feeds the coupon strip from coupon_list_data, which always points at one of the three
     * per-tab lists after a reply or a tab switch.
     */
    private BaseAdapter coupon_adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Caps the strip at three tiles however many goods the reply holds.
            return Math.min(coupon_list_data.size(), 3);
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
            if (convertView == null) {
                // Tile side is (width - 48dp - 2×6dp) / 3; if dpToPx gives 144 and 18 on a 1080 px
                // display, that is (1080 - 144 - 36) / 3 = 300 px square.
                int cenMaxPx = Utils.dpToPx(48, getResources());
                int cenPx = Utils.dpToPx(6, getResources());
                convertView = View.inflate(activity, R.layout.goodsitem_youhui, null);
                ImageView image = (ImageView) convertView.findViewById(R.id.image);
                ViewGroup.LayoutParams imageParams = image.getLayoutParams();
                imageParams.width = (screenWidth - cenMaxPx - cenPx * 2) / 3;
                imageParams.height = (screenWidth - cenMaxPx - cenPx * 2) / 3;
                image.setLayoutParams(imageParams);

                View cen = convertView.findViewById(R.id.cen);
                // The cen view is hidden only for the third tile; this runs only when a row view
                // is first inflated, so a recycled view keeps the setting chosen for the position
                // it was made for.
                if (position == 2) {
                    cen.setVisibility(View.GONE);
                } else {
                    cen.setVisibility(View.VISIBLE);
                }
            }
            String imgurl = coupon_list_data.get(position).getPict_url();
            if (imgurl != null && !imgurl.contains("http")) {
                imgurl = "https:" + imgurl;
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            // Corners are rounded with an 8 px radius, and load_default is shown if the image
            // fails to load.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.load_default);
            Glide.with(activity).load(imgurl).apply(options).into(image);

            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(coupon_list_data.get(position).getTitle());
            TextView couponamount = (TextView) convertView.findViewById(R.id.couponamount);

            // Shows the coupon value followed by 元券, so an amount of 5 reads 5元券.
            couponamount.setText(coupon_list_data.get(position).getCoupon_amount() + "元券");
            return convertView;
        }
    };

    HorizontalListView secKillGridView;


    List<Shop_Goods_Detail_Simple> seckilllist_data = new ArrayList<Shop_Goods_Detail_Simple>();

    /**
     * Same three-tile layout as the coupon strip, but it binds seckilllist_data, shows the current
     * price and hides the sales volume.
     */
    private BaseAdapter seckill_adapter = new BaseAdapter() {
        @Override
        public int getCount() {

            return Math.min(seckilllist_data.size(), 3);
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
            if (convertView == null) {
                int cenMaxPx = Utils.dpToPx(48, getResources());
                int cenPx = Utils.dpToPx(6, getResources());
                convertView = View.inflate(activity, R.layout.goodsitem_miaosha, null);
                ImageView image = (ImageView) convertView.findViewById(R.id.image);
                ViewGroup.LayoutParams imageParams = image.getLayoutParams();
                imageParams.width = (screenWidth - cenMaxPx - cenPx * 2) / 3;
                imageParams.height = (screenWidth - cenMaxPx - cenPx * 2) / 3;
                image.setLayoutParams(imageParams);

                View cen = convertView.findViewById(R.id.cen);
                if (position == 2) {
                    cen.setVisibility(View.GONE);
                } else {
                    cen.setVisibility(View.VISIBLE);
                }
            }
            Shop_Goods_Detail_Simple detail = seckilllist_data.get(position);

            String imgurl = detail.getPict_url();
            if (imgurl != null && !imgurl.contains("http")) {
                imgurl = "https:" + imgurl;
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.load_default);
            Glide.with(activity).load(imgurl).apply(options).into(image);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(detail.getTitle());

            TextView price = (TextView) convertView.findViewById(R.id.price);
            // A current price of 9.9 is shown as ¥9.9元.
            price.setText("¥" + detail.getCurrPrice() + "元");
            TextView volume = (TextView) convertView.findViewById(R.id.volume);
            volume.setVisibility(View.GONE);


            return convertView;
        }
    };



    /**
     * Backing list for MyAdapter; a page-1 reply replaces this reference with the reply's own
     * list, and later pages are appended to that list.
     */
    List<Shop_Goods_Detail> list_data = new ArrayList<>();

    private MyAdapter myAdapter;


    /**
     * On a repeat call the cached rootView is returned as it is, so the analytics event, the
     * first-run dialog and the initial requests run once per fragment instance.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 防止重复加载fragment
        if (rootView == null) {
            activity = getActivity() == null ? new MainActivity() : getActivity();
            rootView = inflater.inflate(R.layout.sub_fragement, container, false);

            // Sends one analytics event per view creation, tagged with the stored nickname and the
            // CHANNEL value from the app's metadata.
            HashMap<String, Object> mobmap = new HashMap<>();
            mobmap.put("title", "JinXian_Fragment");
            mobmap.put("type", "进入精选Fragment页面");
            mobmap.put("name", SPUtils.getString(activity, "nickeName"));
            mobmap.put("channel", Utils.getAppMetaData(activity, "CHANNEL"));
            MobclickAgent.onEventObject(activity, "精选Fragment页面", mobmap);
            // The agreement dialog appears only while the stored "first" value lacks the word
            // first; the value is written before the dialog is shown, so it will not appear on a
            // later creation even if the user leaves without answering.
            if (!SPUtils.getString(activity, "first").contains("first")) {
                SPUtils.put(activity, "first", "first");
                AgreeDialog agreeDialog = new AgreeDialog(activity);
                agreeDialog.setCanceledOnTouchOutside(false);
                agreeDialog.show();
            }

            // Order matters: intView needs the views found here, and the requests that follow post
            // replies that notify adapters intView has attached.
            findviewbyid();
            intView();
            initData();
            inithttp_data();
        }
        return rootView;
    }


    /**
     * Finds the header views, attaches their listeners, sizes the two horizontal strips, and adds
     * the header to the list before any adapter is set.
     */
    private void findviewbyid() {
        // Every tile and strip size in this fragment comes from this width, the display's, which
        // is known before the window is laid out.
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;



        mLoadMoreListView = (LoadMoreListView) rootView.findViewById(R.id.load_more_list);
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) rootView.findViewById(R.id.refresh_all);


        loading = rootView.findViewById(R.id.loading);
        ImageView loadingimg = (ImageView) rootView.findViewById(R.id.loadingimg);

        // The loading view plays an animated GIF from resources until the first list reply or
        // failure hides it.
        Glide.with(activity).asGif().load(R.drawable.loadingpage).into(loadingimg);
        oncemore = rootView.findViewById(R.id.oncemore);
        oncemore.setOnClickListener(this);

        View headView = View.inflate(activity, R.layout.jinxian_head, null);

        RelativeLayout secKill = (RelativeLayout) headView.findViewById(R.id.seckill);

        secKill.setOnClickListener(this);

        endtime = (TextView) headView.findViewById(R.id.endtime);

        ImageView rollbtn = (ImageView) headView.findViewById(R.id.rollbtn);
        rollbtn.setOnClickListener(this);

        secKillGridView = (HorizontalListView) headView.findViewById(R.id.seckilllist);
        // Any flash-sale tile opens the flash-sale screen; the tapped position is not used.
        secKillGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(activity, SecKillActivity.class);
                startActivity(intent);
            }
        });

        // The strips use their own insets, which differ from the 48dp and 6dp the adapters use for
        // tile width.
        int cenMaxPx = Utils.dpToPx(30, getResources());
        int cenPx = Utils.dpToPx(8, getResources());
        int contentPx = Utils.dpToPx(55, getResources());

        ViewGroup.LayoutParams seckillParams = secKillGridView.getLayoutParams();
        // Height is (width - 30dp - 8dp) / 3 - 8dp + 55dp; with dpToPx giving 90, 24 and 165 on a
        // 1080 px display, that is 966 / 3 - 24 + 165 = 463 px.
        seckillParams.height = (screenWidth - cenMaxPx - cenPx) / 3 - cenPx + contentPx;
        secKillGridView.setLayoutParams(seckillParams);


        coupon_listview = (HorizontalListView) headView.findViewById(R.id.coupon_list);

        // Tapping any coupon tile switches MainActivity to its third tab through the static radio
        // group, then sets the static MainActivity.id to 2.
        coupon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                RadioButton rb = (RadioButton) MainActivity.mainRg.getChildAt(2);
                rb.setChecked(true);//相当于执行了相应的RadioButton的单击事件
                MainActivity.id = 2;
            }
        });

        ViewGroup.LayoutParams couponParams = coupon_listview.getLayoutParams();
        couponParams.height = (screenWidth - cenMaxPx - cenPx) / 3 - cenPx + contentPx;
        coupon_listview.setLayoutParams(couponParams);

        // The three tabs share this fragment's onClick, which keys on their view ids.
        TextView coupon_view_1 = (TextView) headView.findViewById(R.id.coupon_1);
        TextView coupon_view_2 = (TextView) headView.findViewById(R.id.coupon_2);
        TextView coupon_view_3 = (TextView) headView.findViewById(R.id.coupon_3);
        coupon_view_1.setOnClickListener(this);
        coupon_view_2.setOnClickListener(this);
        coupon_view_3.setOnClickListener(this);
        coupon_list_imageview.add(coupon_view_1);
        coupon_list_imageview.add(coupon_view_2);
        coupon_list_imageview.add(coupon_view_3);


        // All five menus route to onClick; menu_2 takes a location path and the others need a
        // login.
        View menu_1 = (View) headView.findViewById(R.id.menu_1);
        menu_1.setOnClickListener(this);
        View menu_2 = (View) headView.findViewById(R.id.menu_2);
        menu_2.setOnClickListener(this);
        View menu_3 = (View) headView.findViewById(R.id.menu_3);
        menu_3.setOnClickListener(this);
        View menu_4 = (View) headView.findViewById(R.id.menu_4);
        menu_4.setOnClickListener(this);
        View menu_5 = (View) headView.findViewById(R.id.menu_5);
        menu_5.setOnClickListener(this);

        // The header counts as list position 0, which is what scrollToTop scrolls back to.
        mLoadMoreListView.addHeaderView(headView, null, true);

        // Integer truncation of width / 3.1, so a 1080 px display gives 348.
        quanimgW = (int) (screenWidth / 3.1);
        banner = (Banner) headView.findViewById(R.id.imgviewpager);


    }

    /**
     * Starts the banner and wires the list's adapter, pull-to-refresh and load-more, then attaches
     * the two strip adapters.
     */
    private void intView() {
        List<String> imageList = new ArrayList<>();
        imageList.add("banner1.jpg");
        imageList.add("banner2.jpg");


        // These names are not files or URLs; MyLoader maps each one to a bundled drawable.
        banner.setImages(imageList);
        banner.setImageLoader(new MyLoader());
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6).start();

        //设置轮播时间
        banner.setDelayTime(3000);


        // Attaching MyAdapter here, before any reply is posted, lets the list callbacks call
        // notifyDataSetChanged on it.
        myAdapter = new MyAdapter();
        mLoadMoreListView.setAdapter(myAdapter);
        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows set their own click listener in MyAdapter.getView, so taps on product rows
                // open the detail screen there.
                if (Utils.isContinuity()) {

                } else {
                    return;
                }
            }

        });
        // The two views are linked in both directions so that each can see the other's loading
        // state.
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
        // Pull-to-refresh asks for page 1 again; the reply then replaces list_data instead of
        // appending to it.
        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                inithttp_data();
            }
        });
        // Each load-more asks for the next page, so after pages 1 and 2 the next request sends
        // page 3.
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                page = page + 1;
                inithttp_data();
            }
        });


        secKillGridView.setAdapter(seckill_adapter);
        coupon_listview.setAdapter(coupon_adapter);
    }


    /**
     * Requests one page of list goods (material type 4, 20 per page) for the current page value
     * and merges the reply into list_data on the handler's thread.
     */
    private void inithttp_data() {

        // Body shape is {obj: {material_type, page, pageSize}, clientType, token}, serialised to
        // JSON; the token is whatever SPUtils holds under "token".
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, String> obj = new HashMap<>();
        obj.put("material_type", "4");
        String url = "https://m.shop-api.example/Rebate/Servers!getMaterialDataByType.action";
        obj.put("page", page + "");
        obj.put("pageSize", "20");
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        // the page asked for: a refresh starts again at page 1, and a later page's reply that
        // comes after it is dropped
        final int reqPage = page;


        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure both loading indicators stop, the retry view is shown and
                // the loading view is hidden.
                h.post(new Runnable() {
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
                if (code == 0) {
                    // Parsing happens in the callback itself, and only the parsed object is handed
                    // to the posted runnable.
                    final responseModel.goodsListObj data = gson.fromJson(res, responseModel.goodsListObj.class);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // page may have changed between the request and this reply: a refresh
                            // after a load-more makes reqPage 2 while page is 1, so the older
                            // reply is dropped.
                            if (reqPage != page) {
                                return;
                            }
                            loading.setVisibility(View.GONE);
                            oncemore.setVisibility(View.GONE);
                            // Page 1 replaces the list with the response list; any other page
                            // appends to it.
                            if (page == 1) {
                                list_data = data.list;
                            } else {
                                list_data.addAll(data.list);
                            }
                            // The cut-off is 10 while 20 are requested, so a reply of 12 goods
                            // keeps loading on and a reply of 9 turns it off.
                            if (data.list.size() < 10) {
                                mLoadMoreListView.setHaveMoreData(false);
                            }

                            // Each handled reply ends both loading states before the list is
                            // redrawn.
                            mLoadMoreListView.onLoadComplete();
                            mRefreshAndLoadMoreView.setRefreshing(false);
                            myAdapter.notifyDataSetChanged();
                        }
                    });

                } else {
                    // A non-zero code shows the raw body as a toast with double quotes removed, so
                    // "\"error\"" is shown as error.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadMoreListView.onLoadComplete();
                            mRefreshAndLoadMoreView.setRefreshing(false);
                            MyToast.showToast(activity, res.replace("\"", ""));
                        }
                    });
                }
            }
        });

    }


    /**
     * Fetches the flash-sale goods, shows them in the strip, and (re)starts the once-a-second
     * countdown to the reply's end time.
     */
    private void getSecKillData() {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, String> obj = new HashMap<>();

        String url = "https://m.shop-api.example/Rebate/Servers!getSeckillData.action";
        obj.put("currHour", "1");
        // Four goods are requested, but the adapter shows at most three of them.
        obj.put("pageSize", "4");
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);


        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(int code, String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson = new Gson();
                if (code == 0) {
                    // The reply carries both the goods list and the endtime string that the
                    // countdown reads.
                    final responseModel.seKillListObj data = gson.fromJson(res, responseModel.seKillListObj.class);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            seckilllist_data = data.list;
                            seckill_adapter.notifyDataSetChanged();

                            // Only one countdown timer should exist; the earlier one is cancelled
                            // before a new one is stored in secKillTimer.
                            if (secKillTimer != null) {
                                secKillTimer.cancel();
                            }
                            Timer timer = secKillTimer = new Timer();
                            // First tick after 1 ms, then every 1000 ms, on the Timer's own
                            // thread.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    try {

                                        // The tick only hops to the UI thread, since endtime is a
                                        // view and may only be changed there.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                Date curdate = new Date();    //系统当前时间
                                                // The end time is read in the device's default time
                                                // zone.
                                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date date = null;
                                                try {
                                                    date = format.parse(data.endtime);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                long totalsec = (date.getTime() - curdate.getTime()) / 1000; //秒
                                                // Hours are not wrapped at 24: 3725 s gives
                                                // 3725/60/60 = 1, 3725/60%60 = 2 and 3725%60 = 5,
                                                // shown as 01:02:05.
                                                String time = NumFormat(totalsec / 60 / 60) + ":" + NumFormat(totalsec / 60 % 60) + ":" + NumFormat(totalsec % 60);
                                                // At zero or below, the label shows 已结束, this timer
                                                // stops and a new fetch starts, whose reply starts a
                                                // fresh countdown.
                                                if (totalsec > 0) {
                                                    endtime.setText("距离结束:" + time);
                                                } else {
                                                    endtime.setText("已结束");
                                                    timer.cancel();
                                                    getSecKillData();
                                                }
                                            }
                                        });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1, 1000);
                        }
                    });

                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            MyToast.showToast(activity, res.replace("\"", ""));
                        }
                    });
                }
            }
        });

    }


    /**
     * Pads to two characters: 5 becomes "05" and 12 stays "12".
     */
    public String NumFormat(long i) {//输出两位数,个位数统一前面加0
        return String.valueOf(i).length() < 2 ? "0" + i : String.valueOf(i);
    }

    /**
     * Fires all three tab requests at once; each reply points coupon_list_data at its own list, so
     * the strip shows whichever reply is handled last, while coupon_index and the tab colours stay
     * as they were.
     */
    public void updateCouponData() {
        getCouponData(0);
        getCouponData(1);
        getCouponData(2);
    }


    /**
     * Fetches page 1 of one coupon tab and caches it in that tab's list; the index is also
     * captured by the reply to choose the cache.
     */
    private void getCouponData(int index) {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, String> obj = new HashMap<>();
        String url = "";
        // Tab 0 sends material type 2, tab 1 sends 3 and tab 2 sends 5; only these three indexes
        // set a type and a URL.
        switch (index) {
            case 0:
                obj.put("material_type", "2");
                url = "https://m.shop-api.example/Rebate/Servers!getMaterialDataByType.action";
                break;
            case 1:
                obj.put("material_type", "3");
                url = "https://m.shop-api.example/Rebate/Servers!getMaterialDataByType.action";
                break;
            case 2:
                obj.put("material_type", "5");
                url = "https://m.shop-api.example/Rebate/Servers!getMaterialDataByType.action";
                break;
        }

        // Tabs always load their first page of 20; the strip has no paging.
        obj.put("page", "1");
        obj.put("pageSize", "20");
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);


        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(int code, String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson = new Gson();
                if (code == 0) {
                    final responseModel.goodsListObj data = gson.fromJson(res, responseModel.goodsListObj.class);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Besides filling its cache, every reply makes its list the shown one,
                            // even if the user has since moved to another tab.
                            if (index == 0) {
                                coupon_list_data_1 = data.list;
                                coupon_list_data = coupon_list_data_1;
                            } else if (index == 1) {
                                coupon_list_data_2 = data.list;
                                coupon_list_data = coupon_list_data_2;
                            } else {
                                coupon_list_data_3 = data.list;
                                coupon_list_data = coupon_list_data_3;
                            }
                            coupon_adapter.notifyDataSetChanged();
                        }
                    });

                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            MyToast.showToast(activity, res.replace("\"", ""));
                        }
                    });
                }
            }
        });

    }

    /**
     * Only tab 0 is fetched at start; the other tabs are fetched the first time they are selected,
     * in onClick.
     */
    private void initData() {

        getSecKillData();
        getCouponData(0);
    }


    private int quanimgW = 0;

    /**
     * Handles the header's tabs, menus and buttons and the retry view, keyed on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Choosing the tab that is already selected does nothing; otherwise the old label
            // turns gray and the new one red.
            case R.id.coupon_1:
                if (coupon_index != 0) {
                    coupon_list_imageview.get(coupon_index).setTextColor(getResources().getColor(R.color.gray_titlecolor));
                    coupon_index = 0;
                    coupon_list_imageview.get(coupon_index).setTextColor(getResources().getColor(R.color.red_color));

                    // An empty cache means this tab has not been loaded yet, so it is fetched and
                    // the strip keeps its current goods until the reply arrives; otherwise the
                    // cached list is shown at once.
                    if (coupon_list_data_1.size() == 0) {
                        getCouponData(0);
                    } else {
                        coupon_list_data = coupon_list_data_1;
                        coupon_adapter.notifyDataSetChanged();
                    }

                }
                break;
            case R.id.coupon_2:
                if (coupon_index != 1) {
                    coupon_list_imageview.get(coupon_index).setTextColor(getResources().getColor(R.color.gray_titlecolor));
                    coupon_index = 1;
                    coupon_list_imageview.get(coupon_index).setTextColor(getResources().getColor(R.color.red_color));

                    if (coupon_list_data_2.size() == 0) {
                        getCouponData(1);
                    } else {
                        coupon_list_data = coupon_list_data_2;
                        coupon_adapter.notifyDataSetChanged();
                    }

                }
                break;
            case R.id.coupon_3:
                if (coupon_index != 2) {
                    coupon_list_imageview.get(coupon_index).setTextColor(getResources().getColor(R.color.gray_titlecolor));
                    coupon_index = 2;
                    coupon_list_imageview.get(coupon_index).setTextColor(getResources().getColor(R.color.red_color));

                    if (coupon_list_data_3.size() == 0) {
                        getCouponData(2);
                    } else {
                        coupon_list_data = coupon_list_data_3;
                        coupon_adapter.notifyDataSetChanged();
                    }

                }
                break;
            // Retry shows the loading view again and asks for the same page value that failed.
            case R.id.oncemore:
                loading.setVisibility(View.VISIBLE);
                inithttp_data();
                break;

            case R.id.menu_1:
                // A login state of 1 opens the screen directly; any other value starts a login and
                // opens the same screen only if it succeeds.
                if (UserFragment.checkLoginState(activity) == 1) {
                    Intent intent = new Intent(activity, CreditSystemActivity.class);
                    // menu_1 is the only menu that passes a type extra, here 0.
                    intent.putExtra("type", 0);
                    activity.startActivity(intent);
                } else {
                    UserFragment.getLogin(new LoginCallBack() {
                        @Override
                        public void onSuccess(String token) {
                            Intent intent = new Intent(JinXian_Fragment.this.activity, CreditSystemActivity.class);
                            intent.putExtra("type", 0);
                            JinXian_Fragment.this.activity.startActivity(intent);
                        }

                        @Override
                        public void onFailure() {
                            MyToast.showToast(JinXian_Fragment.this.activity, "登录失败");
                        }
                    }, activity);

                }

                break;
            case R.id.menu_3:


                if (UserFragment.checkLoginState(activity) == 1) {
                    Intent intent = new Intent(activity, UploadOrderActivity.class);
                    activity.startActivity(intent);
                } else {
                    UserFragment.getLogin(new LoginCallBack() {
                        @Override
                        public void onSuccess(String token) {
                            Intent intent = new Intent(JinXian_Fragment.this.activity, UploadOrderActivity.class);
                            JinXian_Fragment.this.activity.startActivity(intent);
                        }

                        @Override
                        public void onFailure() {
                            MyToast.showToast(JinXian_Fragment.this.activity, "登录失败");
                        }
                    }, activity);

                }

                break;
            case R.id.menu_4:
                if (UserFragment.checkLoginState(activity) == 1) {
                    Intent intent = new Intent(activity, PromotionAwardActivity.class);
                    activity.startActivity(intent);
                } else {
                    UserFragment.getLogin(new LoginCallBack() {
                        @Override
                        public void onSuccess(String token) {
                            Intent intent = new Intent(JinXian_Fragment.this.activity, PromotionAwardActivity.class);
                            JinXian_Fragment.this.activity.startActivity(intent);
                        }

                        @Override
                        public void onFailure() {
                            MyToast.showToast(JinXian_Fragment.this.activity, "登录失败");
                        }
                    }, activity);

                }
                break;

            case R.id.menu_2:
                // menu_2 needs no login; it checks the GPS provider before opening an external
                // shop link.
                showGPSContacts();
                break;
            case R.id.menu_5:
                if (UserFragment.checkLoginState(activity) == 1) {
                    Intent intent = new Intent(activity, Fankui.class);
                    activity.startActivity(intent);
                } else {
                    UserFragment.getLogin(new LoginCallBack() {
                        @Override
                        public void onSuccess(String token) {
                            Intent intent = new Intent(JinXian_Fragment.this.activity, Fankui.class);
                            JinXian_Fragment.this.activity.startActivity(intent);
                        }

                        @Override
                        public void onFailure() {
                            MyToast.showToast(JinXian_Fragment.this.activity, "登录失败");
                        }
                    }, activity);

                }
                break;
            case R.id.rollbtn:
                // The roll button and the flash-sale header both open their screens without a
                // login check.
                Intent intent3 = new Intent(activity, RollListActivity.class);
                startActivity(intent3);
                break;
            case R.id.seckill:
                Intent intent2 = new Intent(activity, SecKillActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Only the location-settings screen started with PRIVATE_CODE is handled here; the result code
     * is not read, so coming back from settings by any route leads to the same step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PRIVATE_CODE) {

            String url = "taobao://s.click.ele.me/t?&e=-s021F3N9PpdV3pSbsB0RdU0g91EdXhqNw0UPxhXrVxiFwHleAOU7Ij7SXzPJdgFjMnqFQ5y2sxgzU3QWkJ9PLY88SNevTbLhR9UxWJSxWf9wDtrcqeVnxhwR6ZSO7jXIuItB5QJppTpubBbvXsjkZA8AyYN4sy3Nmef3eXgbEZdxkreojCgkQ3Rjwao1DHgSGc4S1dB9yOkx9tEPEH0UzP5cALW25P63qQORFgrjwMRybvKAugTHZrDWpgtow9sztY97J2dUat5ZfWZp2JH1rsLTNImsQafofygQ6K4P7teyDvL3f6ptREMTlXJM2NsFwMZsEgLb943S37ms7uUGmW6U2ygyVRNcVUKhpKv7hmS3rTS4RHPuZoj7GIBG8vJKGJpGmgZkpWwFRuI815FJefll4pV3kbDhhp7lpz&&union_lens=lensId:0b01e2ce_0e27_17210d8e940_9695";

            // The link opens only if the app with the package name checked here is installed;
            // otherwise a toast asks the user to install it.
            if (!Utils.isPkgInstalled(activity, "com.taobao.taobao")) {
                MyToast.showToast(activity, "请下载安装淘宝！");
            } else {
                Utils.gotoShop(activity, url);
            }
        }
    }

    /**
     * Smooth-scrolls to position 0, which is the header, with a zero offset.
     */
    public void scrollToTop() {
        mLoadMoreListView.smoothScrollToPositionFromTop(0, 0);
    }


    /**
     * Page tracking begins here and ends in onPause under the same name, so the two calls stay
     * paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("JinXian_Fragment");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("JinXian_Fragment");
    }

    /**
     * Cancelling the timer stops the countdown ticks that post work to the activity after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (secKillTimer != null) {
            secKillTimer.cancel();
        }
    }

    public static void onPageStart(String viewName) {
    }

    public static void onPageEnd(String viewName) {
    }

    /**
     * With the GPS provider on, the external shop link opens directly; with it off, a dialog
     * offers either the location settings or going on to the link anyway.
     */
    public void showGPSContacts() {

        lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        //判断GPS模块是否开启，如果没有则开启
        boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (ok) {
            String url = "taobao://s.click.ele.me/t?&e=-s021F3N9PpdV3pSbsB0RdU0g91EdXhqNw0UPxhXrVxiFwHleAOU7Ij7SXzPJdgFjMnqFQ5y2sxgzU3QWkJ9PLY88SNevTbLhR9UxWJSxWf9wDtrcqeVnxhwR6ZSO7jXIuItB5QJppTpubBbvXsjkZA8AyYN4sy3Nmef3eXgbEZdxkreojCgkQ3Rjwao1DHgSGc4S1dB9yOkx9tEPEH0UzP5cALW25P63qQORFgrjwMRybvKAugTHZrDWpgtow9sztY97J2dUat5ZfWZp2JH1rsLTNImsQafofygQ6K4P7teyDvL3f6ptREMTlXJM2NsFwMZsEgLb943S37ms7uUGmW6U2ygyVRNcVUKhpKv7hmS3rTS4RHPuZoj7GIBG8vJKGJpGmgZkpWwFRuI815FJefll4pV3kbDhhp7lpz&&union_lens=lensId:0b01e2ce_0e27_17210d8e940_9695";

            if (!Utils.isPkgInstalled(activity, "com.taobao.taobao")) {
                MyToast.showToast(activity, "请下载安装淘宝！");
            } else {
                Utils.gotoShop(activity, url);
            }
        } else {

            // Touching outside does not close the dialog, so only its buttons can.
            final OpenGPSTipDialog openGPSTipDialog = new OpenGPSTipDialog(activity);
            openGPSTipDialog.setCanceledOnTouchOutside(false);
            openGPSTipDialog.initBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Either button closes the dialog first; then the id picks the action.
                    openGPSTipDialog.dismiss();
                    switch (v.getId()) {
                        case R.id.confirmbtn:
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The settings result comes back to onActivityResult under
                            // PRIVATE_CODE, which then opens the link.
                            startActivityForResult(intent, PRIVATE_CODE);
                            break;
                        // Closing the dialog still leads to the link, without turning GPS on.
                        case R.id.closebtn:
                            String url = "taobao://s.click.ele.me/t?&e=-s021F3N9PpdV3pSbsB0RdU0g91EdXhqNw0UPxhXrVxiFwHleAOU7Ij7SXzPJdgFjMnqFQ5y2sxgzU3QWkJ9PLY88SNevTbLhR9UxWJSxWf9wDtrcqeVnxhwR6ZSO7jXIuItB5QJppTpubBbvXsjkZA8AyYN4sy3Nmef3eXgbEZdxkreojCgkQ3Rjwao1DHgSGc4S1dB9yOkx9tEPEH0UzP5cALW25P63qQORFgrjwMRybvKAugTHZrDWpgtow9sztY97J2dUat5ZfWZp2JH1rsLTNImsQafofygQ6K4P7teyDvL3f6ptREMTlXJM2NsFwMZsEgLb943S37ms7uUGmW6U2ygyVRNcVUKhpKv7hmS3rTS4RHPuZoj7GIBG8vJKGJpGmgZkpWwFRuI815FJefll4pV3kbDhhp7lpz&&union_lens=lensId:0b01e2ce_0e27_17210d8e940_9695";

                            if (!Utils.isPkgInstalled(activity, "com.taobao.taobao")) {
                                MyToast.showToast(activity, "请下载安装淘宝！");
                            } else {
                                Utils.gotoShop(activity, url);
                            }

                            break;
                    }
                }
            });
            openGPSTipDialog.show();

        }

    }

    /**
     * Binds list_data to product rows through a GoodsViewHolder kept in each row's tag.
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
            // Child views are looked up only when a row is inflated; recycled rows reuse the
            // holder from their tag.
            if (convertView == null) {
                GoodsViewHolder viewHolder = new GoodsViewHolder();
                convertView = View.inflate(activity, R.layout.goodsitem_main, null);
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
            GoodsViewHolder viewHolder = (GoodsViewHolder) convertView.getTag();

            // The image is resized on every bind to 0.31 of the width DisplayUtil reports, so 1080
            // gives (int) 334.8 = 334 px.
            ViewGroup.LayoutParams imageParams = viewHolder.image.getLayoutParams();
            imageParams.width =(int)(DisplayUtil.getMobileWidth(activity)*0.31) ;
            imageParams.height =(int)(DisplayUtil.getMobileWidth(activity)*0.31);
            viewHolder.image.setLayoutParams(imageParams);






            String imgurl = list_data.get(position).getPict_url();
            if (imgurl != null && !imgurl.contains("http")) {
                imgurl = "https:" + imgurl;
            }

            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.load_default);
            Glide.with(activity).load(imgurl).apply(options).into(viewHolder.image);

            viewHolder.title.setText(list_data.get(position).getTitle());
            // The coupon block shows only for a non-null amount whose integer part is above 0, so
            // an amount of 0.5 is treated as no coupon.
            if (list_data.get(position).getCoupon_amount() != null && list_data.get(position).getCoupon_amount().intValue() > 0) {
                viewHolder.couponinfo.setVisibility(View.VISIBLE);
                viewHolder.couponamount.setText(list_data.get(position).getCoupon_amount() + "元券");
                // Only the coupon's integer part is subtracted: a price of 39.9 with a coupon of
                // 10.5 gives 29.9.
                Double d = list_data.get(position).getZk_final_price() - list_data.get(position).getCoupon_amount().intValue();
                BigDecimal bg = new BigDecimal(d);
                // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so the difference is rounded to two
                // places before becoming a double again, and 29.899999… is shown as 29.9.
                viewHolder.price.setText("券后价:" + bg.setScale(2, 4).doubleValue() + "元");
            } else {
                viewHolder.couponinfo.setVisibility(View.GONE);
                viewHolder.price.setText(list_data.get(position).getZk_final_price() + "元");
            }

            // User types 0 and 1 pick two different shop badges; any other value leaves whatever
            // badge the recycled row showed before.
            if (list_data.get(position).getUser_type() == 0) {
                viewHolder.shoptype.setImageResource(R.drawable.shoptitle_taobao);
            } else if (list_data.get(position).getUser_type() == 1) {
                viewHolder.shoptype.setImageResource(R.drawable.shoptitle_tmall);
            }

            // A null or empty shop title falls back to the seller nick.
            if (list_data.get(position).getShop_title() != null && !list_data.get(position).getShop_title().equals("")) {
                viewHolder.shoptitle.setText(list_data.get(position).getShop_title());
            } else {
                viewHolder.shoptitle.setText(list_data.get(position).getNick());
            }

            viewHolder.volume.setText("月售:" + list_data.get(position).getVolume());

            // The rebate line is hidden when the value is null or exactly 0.0.
            if (list_data.get(position).getHightRepayPrice() == null || list_data.get(position).getHightRepayPrice() == 0.0) {
                viewHolder.maxreplay.setVisibility(View.GONE);
            } else {
                viewHolder.maxreplay.setVisibility(View.VISIBLE);
                viewHolder.maxreplay.setText("最高返：" + list_data.get(position).getHightRepayPrice() + "元");
            }

            // Each row gets its own listener with the adapter position, so unlike the list's item
            // listener no header offset applies; the item is read at tap time and sent as the
            // "detail" extra.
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

    /**
     * Resolves the banner's entries: the two known names load bundled drawables, and any other
     * entry is loaded as a URL string.
     */
    private class MyLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Any failure, such as a path that is not a String, is printed and leaves that banner
            // image empty.
            try {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (path.toString().equals("banner1.jpg")) {
                    Glide.with(activity).load(R.drawable.banner1).into(imageView);
                } else if (path.toString().equals("banner2.jpg")) {
                    Glide.with(activity).load(R.drawable.banner2).into(imageView);
                } else {
                    Glide.with(context).load((String) path).into(imageView);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
