/*
 * Shows one product's detail screen and drives buying, coupons, sharing, favouriting, browsing
 * history, a price-history chart, seckill countdowns and a timed browse task from it. onCreate
 * turns the Intent's detail extra into mShop_Goods_Detail, records the id in a local history
 * string, then findviewbyid fills the header and footer of a single ListView. initData,
 * getRecommentData, getGoodsUserStatus and getHistoryPrice then fetch more data off the main path
 * and post their results back to those same views and to the lists the adapters read (rateList,
 * recommentList, historList). The browse countdown keeps its remaining seconds in MainActivity.dur
 * across pauses and reports to the server through browseGoodsByID when it runs out. findviewbyid
 * has to run before any callback touches headView, footView or collectionBtn, and rushBuy calls it
 * again after a purchase to redraw the seckill state.
 */
package com.evsadex.lelestreet.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.application.LocationApplication;
import com.evsadex.lelestreet.bean.BrowedInfo;
import com.evsadex.lelestreet.bean.CollectionInfo;
import com.evsadex.lelestreet.bean.GetGoodsUserStatus;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.LoginCallBack;
import com.evsadex.lelestreet.bean.Shop_Goods_Detail;
import com.evsadex.lelestreet.bean.Shop_Goods_Detail_Simple;
import com.evsadex.lelestreet.bean.TaoBaoH5;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.fragment.UserFragment;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.CalendarUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.LineChartUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.TimeUtil;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.ArrowTextView;
import com.evsadex.lelestreet.view.BoughtTipDialog;
import com.evsadex.lelestreet.view.CustomGridView;
import com.evsadex.lelestreet.view.GotDialog;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.view.RefreshAndLoadMoreView;
import com.evsadex.lelestreet.view.RoundnessProgressBar;
import com.evsadex.lelestreet.view.Tag;
import com.evsadex.lelestreet.view.TagListView;
import com.evsadex.lelestreet.wxapi.MyShareListener;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Implements View.OnClickListener, so every view registered with setOnClickListener(this) is
 * handled by the single switch in onClick, keyed by view id.
 */
public class GoodsDetailActivity extends SwipeBackActivity implements View.OnClickListener {


    /**
     * Description page in the footer; looked up and loaded only in updateUi, so it stays null
     * until the external detail response has arrived.
     */
    WebView webView;
    /**
     * Image carousel in the list header; its image list and loader are set only in updateUi.
     */
    private Banner banner;
    private MyPagerAdapter imageAdapter;
    /**
     * Price history chart in the header; findviewbyid hides it and getHistoryPrice shows it only
     * when the server returns at least one point, so seckill items, which skip that request, never
     * show it.
     */
    private LineChart historyPriceLineChart;
    /**
     * Shows the coin count from a finished browse task; browseGoodsByID fills it just before the
     * coin badge animation starts.
     */
    private TextView jinbinum;

    /**
     * Registered in onCreate for connectivity changes and unregistered in onDestroy; each
     * broadcast only writes a log line and changes no other state.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Being an inner class, this calls getSystemService on the enclosing activity rather
            // than on the context handed to onReceive.
            ConnectivityManager connectionManager = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
            // Any available active network counts as connected here, whatever its type.
            if (networkInfo != null && networkInfo.isAvailable()) {
                Logger.i("===============wifi connected=================");
            } else {
                Logger.i("===============wifi disconnected=================");
            }
        }
    }

    /**
     * Holds this activity so anonymous callbacks, adapters and timer tasks can pass it as a
     * Context without qualifying GoodsDetailActivity.this.
     */
    private Activity activity;
    private ListView mLoadMoreListView;
    /**
     * Bottom bar for normal items; findviewbyid hides it for seckill items, which show
     * mSecKillBuyBtn in its place.
     */
    private View mButtomInfo;
    private View historyinfo;
    private ArrowTextView tipLogin;
    /**
     * Container of the browse-task progress ring; made visible when a countdown starts and hidden
     * again when browseGoodsByID reports back or fails.
     */
    private View jishi_rl;
    private View jinbi;
    /**
     * Coin reward badge animated by browseGoodsByID; onResume also uses its non-null value as a
     * sign that findviewbyid has already looked the views up.
     */
    private View jiajinbi;
    /**
     * Circular progress for the browse task; setanimation moves it towards 100 while the remaining
     * seconds run down.
     */
    private RoundnessProgressBar jishi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.goodsdetail_activity);
        View head_xian = findViewById(R.id.head_xian);
        Utils.makeStatusBarTransparent(this, true, head_xian);

        // Analytics event sent on each entry, carrying the stored nickname and the CHANNEL
        // meta-data value.
        HashMap<String, Object> mobmap = new HashMap<>();
        mobmap.put("title", "GoodsDetailActivity");
        mobmap.put("type", "进入商品详情页面");
        mobmap.put("name", SPUtils.getString(this, "nickeName"));
        mobmap.put("channel", Utils.getAppMetaData(this, "CHANNEL"));
        MobclickAgent.onEventObject(this, "GoodsDetailActivity", mobmap);

        mLoadMoreListView = findViewById(R.id.load_more_list);
        mRefreshAndLoadMoreView = findViewById(R.id.refresh_all);
        // Pull-to-refresh is switched off; the view only wraps the list that holds the header, the
        // comments and the footer.
        mRefreshAndLoadMoreView.setEnabled(false);
        // A secSkillMenuBean extra marks a seckill entry; its absence means a normal entry, and
        // every later branch on isSecKill or menuBean depends on this choice.
        menuBean = (responseModel.secSkillMenuBean) getIntent().getSerializableExtra("secSkillMenuBean");
        nexthour = getIntent().getIntExtra("nexthour", -1);
        mPosition = getIntent().getIntExtra("position", 0);
        if (menuBean != null) {
            isSecKill = true;
            // Seckill callers already pass the simplified detail type, so the extra is cast
            // directly.
            mShop_Goods_Detail = (Shop_Goods_Detail_Simple) getIntent().getSerializableExtra("detail");
        } else {
            Shop_Goods_Detail detail = (Shop_Goods_Detail) getIntent().getSerializableExtra("detail");
            Gson gson =new Gson();
            // Normal callers pass the full detail type; serializing it to JSON and reading it back
            // with Gson copies every field whose JSON name matches in the simplified type and
            // leaves the rest at their defaults.
            mShop_Goods_Detail = gson.fromJson(gson.toJson(detail), Shop_Goods_Detail_Simple.class);
        }
        // Only normal items are written to the browsing history; seckill entries leave it
        // untouched.
        if(!isSecKill){
            addHistory(mShop_Goods_Detail.getNum_iid()+"");
        }
        // findviewbyid must come first: it creates headView and footView, which the responses of
        // initData and getRecommentData fill in later.
        findviewbyid();
        initData();
        getRecommentData();
        //注册网络变化接收类
        intentFilter = new IntentFilter();
        // The receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired or unregisterReceiver will fail.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, intentFilter);
        // The browse task is only looked up when checkLoginState reports a logged-in user, that is
        // a non-zero result.
        if(UserFragment.checkLoginState(activity)!=0){
            getBrowseTaskByUser(mShop_Goods_Detail.getNum_iid());
        }
    }

    /**
     * 添加历史浏览记录
     * @param numiid
     */
    private void addHistory(String numiid) {
        // History is stored in preferences as comma-separated ids, newest first; an empty string
        // means no history yet, so the id becomes the whole value.
        String viewhistory = SPUtils.getString(this, "viewhistory");
        if (viewhistory.equals("")) {
            viewhistory = mShop_Goods_Detail.getNum_iid() + "";
        } else {
            // Removes the whole id whether it stands first, last, in the middle or alone, then puts
            // it in front. Example: "3,2,1" with id 2 becomes "3,1" and then "2,3,1"; "12,1" keeps 12.
            if((","+viewhistory+",").contains(","+numiid+",")){//去重
                viewhistory = (","+viewhistory+",").replace(","+numiid+",",",");
                viewhistory = viewhistory.substring(1,Math.max(1,viewhistory.length()-1));
            }
            // Prepends the current item's id, which is the same value the caller passes in numiid.
            viewhistory = mShop_Goods_Detail.getNum_iid() + "," + viewhistory;
            // Caps the list: once it reaches 50 ids the oldest (last) id is cut off. Example: 49
            // stored ids plus the new one make 50, and cutting after the last comma leaves 49, so
            // the stored list stays at 49 ids or fewer.
            if(viewhistory.split(",").length>=50){
                viewhistory = viewhistory.substring(0,viewhistory.lastIndexOf(","));
            }
        }
        SPUtils.put(this,"viewhistory",viewhistory);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the seckill countdown so its timer thread no longer posts text updates to the
        // views of a destroyed screen.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        unregisterReceiver(networkChangeReceiver);
    }

    /**
     * Binds the screen's fixed views to mShop_Goods_Detail and sets the seckill or normal layout;
     * rushBuy calls it again after a purchase, so each step here has to tolerate a second run.
     */
    private void findviewbyid() {
        //返回按钮
        ImageView iv_finish = findViewById(R.id.iv_finish);
        iv_finish.setOnClickListener(this);
        //查找
        View search = findViewById(R.id.ll_search);
        search.setOnClickListener(this);
        //分享
        View share = findViewById(R.id.share);
        share.setOnClickListener(this);
        // The buy label depends on a positive coupon amount, the same test the buy click and the
        // price block use.
        Button buybtn = findViewById(R.id.buybtn);
        buybtn.setOnClickListener(this);
        if (mShop_Goods_Detail.getCoupon_amount() != null && mShop_Goods_Detail.getCoupon_amount().intValue() > 0) {
            buybtn.setText("领券买");
        } else {
            buybtn.setText("去购买");
        }
        //查找加载下拉listview的头部,以及Foot
        // Built once: a second call, after a seckill purchase, keeps the header and footer it has.
        if (headView == null) {
            headView = View.inflate(activity, R.layout.goodsdetail_head, null);
            footView = View.inflate(activity, R.layout.goodsdetail_foot, null);
            banner = headView.findViewById(R.id.imgviewpager);
            historyPriceLineChart = headView.findViewById(R.id.priceCurves);
            historyPriceLineChart.setVisibility(View.GONE);
            recommentListView = footView.findViewById(R.id.goods_list);
            // Adapters are attached once, while headView is null; they read recommentList and
            // rateList, which the request callbacks refill before calling notifyDataSetChanged.
            recommentListView.setAdapter(recomment_adapter);
            mLoadMoreListView.addHeaderView(headView);
            mLoadMoreListView.addFooterView(footView);
            mLoadMoreListView.setAdapter(commentAdapter);
            // The scroll listener only logs state changes and does nothing on scroll.
            mLoadMoreListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    Logger.i("============滑动状态:" + scrollState);
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
        View history = findViewById(R.id.history);
        history.setOnClickListener(this);
        // collectionBtn must be assigned before getGoodsUserStatus, called at the end of this
        // method, can set its label.
        collectionBtn = findViewById(R.id.collectionbtn);
        collectionBtn.setOnClickListener(this);

        //初始化标题,优惠券,原价视图
        TextView price = headView.findViewById(R.id.price);
        LinearLayout couponinfo = headView.findViewById(R.id.couponinfo);
        TextView oldprice = headView.findViewById(R.id.oldprice);
        // Strike-through marks the crossed-out old price; each branch below sets the flags again
        // after changing the text.
        oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (mShop_Goods_Detail.getCoupon_amount() != null && mShop_Goods_Detail.getCoupon_amount().intValue() > 0) {
            couponinfo.setVisibility(View.VISIBLE);

            // Coupon price is the final price minus the coupon amount truncated to an int, rounded
            // half-up to two places. Example: 59.9 minus a 20 coupon gives 39.9, shown as 39.9; a
            // 20.5 coupon is read as 20, so its 0.5 is not subtracted.
            Double d = mShop_Goods_Detail.getZk_final_price() - mShop_Goods_Detail.getCoupon_amount().intValue();
            BigDecimal bg = new BigDecimal(d);
            price.setText("券后价:" + bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
            TextView coupon_amount = headView.findViewById(R.id.coupon_amount);
            TextView coupon_date = headView.findViewById(R.id.coupon_date);
            // The end time arrives either as a date text containing a dash or as epoch
            // milliseconds in text form; only the second kind is converted through TimeUtil.
            String date = mShop_Goods_Detail.getCoupon_end_time();
            if (!date.contains("-")) {
                date = TimeUtil.getDateTimeFromMillisecond(Long.parseLong(date));
            }
            // Seckill items show the coupon together with the repay amount and the purchase limit
            // in place of the coupon's expiry date.
            if(isSecKill){
                coupon_amount.setText("领"+mShop_Goods_Detail.getCoupon_amount()+"元优惠券,下单返"+mShop_Goods_Detail.getRepayPrice()+"元");
                coupon_date.setText("仅限"+mShop_Goods_Detail.getTotal()+"件");
            }else{
                coupon_amount.setText(mShop_Goods_Detail.getCoupon_amount() + "元优惠券");
                coupon_date.setText(date + "前有效");
            }

            TextView coupon_info = headView.findViewById(R.id.coupon_info);
            coupon_info.setText("(满" + mShop_Goods_Detail.getCoupon_start_fee() + "元减" + mShop_Goods_Detail.getCoupon_amount() + "元)");
            oldprice.setText(mShop_Goods_Detail.getZk_final_price() + "");
            oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            couponinfo.setOnClickListener(this);
        } else {
            couponinfo.setVisibility(View.GONE);
            price.setText("¥" + mShop_Goods_Detail.getZk_final_price());
            oldprice.setText(mShop_Goods_Detail.getReserve_price() + "");
            oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        TextView title = headView.findViewById(R.id.title);
        title.setText(mShop_Goods_Detail.getTitle());

        TextView historyprice = headView.findViewById(R.id.lowprice);
        historyprice.setText(mShop_Goods_Detail.getLow_price() + "元");

        TextView lowdate = headView.findViewById(R.id.lowdate);
        lowdate.setText("(" + mShop_Goods_Detail.getLow_time() + ")");

        //商家名称
        TextView shoptitle = footView.findViewById(R.id.shoptitle);
        shoptitle.setText(mShop_Goods_Detail.getShop_title());

        //显示佣金
        TextView maxrepay = headView.findViewById(R.id.maxrepay);
        // The maximum repay line is hidden when the value is null or zero.
        if (mShop_Goods_Detail.getHightRepayPrice() != null && mShop_Goods_Detail.getHightRepayPrice() != 0) {
            maxrepay.setText("最高返：" + mShop_Goods_Detail.getHightRepayPrice() + "元");
        } else {
            maxrepay.setVisibility(View.GONE);
        }

        TextView volume = headView.findViewById(R.id.volume);
        volume.setText("销量：" + mShop_Goods_Detail.getVolume());

        // The tag list is left empty here; updateUi adds comment keyword tags once the external
        // detail arrives.
        mTagListView = headView.findViewById(R.id.tagview);
        View params = headView.findViewById(R.id.params);
        params.setOnClickListener(this);
        View protection = headView.findViewById(R.id.protection);
        protection.setOnClickListener(this);

        mSecKillBuyBtn = findViewById(R.id.seckillbuy);
        mButtomInfo = findViewById(R.id.bottominfo);

        mSecKillBuyBtn.setOnClickListener(this);
        secpriceinfo = headView.findViewById(R.id.secpriceinfo);
        priceinfo = headView.findViewById(R.id.priceinfo);
        historyinfo = headView.findViewById(R.id.historyinfo);
        seckillrule = headView.findViewById(R.id.seckillrule);
        // Seckill layout: shows the seckill price and rule image, hides the normal price block and
        // history chart, and replaces the bottom bar with the seckill button.
        if (isSecKill) {
            mSecKillBuyBtn.setVisibility(View.VISIBLE);
            mButtomInfo.setVisibility(View.GONE);
            secpriceinfo.setVisibility(View.VISIBLE);
            priceinfo.setVisibility(View.GONE);
            historyinfo.setVisibility(View.GONE);
            TextView seckillprice = headView.findViewById(R.id.seckillprice);
            seckillprice.setText("¥" + mShop_Goods_Detail.getCurrPrice());
            TextView reserve_price = headView.findViewById(R.id.reserve_price);
            reserve_price.setText(mShop_Goods_Detail.getReserve_price() + "元");
            reserve_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The rule image address is the service base with its path segment removed, followed
            // by a fixed resource path.
            String headimgurl = "https://m.shop.example/Rebate".replace("/Rebate", "");
            headimgurl = headimgurl + "/appResource/seckilltip.png";
            ImageView seckillruleimg = headView.findViewById(R.id.seckillruleimg);
            Glide.with(activity).load(headimgurl).into(seckillruleimg);
            seckillrule.setVisibility(View.VISIBLE);
            TextView rule = headView.findViewById(R.id.rule);
            rule.setOnClickListener(this);
            TextView countdown = headView.findViewById(R.id.countdown);
            SimpleDateFormat format = new SimpleDateFormat("MM-dd-ss");
            // onDoing picks between a running sale, which gets a live countdown to the end time,
            // and one not started yet, which gets a fixed label and a check for an existing
            // calendar reminder.
            if (menuBean.onDoing) {
                // one countdown at a time; it is cancelled when the screen is destroyed
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                countdownTimer = new Timer();
                // The task runs on the Timer's own thread, so the text change is sent to the UI
                // thread with runOnUiThread.
                final TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    TextView countdown = headView.findViewById(R.id.countdown);
                                    Date curdate = new Date();
                                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = null;
                                    try {
                                        // The end time must match yyyy-MM-dd HH:mm:ss; if parsing
                                        // fails, date stays null, the next line throws, and the
                                        // outer catch swallows it, leaving the label as it was for
                                        // that tick.
                                        date = format.parse(mShop_Goods_Detail.getEndtime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    long totalsec = (date.getTime() - curdate.getTime()) / 1000;
                                    // Splits the seconds left into hours, minutes and seconds,
                                    // each padded by NumFormat. Example: 3725 s gives 3725/3600 =
                                    // 1, 3725/60%60 = 2 and 3725%60 = 5, shown as 01:02:05; hours
                                    // do not wrap, so 90000 s shows 25:00:00.
                                    String time = NumFormat(totalsec / 60 / 60) + ":" + NumFormat(totalsec / 60 % 60) + ":" + NumFormat(totalsec % 60);
                                    // When the end has passed the label switches to the ended
                                    // text; the timer keeps firing until onDestroy or the next
                                    // findviewbyid cancels it.
                                    if (totalsec > 0) {
                                        countdown.setText("距离结束:" + time);
                                    } else {
                                        countdown.setText("已结束");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                };
                // First tick after 1 ms so the countdown shows at once, then one tick every 1000
                // ms.
                countdownTimer.schedule(task, 1, 1000);
            } else {
                countdown.setText("即将开始");
                // Request code 12 leads to checkIsSetRemain, which sets the button label depending
                // on whether a reminder for this sale already exists in the calendar.
                fetchPermission(12);
            }
        } else {
            mButtomInfo.setVisibility(View.VISIBLE);
            mSecKillBuyBtn.setVisibility(View.GONE);
            secpriceinfo.setVisibility(View.GONE);
            priceinfo.setVisibility(View.VISIBLE);
            historyinfo.setVisibility(View.VISIBLE);
            seckillrule.setVisibility(View.GONE);
            // Only normal items ask for price history; the chart stays hidden until that response
            // has points.
            getHistoryPrice();
        }
        tipLogin = findViewById(R.id.tipLogin);
        jishi = findViewById(R.id.jishi);
        jinbi = findViewById(R.id.jinbi);

        jishi_rl = findViewById(R.id.jishi_rl);
        jinbinum = findViewById(R.id.jinbinum);
        jiajinbi = findViewById(R.id.jiajinbi);

        RotateAnimation rotateAnimation = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(0);
        // A zero-length rotation with setFillAfter(true) leaves the progress ring turned by -90
        // degrees from the moment it is first drawn.
        rotateAnimation.setFillAfter(true);
        jishi.startAnimation(rotateAnimation);// 计时进度条初始逆时针旋转90°
        // Asks for the favourite state last, after collectionBtn has been looked up above.
        getGoodsUserStatus();
    }

    /**
     * The single browse countdown animation, shared by setanimation, onResume and onPause; onPause
     * cancels it and setanimation creates a new one only when none is running.
     */
    ValueAnimator animator;

    private void setanimation(RoundnessProgressBar view, int mprogressbar) {

        // Starting only when no animator runs keeps onCreate's request and onResume from stacking
        // two countdowns on the same bar.
        if (animator == null || !animator.isRunning()) {
            // The bar starts at the share of the total time already spent. Example: totaldur 30 s
            // and dur 12 s left give (30 - 12) / 30 * 100 = 60, so the bar runs from 60 to 100
            // over 12,000 ms. If totaldur is 0 the ratio is NaN and the int cast gives 0.
            double v = ((MainActivity.totaldur - dur) / MainActivity.totaldur) * 100;
            // Animates from the already-spent share up to mprogressbar over the dur seconds still
            // left, converted to milliseconds.
            animator = ValueAnimator.ofInt((int) v, mprogressbar).setDuration((long) (dur * 1000));
            Logger.i("倒计时 初始化时间: ", dur + "  " + v);
            //设置动画属性的更新回调
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Remaining seconds come from whole seconds played, since
                    // getCurrentPlayTime()/1000 is long division. Example: dur 12 and 4500 ms
                    // played give 12 - 4 = 8.0; at 12000 ms it reaches 0.0.
                    tempDur = dur - animation.getCurrentPlayTime() / 1000;
                    Logger.i("倒计时 剩余时间: ", tempDur);
                    view.setProgress((int) animation.getAnimatedValue());
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // ValueAnimator.cancel, used in onPause, also fires onAnimationEnd, so this
                    // threshold separates a countdown that really ran out (tempDur near 0) from
                    // one stopped early, which must not be reported.
                    if (tempDur < 0.2) {
                        Logger.i("倒计时 结束: ", tempDur);
                        browseGoodsByID(mShop_Goods_Detail.getNum_iid());
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        }
    }

    // 补位，保证数据显示完整
    public String NumFormat(long i) {
        // Pads a one-character value with a leading zero: 5 gives 05, 12 stays 12; a negative
        // one-digit value such as -5 already has two characters and is left as it is.
        if (String.valueOf(i).length() < 2) {
            return "0" + i;
        } else {
            return String.valueOf(i);
        }
    }

    /**
     * 查询历史价格曲线
     */
    private void getHistoryPrice() {
        // Request body shape used by every call here: the parameters go in obj, next to clientType
        // and the stored token, and the whole map is serialized to JSON.
        String url = "https://m.shop.example/Rebate/Servers!LoadHistoryPrice.action";
        Map<String, Object> map = new HashMap<>();
        Map<String, String> obj = new HashMap<>();
        obj.put("num_iid", mShop_Goods_Detail.getNum_iid() + "");
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        // Network failures are ignored, so the chart simply stays hidden.
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(final int code, final String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson = new Gson();
                // A non-zero code carries a message as the body; it is shown as a toast with its
                // quotes removed.
                if (code == 0) {
                    final responseModel.historyObj data = gson.fromJson(res, responseModel.historyObj.class);
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                // An empty list leaves the chart hidden; only a list with entries
                                // makes it visible.
                                if(data.list.size()>0){
                                    historyPriceLineChart.setVisibility(View.VISIBLE);
                                    String lastdate = data.updatetime;
                                    List<responseModel.historyBean> historylist = data.list;
                                    // Reversing makes the list chronological for the code below,
                                    // which treats the last element as the latest point and
                                    // compares it with updatetime.
                                    Collections.reverse(historylist);
                                    // If the server's update date differs from the latest point, a
                                    // copy of that point dated updatetime is appended, so the
                                    // curve reaches the update day at the last known price.
                                    if(lastdate!=null){//与数据的最后一天比较
                                        if(!lastdate.equals(historylist.get(historylist.size()-1).addtime)){
                                            responseModel.historyBean last = historylist.get(historylist.size()-1);
                                            responseModel resp = new responseModel();
                                            responseModel.historyBean newre = resp.new historyBean();
                                            newre.addtime = lastdate;
                                            newre.zk_final_price = last.zk_final_price;
                                            newre.coupon_amount = last.coupon_amount;
                                            newre.coupon_info = last.coupon_info;
                                            newre.coupon_start_fee = last.coupon_start_fee;
                                            newre.num_iid = last.num_iid;
                                            historylist.add(newre);
                                        }
                                    }
                                    // Fills gaps between neighbouring points: after entry i it
                                    // adds as many copies of entry i as TimeUtil.differentDays
                                    // reports for the pair, dated one, two and more days after it,
                                    // so the price holds flat until the next real change.
                                    List<responseModel.historyBean> newList = new ArrayList<>();
                                    for(int i =0;i<historylist.size();i++){
                                        newList.add(historylist.get(i));
                                        if(i<historylist.size()-1){//与下一项的日期比较
                                            try {
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                                Date date1 = simpleDateFormat.parse(historylist.get(i).addtime);
                                                Date date2 = simpleDateFormat.parse(historylist.get(i+1).addtime);
                                                int days = TimeUtil.differentDays(date1,date2);
                                                for(int j=0;j<days;j++){
                                                    Calendar calendar = new GregorianCalendar();
                                                    calendar.setTime(date1);
                                                    calendar.add(Calendar.DATE, j+1);//日期往后推 j+1 天
                                                    responseModel.historyBean last = historylist.get(i);
                                                    responseModel resp = new responseModel();
                                                    responseModel.historyBean newre = resp.new historyBean();
                                                    SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
                                                    String dateString=formatter.format(calendar.getTime());
                                                    newre.addtime = dateString;
                                                    newre.zk_final_price = last.zk_final_price;
                                                    newre.coupon_amount = last.coupon_amount;
                                                    newre.coupon_info = last.coupon_info;
                                                    newre.coupon_start_fee = last.coupon_start_fee;
                                                    newre.num_iid = last.num_iid;
                                                    newList.add(newre);
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // The chart is set up through LineChartUtils and then receives
                                    // the filled list as one series labelled with the history
                                    // title and a translucent red colour.
                                    LineChartUtils lineChartUtils = new LineChartUtils();
                                    lineChartUtils.initChart(activity,historyPriceLineChart);
                                    historyPriceLineChart.setData(lineChartUtils.showLineChart(newList, "历史价格", Color.argb(100, 255, 0, 0)));
                                }
                            } else {
                                SPUtils.responseCode(activity, code);
                            }
                        }
                    });
                } else {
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

    //推荐商品
    private void getRecommentData() {
        // Asks for six recommended items from the first page of the current item's category.
        String url = "https://m.shop.example/Rebate/Servers!GetDataByRecommend.action";
        Map<String, Object> map = new HashMap<>();
        Map<String, String> obj = new HashMap<>();
        obj.put("category_id", mShop_Goods_Detail.getCategory_id() + "");
        obj.put("page", "1");
        obj.put("pageSize", "6");
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(final int code, final String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson = new Gson();
                if (code == 0) {
                    final responseModel.goodsListObj data = gson.fromJson(res, responseModel.goodsListObj.class);
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                // The list is emptied and refilled in place because
                                // recomment_adapter reads this same list object.
                                recommentList.clear();
                                recommentList.addAll(data.list);
                                recomment_adapter.notifyDataSetChanged();
                            } else {
                                SPUtils.responseCode(activity, code);
                            }
                        }
                    });
                } else {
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

    /**
     * 判断用户是否浏览过,将结果给主界面赋值
     * @param num_iid
     */
    private void getBrowseTaskByUser(Long num_iid) {
        // A positive MainActivity.dur is time left over from an earlier, interrupted browse
        // countdown; it is resumed without asking the server again.
        if(MainActivity.dur>0){
            dur = MainActivity.dur;
            jishi_rl.setVisibility(View.VISIBLE);
            jishi.setMax(100);
            setanimation(jishi, 100);
        }else{
            // ReadGoodsID holds entries made of an id followed by the current date text, added by
            // browseGoodsByID, so an item already reported today is not asked for again.
            String str = SPUtils.getString(activity, "ReadGoodsID");
            if(!str.contains(num_iid.toString()+ TimeUtil.getDateCurn())){
                String url = "https://m.shop.example/Rebate/Users!GetBrowseTaskByUser.action";
                Map<String, Object> map = new HashMap<>();
                Map<String, Object> obj = new HashMap<>();
                obj.put("num_iid", num_iid);
                map.put("obj", obj);
                map.put("clientType", "android");
                map.put("token", SPUtils.getString(activity, "token"));
                String json = SerializeUtils.object2Json(map);
                HttpUtils.inithttp_data(url, json, new HttpCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(final int code, final String res) throws IOException {
                        Logger.i("结果:GetBrowseTaskByUser" + res);
                        Gson gson = new Gson();
                        // The body of a successful response is read as a number of seconds; only a
                        // positive value starts a countdown, and other responses leave the ring
                        // hidden.
                        if (code == 0&&Double.parseDouble(res)>0) {
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The server value becomes both the total, used by
                                    // setanimation for the starting share, and the remaining time.
                                    // Example: 30 gives totaldur 30 and dur 30, so the bar starts
                                    // at 0.
                                    MainActivity.totaldur = Double.parseDouble(res);
                                    dur = Double.parseDouble(res);
                                    jishi_rl.setVisibility(View.VISIBLE);
                                    jishi.setMax(100);
                                    setanimation(jishi, 100);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * 通知服务器浏览成功
     * @param num_iid
     */
    private void browseGoodsByID(Long num_iid) {
        // Called when the browse countdown runs out; tells the server the item was viewed long
        // enough and shows the reward it returns.
        String url = "https://m.shop.example/Rebate/Servers!browseGoodsByID.action";
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> obj = new HashMap<>();
        obj.put("num_iid", num_iid);
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the leftover time is cleared and the ring and badge hidden,
                // so onResume will not restart the countdown.
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.dur = 0.0;
                        jiajinbi.setVisibility(View.GONE);
                        jishi_rl.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(final int code, final String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson = new Gson();
                if (code == 0) {
                    final BrowedInfo.ObjBean data = gson.fromJson(res, BrowedInfo.ObjBean.class);
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // Records id plus today's date so getBrowseTaskByUser skips this item
                            // for the rest of the day.
                            SPUtils.put(activity,"ReadGoodsID",SPUtils.getString(activity, "ReadGoodsID")+","+String.valueOf(num_iid)+ TimeUtil.getDateCurn());

                            // Clearing the shared leftover time stops onResume from restarting a
                            // countdown that has already been reported.
                            MainActivity.dur = 0.0;
                            // A task message means coins were granted; without one the views are
                            // hidden and the code goes to SPUtils.responseCode.
                            if (data.getTaskMsg() != null) {
                                jinbinum.setText("  +" + data.getTaskMsg().getCoin());
                                jiajinbi.setVisibility(View.VISIBLE);

                                // The badge fades in over 500 ms while it rises 28 dp and grows to
                                // 1.2 times its size over 1000 ms; setFillAfter keeps the final
                                // scale.
                                AnimationSet animationSet = new AnimationSet(true);
                                animationSet.setDuration(1000);
                                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                                alphaAnimation.setDuration(500);
                                animationSet.addAnimation(alphaAnimation);

                                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -Utils.dpToPx(28, getResources()));
                                translateAnimation.setDuration(1000);
                                animationSet.addAnimation(translateAnimation);

                                ScaleAnimation animation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                animation.setDuration(1000);
                                animation.setFillAfter(true);
                                animation.setRepeatCount(0);
                                animationSet.addAnimation(animation);
                                jiajinbi.startAnimation(animationSet);
                                //设置动画的监听；
                                animationSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    // When the rise ends both the badge and the ring are hidden,
                                    // ending the browse task display for this screen.
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        jiajinbi.setVisibility(View.GONE);
                                        jishi_rl.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });

                            } else {
                                MainActivity.dur = 0.0;
                                jiajinbi.setVisibility(View.GONE);
                                jishi_rl.setVisibility(View.GONE);
                                SPUtils.responseCode(activity, code);
                            }
                        }
                    });
                } else {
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
    /**
     * Protection and delivery sections parsed in updateUi; mConsumerProtection stays null until
     * then, and the protection click checks for that.
     */
    TaoBaoH5.ConsumerProtection mConsumerProtection;
    TaoBaoH5.Delivery mDelivery;
    /**
     * Fills the carousel, the description page, the shop block, comment keyword tags, delivery and
     * protection from the external detail; runs on the UI thread after initData posts it.
     */
    private void updateUi(TaoBaoH5 detail) {
        // Protocol-relative image addresses get an https: prefix, so one starting with // becomes
        // a full https address.
        for (String imageurl : detail.data.item.images) {
            if (!imageurl.contains("https:")) {
                imageurl = "https:" + imageurl;
            }
            imageList.add(imageurl);
        }
        // Images and loader are handed to the banner before start; the 3000 ms delay is set on the
        // already started banner.
        banner.setImages(imageList);
        banner.setImageLoader(new MyLoader());        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6).start();
        banner.setDelayTime(3000);

        // JavaScript and wide viewport are enabled so the description page fits the screen width.
        webView = footView.findViewById(R.id.detailsweb);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);//自适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setClickable(false);
        webView.loadUrl("https:" + detail.data.item.tmallDescUrl);

        // rateList was replaced just before this method ran, so the comment list is refreshed
        // here.
        commentAdapter.notifyDataSetChanged();
        TextView shopfans = footView.findViewById(R.id.shopfans);
        TextView commentnum = headView.findViewById(R.id.commentnum);

        if(detail.data.rate!=null){
            commentnum.setText("商品评价("+detail.data.rate.totalCount+")");
        }else{
            commentnum.setText("商品评价(0)");
        }

        shopfans.setText("粉丝数：" + detail.data.seller.fans);
        TextView shoptype = footView.findViewById(R.id.shoptype);
        // A non-zero user type is shown with one shop label and zero or null with the other;
        // HistoryAdapter uses the same zero test for its icons.
        if (mShop_Goods_Detail.getUser_type() != null && mShop_Goods_Detail.getUser_type() != 0) {
            shoptype.setText("天猫");
        } else {
            shoptype.setText("淘宝");
        }

        TaoBaoH5.Seller seller = detail.data.seller;
        TextView shopdec = footView.findViewById(R.id.shopdec);
        // Reads exactly the first three seller evaluation entries, each shown as title, score and
        // level text; fewer than three would throw here.
        shopdec.setText(seller.evaluates.get(0).title + ":" + seller.evaluates.get(0).score + " " + seller.evaluates.get(0).levelText);
        TextView shopser = footView.findViewById(R.id.shopser);
        shopser.setText(seller.evaluates.get(1).title + ":" + seller.evaluates.get(1).score + " " + seller.evaluates.get(1).levelText);
        TextView shoplog = footView.findViewById(R.id.shoplog);
        shoplog.setText(seller.evaluates.get(2).title + ":" + seller.evaluates.get(2).score + " " + seller.evaluates.get(2).levelText);

        ImageView shopicon = footView.findViewById(R.id.shopicon);
        RequestOptions options = RequestOptions
                .bitmapTransform(new RoundedCorners(8))
                .error(R.drawable.load_default);
        try {
            Glide.with(activity)
                    .load("https:" + seller.shopIcon)
                    .into(shopicon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //评论关键字
        TextView view = headView.findViewById(R.id.paramvalue);
        // With rating data each keyword becomes one tag such as word(count); without it a single
        // placeholder tag is shown. mTags only grows, so tags from earlier calls stay in the list.
        if(detail.data.rate!=null){
            List<TaoBaoH5.Keywords> list = detail.data.rate.keywords;
            if(list!=null){
                for (int i = 0; i < list.size(); i++) {
                    Tag tag = new Tag();
                    tag.setId(i);
                    tag.setShowDel(false);
                    tag.setTitle(list.get(i).word + "(" + list.get(i).count+")");
                    mTags.add(tag);
                }
            }
            mTagListView.addTags(mTags);
        }else{
            Tag tag = new Tag();
            tag.setId(0);
            tag.setShowDel(false);
            tag.setTitle("暂无评价");
            mTags.add(tag);
            mTagListView.addTags(mTags);
        }


        //商品参数
        String params = detail.data.apiStack.get(0).value;
        JSONObject jsonObject = JSON.parseObject(params);
        mConsumerProtection = SerializeUtils.json2Object(jsonObject.getString("consumerProtection"), TaoBaoH5.ConsumerProtection.class);
        mDelivery = SerializeUtils.json2Object(jsonObject.getString("delivery"), TaoBaoH5.Delivery.class);
        TextView position = headView.findViewById(R.id.position);
        position.setText(mDelivery.from);
        TextView postage = headView.findViewById(R.id.postage);
        postage.setText(mDelivery.postage);
        Logger.i(jsonObject.toString());
        TextView param = headView.findViewById(R.id.paramvalue);
        param.setText(detail.data.propsCut);
        TextView protection1 = headView.findViewById(R.id.protection1);
        // The first protection item is always shown; a second one fills the second slot, otherwise
        // the second slot's view is hidden.
        protection1.setText(mConsumerProtection.items.get(0).title);
        if(mConsumerProtection.items.size()>1){
            TextView protection2 = headView.findViewById(R.id.protection2);
            protection2.setText(mConsumerProtection.items.get(1).title);
        }else{
            View tip2 = headView.findViewById(R.id.tip2);
            tip2.setVisibility(View.GONE);
        }
    }

    /**
     * 获取h5数据
     */
    private void initData() {
        // The GET runs on a plain thread because it blocks; the UI is updated only inside the
        // posted Runnable.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://acs.m.taobao.com/h5/mtop.taobao.detail.getdetail/6.0/?data={%22itemNumId%22%3A%22" + mShop_Goods_Detail.getNum_iid() + "%22}";
                String result = HttpUtils.sendGet2(url);
                // A response counts as successful only if it contains the success marker text; any
                // other response is logged nowhere and leaves the screen with the Intent's data.
                if (result.contains("调用成功")) {
                    final TaoBaoH5 detail = SerializeUtils.json2Object(result, TaoBaoH5.class);
                    if(detail!=null&&!detail.equals("")){
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                // rateList is replaced only when rating data exists, so an item
                                // without ratings keeps the empty list the comment adapter already
                                // shows.
                                if(detail.data.rate!=null&&detail.data.rate.rateList!=null){
                                    rateList = detail.data.rate.rateList;
                                }
                                groupProps = detail.data.props.groupProps;
                                updateUi(detail);
                            }
                        });
                    }
                    Logger.i(result);
                }
            }
        });
        thread.start();
    }

    @Override
    public void finish() {
        // Every path through finish hands back the possibly changed detail and the caller's list
        // position, with result code 1, so the opener can update the matching row.
        Intent intent = new Intent();
        intent.putExtra("detail", mShop_Goods_Detail);
        intent.putExtra("position", mPosition);
        setResult(1, intent);
        super.finish();
    }


    @Override
    public void onClick(View v) {
        // Dispatches every click registered with this; the ids must match the views given this
        // listener in findviewbyid.
        switch (v.getId()) {
            case R.id.iv_finish://结束当前界面
                finish();
                break;
            case R.id.ll_search://查找界面
                if (Utils.isContinuity()) {
                    startActivity(new Intent(activity, Search_Activity.class));
                }
                break;
            case R.id.couponinfo:
                //领取优惠券
                String url = mShop_Goods_Detail.getCoupon_share_url();
                if (mShop_Goods_Detail.getCoupon_amount() != null && mShop_Goods_Detail.getCoupon_amount().intValue() > 0) {
                    url = mShop_Goods_Detail.getCoupon_share_url();
                }
                // A scheme prefix is added and the address is opened only when the package checked
                // by Utils.isPkgInstalled exists; otherwise a toast asks for it to be installed.
                url = "taobao:" + url;
                if (Utils.isPkgInstalled(activity, "com.taobao.taobao")) {
                    Utils.gotoShop(activity, url);
                } else {
                    MyToast.showToast(activity, "请下载安装淘宝！");
                }
                break;

            case R.id.buybtn:
                //购买
                url = mShop_Goods_Detail.getUrl();
                if (mShop_Goods_Detail.getCoupon_amount() != null && mShop_Goods_Detail.getCoupon_amount().intValue() > 0) {
                    url = mShop_Goods_Detail.getCoupon_share_url();
                }
                url = "taobao:" + url;
                if (Utils.isPkgInstalled(activity, "com.taobao.taobao")) {
                    Utils.gotoShop(activity, url);
                } else {
                    MyToast.showToast(activity, "请下载安装淘宝！");
                }
                break;
            case R.id.params:
                if (Utils.isContinuity()) {
                    showParamsView();
                }
                break;
            case R.id.seckillbuy:
                // Without a login, the login flow runs first and its success callback repeats the
                // seckill decision; the return stops the decision below from running at once as
                // well.
                if(UserFragment.checkLoginState(activity)==0){
                    UserFragment.getLogin(new LoginCallBack() {
                        @Override
                        public void onFailure() {
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    MyToast.showToast(activity,"登录失败！");
                                }
                            });
                        }

                        @Override
                        public void onSuccess(String token) {
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (menuBean.onDoing) {
                                        if (mShop_Goods_Detail.isIsbuy()) {
                                            showPopUp();
                                        } else {
                                            rushBuy();
                                        }
                                    } else {
                                        if (isremain) {
                                            MyToast.showToast(activity, "已经预约抢购");
                                        } else {
                                            fetchPermission(11);
                                        }
                                    }
                                }
                            });
                        }
                    },activity);
                    return;
                }
                // Seckill decision: a running sale already bought shows the bought dialog, a
                // running sale not bought calls rushBuy, and a sale not started adds a calendar
                // reminder unless one already exists.
                if (menuBean.onDoing) {
                    if (mShop_Goods_Detail.isIsbuy()) {
                        showPopUp();
                    } else {
                        rushBuy();
                    }
                } else {
                    if (isremain) {
                        MyToast.showToast(activity, "已经预约抢购");
                    } else {
                        fetchPermission(11);
                    }
                }
                break;
            case R.id.history:
                showHistoryListView();
                break;
            case R.id.share:
                Platform.ShareParams params = new Platform.ShareParams();
                // Picture addresses without http get an https: prefix before sharing.
                if (!mShop_Goods_Detail.getPict_url().contains("http")) {
                    params.setImageUrl("https:" + mShop_Goods_Detail.getPict_url());
                } else {
                    params.setImageUrl(mShop_Goods_Detail.getPict_url());
                }
                params.setTitle(mShop_Goods_Detail.getTitle());//标题
                params.setText(mShop_Goods_Detail.getTitle());//内容
                params.setShareType(Platform.SHARE_WEBPAGE);
                params.setUrl(mShop_Goods_Detail.getUrl());
                // Shares a web page with the item's title, picture and address through the
                // platform kept on LocationApplication; MyShareListener receives the result.
                LocationApplication.wx_platform.setPlatformActionListener(new MyShareListener());
                LocationApplication.wx_platform.share(params);
                break;
            case R.id.collectionbtn:
                // Favouriting needs a login; on success the toggle is sent, and the return keeps
                // it from being sent twice.
                if(UserFragment.checkLoginState(activity)==0){
                    UserFragment.getLogin(new LoginCallBack() {
                        @Override
                        public void onFailure() {
                            MyToast.showToast(activity,"登录失败");
                        }

                        @Override
                        public void onSuccess(String token) {
                            sendCollection();
                        }
                    },activity);
                    return;
                }
                sendCollection();
                break;
            case R.id.rule:
                    // Opens RuleActivity with a title and a relative page path for the rebate
                    // rules.
                    Intent intent = new Intent(activity, RuleActivity.class);
                    intent.putExtra("title", "反利规则");
                    intent.putExtra("url", "about/fanliguize.html");
                    activity.startActivity(intent);
                break;
            case R.id.protection:
                // the protection items come with the shop's detail; before it there is nothing to show
                if (Utils.isContinuity() && mConsumerProtection != null) {
                    showProtectionView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside, then after 3000 ms opens the buy
     * address in the shop app and dismisses the dialog either way.
     */
    private void showGotDialog() {
        final GotDialog gotDialog = new GotDialog(activity);
        gotDialog.setCanceledOnTouchOutside(false);
        gotDialog.show();
        Timer timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        //领券购买
                        String url = mShop_Goods_Detail.getUrl();
                        if (mShop_Goods_Detail.getCoupon_amount() != null && mShop_Goods_Detail.getCoupon_amount().intValue() > 0) {
                            url = mShop_Goods_Detail.getCoupon_share_url();
                        }
                        url = "taobao:" + url;
                        if (Utils.isPkgInstalled(activity, "com.taobao.taobao")) {
                            Utils.gotoShop(activity, url);
                            gotDialog.dismiss();
                        } else {
                            MyToast.showToast(activity, "请下载安装淘宝！");
                            gotDialog.dismiss();
                        }
                    }
                });
            }
        };
        // One-shot Timer; its task runs on the timer thread and reaches the views only through
        // h.post.
        timer.schedule(task, 3000);
    }

    /**
     * Dialog for an item already bought: close dismisses it, submit opens UploadOrderActivity, and
     * pay opens the buy address the same way the buy button does.
     */
    private void showPopUp() {
        final BoughtTipDialog boughtTipDialog = new BoughtTipDialog(activity);
        boughtTipDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.closebtn:
                        boughtTipDialog.dismiss();
                        break;
                    case R.id.submitbtn:
                        Intent intent = new Intent(activity, UploadOrderActivity.class);
                        activity.startActivity(intent);
                        break;
                    case R.id.paybtn:
                        String url = mShop_Goods_Detail.getUrl();
                        if (mShop_Goods_Detail.getCoupon_amount() != null && mShop_Goods_Detail.getCoupon_amount().intValue() > 0) {
                            url = mShop_Goods_Detail.getCoupon_share_url();
                        }
                        url = "taobao:" + url;
                        if (Utils.isPkgInstalled(activity, "com.taobao.taobao")) {
                            Utils.gotoShop(activity, url);
                        } else {
                            MyToast.showToast(activity, "请下载安装淘宝！");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        boughtTipDialog.setCanceledOnTouchOutside(false);
        boughtTipDialog.show();
    }

    /**
     * 抢购
     */
    private void rushBuy() {
        // Tries to buy a seckill item for the sale hour in menuBean; the server's result code
        // selects among four outcomes.
        Map<String, Object> map = new HashMap<>();
        Map<String, String> obj = new HashMap<>();
        String url = "https://m.shop.example/Rebate/Servers!rushBuy.action";
        obj.put("hour", menuBean.hour + "");
        obj.put("num_iid", mShop_Goods_Detail.getNum_iid() + "");
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(final int code, final String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson = new Gson();
                if (code == 0) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // On success the body, quotes removed, is the remaining stock; the
                            // item is marked bought so the next seckill click shows the bought
                            // dialog rather than buying again.
                            mShop_Goods_Detail.setRemain(Integer.parseInt(res.replace("\"", "")));
                            mShop_Goods_Detail.setIsbuy(true);
                            showGotDialog();
                            // Rerunning findviewbyid redraws the header for the new state; the
                            // header and footer are kept and the countdown timer is replaced.
                            findviewbyid();
                        }
                    });
                } else if (code == 71) {
                    // Code 71 shows the bought dialog in place of an error toast.
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            showPopUp();
                        }
                    });
                } else if (code == 4) {
                    // Code 4 runs a login flow and calls rushBuy again once it succeeds; a failed
                    // login shows a toast.
                    UserFragment.loginByTaobao(new LoginCallBack() {
                        @Override
                        public void onFailure() {
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    MyToast.showToast(activity, "登陆失败！");
                                }
                            });
                        }

                        @Override
                        public void onSuccess(String token) {
                            rushBuy();
                        }
                    }, activity);
                } else {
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

    /**
     * 收藏
     */
    private void sendCollection() {
        String url;
        // iscollection, set by getGoodsUserStatus or by the previous toggle, picks the remove or
        // add endpoint, and each choice sends its own analytics event.
        if (iscollection) {
            url = "https://m.shop.example/Rebate/Users!DelCollection.action";
            HashMap<String, Object> mobmap = new HashMap<>();
            mobmap.put("title", "GoodsDetailActivity");
            mobmap.put("type", "调用删除收藏商品接口");
            mobmap.put("name", SPUtils.getString(this, "nickeName"));
            mobmap.put("channel", Utils.getAppMetaData(this, "CHANNEL"));
            MobclickAgent.onEventObject(this, "GoodsDetailActivity", mobmap);
        } else {
            url = "https://m.shop.example/Rebate/Users!Collection.action";
            HashMap<String, Object> mobmap = new HashMap<>();
            mobmap.put("title", "GoodsDetailActivity");
            mobmap.put("type", "调用收藏商品接口");
            mobmap.put("name", SPUtils.getString(this, "nickeName"));
            mobmap.put("channel", Utils.getAppMetaData(this, "CHANNEL"));
            MobclickAgent.onEventObject(this, "GoodsDetailActivity", mobmap);
        }
        // This body carries num_iid, the user type as datatype, and the token, without clientType.
        Map<String, Object> map = new HashMap<>();
        Map<String, String> obj = new HashMap<>();
        obj.put("num_iid", "" + mShop_Goods_Detail.getNum_iid());
        obj.put("datatype", "" + mShop_Goods_Detail.getUser_type());
        map.put("obj", obj);
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyToast.showToast(activity, "操作失败");
            }

            @Override
            public void onResponse(final int code, final String res) throws IOException {
                Logger.i("结果:" + res);
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            Gson gson = new Gson();
                            CollectionInfo.ObjBean data = gson.fromJson(res, CollectionInfo.ObjBean.class);
                            // Only a zero code flips iscollection and the button text, so the
                            // local state follows what the server accepted.
                            if (iscollection) {
                                iscollection = false;
                                MyToast.showToast(activity,"成功取消收藏");
                                collectionBtn.setText("加入收藏");
                            } else {
                                iscollection = true;

                                collectionBtn.setText("取消收藏");

                                // After adding, a non-empty task description from the server is
                                // shown in place of the default success toast.
                                if(!Utils.isEmpty(data.getTaskMsg().getDescribe())){
                                    MyToast.showToast(activity, data.getTaskMsg().getDescribe());
                                }else{
                                    MyToast.showToast(activity, "收藏成功");
                                }
                            }
                        } else {
                            SPUtils.responseCode(activity, code);
                        }
                    }
                });
            }
        });
    }

    /**
     * Bottom sheet listing every protection item as a title and description row; only reached once
     * updateUi has set mConsumerProtection.
     */
    private void showProtectionView() {
        final Dialog mParamsDialog = new Dialog(GoodsDetailActivity.this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.goods_consumerprotection_view, null);
        LinearLayout params = root.findViewById(R.id.params);
        for (TaoBaoH5.ConsumerProtectionItem item : mConsumerProtection.items) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.goods_consumerprotection_item, null);
            TextView title = view.findViewById(R.id.title);
            title.setText(item.title);
            TextView value = view.findViewById(R.id.value);
            value.setText(item.desc);
            params.addView(view);
        }
        params.invalidate();
        View confirmbtn = root.findViewById(R.id.confirmbtn);
        confirmbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParamsDialog.cancel();
            }
        });
        mParamsDialog.setContentView(root);
        Window dialogWindow = mParamsDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; //设置x坐标
        lp.y = 0; //设置y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) measures with unspecified width and height, so the window gets the
        // content's natural height and the full screen width.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f; //设置透明度
        dialogWindow.setAttributes(lp);
        mParamsDialog.show();
    }

    /**
     * 商品参数
     */
    private void showParamsView() {
        // Bottom sheet listing item parameters from groupProps; a placeholder row is shown when no
        // parameters were parsed.
        final Dialog mParamsDialog = new Dialog(GoodsDetailActivity.this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.goods_params_view, null);
        LinearLayout params = root.findViewById(R.id.params);
        //动态添加商品参数
        if (groupProps != null) {
            // Only the first group is read, and within it only the key 基本信息; each entry map there
            // adds one row per key, holding the key as name and its value as text.
            Map<String, List<Map>> map = groupProps.get(0);
            for (String key : map.keySet()) {
                if (key.equals("基本信息")) {
                    List<Map> listmap = map.get(key);
                    for (Map m : listmap) {
                        for (final Object str : m.keySet()) {
                            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.goods_params_item, null);
                            TextView name = view.findViewById(R.id.name);
                            name.setText((String) str);
                            TextView value = view.findViewById(R.id.value);
                            value.setText(m.get(str).toString());
                            params.addView(view);
                        }
                    }
                }
            }
        } else {
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.goods_params_item, null);
            TextView name = view.findViewById(R.id.name);
            name.setText("参数：");
            TextView value = view.findViewById(R.id.value);
            value.setText("暂无");
            params.addView(view);
        }
        params.invalidate();
        View confirmbtn = root.findViewById(R.id.confirmbtn);
        confirmbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParamsDialog.cancel();
            }
        });
        mParamsDialog.setContentView(root);
        Window dialogWindow = mParamsDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; //设置x坐标
        lp.y = 0; //设置y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels;
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f; //设置透明度
        dialogWindow.setAttributes(lp);
        mParamsDialog.show();
    }

    /**
     * 历史浏览弹窗
     */
    private void showHistoryListView() {
        // History items are fetched only while historList is empty; after one successful load,
        // later openings reuse the list without a new request.
        if(historList.size()==0){
            inithttp_data();
        }
        final Dialog mHistoryDialog = new Dialog(GoodsDetailActivity.this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(GoodsDetailActivity.this).inflate(R.layout.history_list_view, null);
        ListView listview = root.findViewById(R.id.listview);
        // A new adapter is stored in historyAdapter on each opening; the fetch callback notifies
        // whatever adapter that field holds when it runs, which by then is this one.
        historyAdapter = new HistoryAdapter();
        listview.setAdapter(historyAdapter);

        View close = root.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHistoryDialog.cancel();
            }
        });
        mHistoryDialog.setContentView(root);

        Window dialogWindow = mHistoryDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; //设置x坐标
        lp.y = 0; //设置y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels;
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f; //设置透明度
        dialogWindow.setAttributes(lp);
        mHistoryDialog.show();
    }

    /**
     * 获取历史浏览商品数据
     */
    private void inithttp_data() {
        Map<String, Object> map = new HashMap<>();
        Map<String, String> obj = new HashMap<>();
        String url = "https://m.shop.example/Rebate/Servers!GetGoodsDataByIds.action";
        // The whole stored comma-separated history string is sent as num_iid, so one request
        // returns all history items.
        obj.put("num_iid", SPUtils.getString(this, "viewhistory"));
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(final int code, final String res) throws IOException {
                Gson gson = new Gson();
                if (code == 0) {
                    final responseModel.goodsListObj data = gson.fromJson(res, responseModel.goodsListObj.class);
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                // The field is given the new list object rather than refilled;
                                // HistoryAdapter reads the field on each call, so it sees the new
                                // data after the notify.
                                historList = data.list;
                                historyAdapter.notifyDataSetChanged();
                            } else {
                                SPUtils.responseCode(activity, code);
                            }
                        }
                    });
                } else {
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

    //查询商品是否收藏
    private void getGoodsUserStatus() {
        // Asks whether the item is a favourite and sets iscollection and the button label to
        // match, which decides the endpoint the next sendCollection uses.
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> obj = new HashMap<>();
        String url = "https://m.shop.example/Rebate/Servers!getGoodsUserStatus.action";
        obj.put("num_iid", mShop_Goods_Detail.getNum_iid());
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(final int code, final String res) throws IOException {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            Gson gson = new Gson();
                            GetGoodsUserStatus data = gson.fromJson(res, GetGoodsUserStatus.class);
                            if (data.isCollected()) {
                                iscollection = true;
                                collectionBtn.setText("取消收藏");
                            } else {
                                iscollection = false;
                                collectionBtn.setText("加入收藏");
                            }
                        } else {
                            SPUtils.responseCode(activity, code);
                        }
                    }
                });
            }
        });
    }

    //推荐商品数据
    private List<Shop_Goods_Detail> recommentList = new ArrayList<>();
    /**
     * Grid adapter for recommended items; getItem and getItemId return placeholders, and rows are
     * built from recommentList by position.
     */
    private BaseAdapter recomment_adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return recommentList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.goodsitem_h, null);
                // Square images sized to a third of the root view width minus 20 dp. Example: a
                // 1080 px root and 60 px from dpToPx give (1080 - 60) / 3 = 340 px per side.
                int screenWidth = activity.getWindow().getDecorView().getRootView().getWidth();
                int imgW = (screenWidth - Utils.dpToPx(20, getResources())) / 3;
                ImageView image = convertView.findViewById(R.id.image);
                ViewGroup.LayoutParams imageparams = image.getLayoutParams();
                imageparams.width = imgW;
                imageparams.height = imgW;
                image.setLayoutParams(imageparams);
            }
            String imgurl = recommentList.get(position).getPict_url();
            // Addresses without http get an https: prefix; a null address is passed to Glide
            // unchanged.
            if (imgurl != null && !imgurl.contains("http")) {
                imgurl = "https:" + imgurl;
            }
            ImageView image = convertView.findViewById(R.id.image);
            RequestOptions options = RequestOptions
                    .bitmapTransform(new RoundedCorners(8))
                    .error(R.drawable.load_default);
            Glide.with(activity)
                    .load(imgurl)
                    .apply(options)
                    .into(image);
            TextView title = convertView.findViewById(R.id.title);
            title.setText(recommentList.get(position).getTitle());

            RelativeLayout couponinfo = convertView.findViewById(R.id.couponinfo);
            TextView price = convertView.findViewById(R.id.price);
            // Same coupon price rule as the header: final price minus the truncated coupon amount,
            // rounded half-up to two places.
            if (recommentList.get(position).getCoupon_amount() != null && recommentList.get(position).getCoupon_amount().intValue() > 0) {
                couponinfo.setVisibility(View.VISIBLE);
                TextView couponamount = convertView.findViewById(R.id.couponamount);
                couponamount.setText(recommentList.get(position).getCoupon_amount() + "元券");
                Double d = recommentList.get(position).getZk_final_price() - recommentList.get(position).getCoupon_amount().intValue();
                BigDecimal bg = new BigDecimal(d);
                price.setText("券后价:" + bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
            } else {
                couponinfo.setVisibility(View.GONE);
                price.setText(recommentList.get(position).getZk_final_price() + "元");
            }
            // Opens another detail screen with the full detail type and no secSkillMenuBean extra,
            // so onCreate takes the normal path for it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, GoodsDetailActivity.class);
                    intent.putExtra("detail", recommentList.get(position));
                    activity.startActivity(intent);
                }
            });
            return convertView;
        }
    };

    //商家评论数据
    List<TaoBaoH5.RateList> rateList = new ArrayList<>();
    /**
     * Comment list adapter reading rateList, which initData replaces before updateUi notifies this
     * adapter.
     */
    private BaseAdapter commentAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rateList.size();
        }

        @Override
        public Object getItem(int position) {
            return rateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.commentitem, null);
            }
            ImageView headicon = convertView.findViewById(R.id.headicon);
            TextView nickname = convertView.findViewById(R.id.nickname);
            TextView content = convertView.findViewById(R.id.content);
            TextView date = convertView.findViewById(R.id.tv_date);
            TextView skuinfo = convertView.findViewById(R.id.skuinfo);
            date.setText(rateList.get(position).dateTime);
            skuinfo.setText(rateList.get(position).skuInfo);

            nickname.setText(rateList.get(position).userName);
            content.setText(rateList.get(position).content);
            //加载头像
            String headurl = rateList.get(position).headPic;
            // Avatar addresses lacking https: get the prefix, and a large corner radius draws them
            // as rounded avatars.
            if (!headurl.contains("https:")) {
                headurl = "https:" + headurl;
            }
            RequestOptions options = RequestOptions
                    .bitmapTransform(new RoundedCorners(50))
                    .error(R.drawable.load_default);
            Glide.with(activity)
                    .load(headurl)
                    .apply(options)
                    .into(headicon);

            return convertView;
        }
    };

    /**
     * 绑定图片加载器
     */
    private class MyLoader extends ImageLoader {
        /**
         * Banner image loader; the path is cast to String and any load error is only logged.
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            try {
                Glide.with(context)
                        .load((String) path)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int resultCode = 61;
    private TagListView mTagListView;
    /**
     * Keyword tags added to mTagListView in updateUi; the list only grows.
     */
    private List<Tag> mTags = new ArrayList<>();
    /**
     * Carousel image addresses collected in updateUi and handed to the banner.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Position of this item in the caller's list, read from the Intent and returned by finish.
     */
    private int mPosition = 0;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    /**
     * Non-null only for seckill entries; code that reads onDoing or hour is reached only on the
     * seckill path.
     */
    private responseModel.secSkillMenuBean menuBean;
    private boolean isSecKill = false;
    /**
     * Local copy of the favourite state, set from the server by getGoodsUserStatus and flipped
     * after each accepted toggle.
     */
    private boolean iscollection = false;
    private View secpriceinfo;
    private View priceinfo;
    private View seckillrule;
    private View footView;
    private View headView;
    /**
     * Seckill countdown timer; at most one exists, as findviewbyid cancels the old one before
     * making another and onDestroy cancels the last.
     */
    private Timer countdownTimer;
    private CustomGridView recommentListView;
    private int nexthour;
    /**
     * The item shown on this screen, in the simplified type for both entry paths; rushBuy updates
     * its stock and bought flag and finish hands it back.
     */
    private Shop_Goods_Detail_Simple mShop_Goods_Detail;
    private Button mSecKillBuyBtn;
    private Button collectionBtn;
    /**
     * Parameter groups from the external detail, set in initData's callback and read by
     * showParamsView; null until then.
     */
    List<Map<String, List<Map>>> groupProps;

    HistoryAdapter historyAdapter;//历史浏览记录

    /**
     * Adapter for the history dialog reading historList by position; each row opens that item's
     * detail screen.
     */
    private class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return historList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.goodsitem, null);
            }
            String imgurl = historList.get(position).getPict_url();
            if (imgurl != null && !imgurl.contains("http")) {
                imgurl = "https:" + imgurl;
            }
            ImageView image = convertView.findViewById(R.id.image);
            RequestOptions options = RequestOptions
                    .bitmapTransform(new RoundedCorners(8))
                    .error(R.drawable.load_default);
            Glide.with(activity)
                    .load(imgurl)
                    .apply(options)
                    .into(image);
            TextView title = convertView.findViewById(R.id.title);
            title.setText(historList.get(position).getTitle());

            LinearLayout couponinfo = convertView.findViewById(R.id.couponinfo);
            TextView price = convertView.findViewById(R.id.price);
            if (historList.get(position).getCoupon_amount() != null && historList.get(position).getCoupon_amount().intValue() > 0) {
                couponinfo.setVisibility(View.VISIBLE);
                TextView couponamount = convertView.findViewById(R.id.couponamount);
                couponamount.setText(historList.get(position).getCoupon_amount() + "元");
                Double d = historList.get(position).getZk_final_price() - historList.get(position).getCoupon_amount().intValue();
                BigDecimal bg = new BigDecimal(d);
                price.setText("券后价:" + bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
            } else {
                couponinfo.setVisibility(View.GONE);
                price.setText(historList.get(position).getZk_final_price() + "元");
            }
            ImageView shoptype = convertView.findViewById(R.id.shoptype);
            // User type zero gets one shop icon and every other value the other; the second test
            // is just the negation of the first.
            if (historList.get(position).getUser_type() == 0) {
                shoptype.setImageResource(R.drawable.shoptitle_taobao);
            } else if (historList.get(position).getUser_type() != 0) {
                shoptype.setImageResource(R.drawable.shoptitle_tmall);
            }
            TextView shoptitle = convertView.findViewById(R.id.shoptitle);
            // A null or empty shop title falls back to the seller nick.
            if (historList.get(position).getShop_title() == null || historList.get(position).getShop_title().equals("")) {
                shoptitle.setText(historList.get(position).getNick());
            } else {
                shoptitle.setText(historList.get(position).getShop_title());
            }

            TextView volume = convertView.findViewById(R.id.volume);
            volume.setText("月售:" + historList.get(position).getVolume());
            TextView maxreplay = convertView.findViewById(R.id.maxrepay);
            if (historList.get(position).getHightRepayPrice() != null && historList.get(position).getHightRepayPrice() != 0) {
                maxreplay.setVisibility(View.VISIBLE);
                maxreplay.setText("最高返：" + historList.get(position).getHightRepayPrice() + "元");
            } else {
                maxreplay.setVisibility(View.GONE);
            }
            // The position is stored on the row view and read back on click, so the handler opens
            // the item currently bound to a recycled row.
            convertView.setTag(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    Intent intent = new Intent(activity, GoodsDetailActivity.class);
                    intent.putExtra("detail", historList.get(position));
                    activity.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    //历史出现的商品详情
    List<Shop_Goods_Detail> historList = new ArrayList<>();

    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return container;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 11 adds the seckill reminder once the first requested permission,
        // WRITE_CALENDAR, is granted; code 12 rechecks for an existing reminder whatever the
        // result.
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String title = "【 打开优选商城抢秒杀】数量有限，手慢无！";
                String desc = mShop_Goods_Detail.getTitle() + ";限购" + mShop_Goods_Detail.getTotal() + "件";
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = format.parse(mShop_Goods_Detail.getStarttime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                //希望提醒的日程时间
                Long starttime = date.getTime();
                // The reminder spans 60 * 60 * 100 = 360,000 ms from the start time;
                // checkIsSetRemain uses the same span, so its query matches the event added here.
                Long endtime = starttime + 60 * 60 * 100;
                // Adds the calendar event with CalendarUtils and reports the outcome as a toast;
                // the failure toast is posted through h.post.
                CalendarUtils.addCalendarEventRemind(activity, title, desc, starttime, endtime, 2, new CalendarUtils.onCalendarRemindListener() {
                    @Override
                    public void onFailed(CalendarUtils.onCalendarRemindListener.Status error_code) {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                MyToast.showToast(activity, "定时提醒设置失败!");
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        MyToast.showToast(activity, "定时提醒设置成功，提前3分钟提醒!");
                    }
                });
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALENDAR)) {
                // A toast asking to enable the calendar permission appears only when the request
                // was refused and the system will not show a rationale again.
                MyToast.showToast(activity, "请打开日历权限");
            }
        } else if (requestCode == 12) {
            checkIsSetRemain();
        }
    }

    /**
     * Whether a matching reminder was found in the calendar; set by checkIsSetRemain and read by
     * the seckill click to avoid adding a second reminder.
     */
    private boolean isremain = false;

    /**
     * Runs the calendar action at once when WRITE_CALENDAR is already granted, otherwise requests
     * it; the same request code sends the result to the matching branch in
     * onRequestPermissionsResult.
     */
    public void fetchPermission(int requestCode) {
        int checkSelfPermission;
        try {
            checkSelfPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
        } catch (RuntimeException e) {
            e.printStackTrace();
            MyToast.showToast(activity, "请打开日历权限");
            return;
        }
        // Same two actions as onRequestPermissionsResult: 11 adds the reminder, 12 checks for one
        // that already exists.
        if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 11) {
                String title = "【 打开优选商城抢秒杀】数量有限，手慢无！";
                String desc = mShop_Goods_Detail.getTitle() + ";限购" + mShop_Goods_Detail.getTotal() + "件";
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = format.parse(mShop_Goods_Detail.getStarttime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                //希望提醒的日程时间
                Long starttime = date.getTime();
                Long endtime = starttime + 60 * 60 * 100;
                CalendarUtils.addCalendarEventRemind(activity, title, desc, starttime, endtime, 2, new CalendarUtils.onCalendarRemindListener() {
                    @Override
                    public void onFailed(CalendarUtils.onCalendarRemindListener.Status error_code) {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                MyToast.showToast(activity, "定时提醒设置失败!");
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        MyToast.showToast(activity, "定时提醒设置成功，提前3分钟提醒!");
                    }
                });
            } else if (requestCode == 12) {
                checkIsSetRemain();
            }
        } else {
            // Both calendar permissions are requested together under the caller's code, and only
            // the first result, for WRITE_CALENDAR, is checked afterwards.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, requestCode);
        }
    }

    /**
     * 判断是否添加定时提醒
     */
    private void checkIsSetRemain() {
        //查找有无这个事件
        String title = "【 打开优选商城抢秒杀】数量有限，手慢无！";
        // Title, description, start and end are built exactly as when the reminder is added, so
        // the calendar query finds that event.
        String desc = mShop_Goods_Detail.getTitle() + ";限购" + mShop_Goods_Detail.getTotal() + "件";
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(mShop_Goods_Detail.getStarttime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //希望提醒的日程时间
        Long starttime = date.getTime();
        Long endtime = starttime + 60 * 60 * 100;
        // Gets a calendar id from CalendarUtils and searches it for an event with the same title,
        // description, start and end.
        long calendar_id = CalendarUtils.checkAndAddCalendarAccounts(activity);
        String s = CalendarUtils.queryCalendarEvent(activity, calendar_id, title, desc, starttime, endtime);
        // A non-empty query result means the reminder exists: isremain is set and the button shows
        // the booked label; otherwise it offers booking.
        if (!s.equals("")) {
            isremain = true;
            mSecKillBuyBtn.setText("已预约");
        } else {
            isremain = false;
            mSecKillBuyBtn.setText("预约抢购");
        }

    }

    private IntentFilter intentFilter;
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Remaining seconds when the current browse countdown was started; setanimation reads it for
     * both the starting share and the duration.
     */
    Double dur = 0.0;
    /**
     * Live remaining seconds updated on each animation frame; onPause saves it to MainActivity.dur
     * and onAnimationEnd tests it to decide whether to report.
     */
    Double tempDur = 0.0;

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts a leftover browse countdown after returning to the screen. Example: paused with
        // 8 of 30 seconds left, the bar restarts at (30 - 8) / 30 * 100, cast to 73, and runs for
        // 8,000 ms.
        if(MainActivity.dur>0&&jiajinbi!=null){
            dur = MainActivity.dur;
            jishi_rl.setVisibility(View.VISIBLE);
            jishi.setMax(100);
            setanimation(jishi, 100);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the live remaining seconds so onResume, or another detail screen, can continue the
        // countdown from the same point.
        MainActivity.dur = tempDur;
        // Cancelling fires onAnimationEnd with tempDur still above 0.2 in the usual case, so a
        // pause does not report the item as browsed.
        if (animator!=null){
            animator.cancel();
        }
    }
}
