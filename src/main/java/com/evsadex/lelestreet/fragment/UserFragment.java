/*
 * Shows the user's profile page: a list header holding the profile, wallet figures, share banners
 * and an eight-cell tool grid, above a paged list of goods loaded from the server. Profile and
 * wallet are fetched over HTTP with the stored token when the view is created, on later resumes,
 * and when the fragment is shown again. The results land in the static userData and userWallet
 * fields, and initView then copies them into the header on uiHandler. Every click goes through
 * onClick, which first checks login state and, when logged out, starts the AlibcLogin flow through
 * getLogin, loginByTaobao and login instead of doing the clicked action. The goods list pages
 * through inithttp_data, replacing the data on page 1 and appending on later pages.
 */
package com.evsadex.lelestreet.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.activity.CollectionActivity;
import com.evsadex.lelestreet.activity.CreditSystemActivity;
import com.evsadex.lelestreet.activity.Fankui;
import com.evsadex.lelestreet.activity.GeRen_Activity;
import com.evsadex.lelestreet.activity.GoodsDetailActivity;
import com.evsadex.lelestreet.activity.MainActivity;
import com.evsadex.lelestreet.activity.MenberActivity;
import com.evsadex.lelestreet.activity.MessageActivity;
import com.evsadex.lelestreet.activity.MypurseActivity;
import com.evsadex.lelestreet.activity.PromotionAwardActivity;
import com.evsadex.lelestreet.activity.UploadOrderActivity;
import com.evsadex.lelestreet.bean.GoodsViewHolder;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.LoginCallBack;
import com.evsadex.lelestreet.bean.Shop_Goods_Detail;
import com.evsadex.lelestreet.bean.UserDataInfo;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.CustomGridView;
import com.evsadex.lelestreet.view.DisplayUtil;
import com.evsadex.lelestreet.view.InputInvideCodeDialog;
import com.evsadex.lelestreet.view.InvideInfoDialog;
import com.evsadex.lelestreet.view.LoadMoreListView;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.view.RefreshAndLoadMoreView;
import com.evsadex.lelestreet.view.ShareTipDialog;
import com.mob.pushsdk.MobPush;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Implements View.OnClickListener so the header views and every tool grid cell share the single
 * onClick dispatcher.
 */
public class UserFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, and created when the class loads, so it binds to that thread's looper; inithttp_data
     * and the static login post their UI work through it, and login has no instance whose
     * uiHandler it could reach.
     */
    static Handler handler = new Handler();

    private Activity activity;
    private View rootView;
    /**
     * Next goods page to request. A value of 1 makes the response replace the list, and higher
     * values append to it; refresh sets it to 1 and load-more increments it before each
     * inithttp_data call.
     */
    private int page = 1;
    /**
     * Last profile fetched by initHttpUserInfo. It is static, so it outlives this fragment
     * instance, and it stays null until the first successful fetch, which onClick's invite-code
     * entry checks for.
     */
    public static UserDataInfo.ObjBean userData;
    /**
     * Last wallet fetched by getMyPurseInfo; it is null until then, and while it is null the
     * share, copy and grid member-center actions do nothing.
     */
    public static responseModel.userWalletObj userWallet;

    private TextView nickname;

    private TextView levelnum;

    private ImageView level;

    private ImageView gender;

    private ImageView headimg;

    private TextView cash, coinnum, comingCash, totalCash;
    private TextView sharecode;
    private CustomGridView mGridView;
    private LoadMoreListView mLoadMoreListView;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private ImageView shareinfo2, shareinfo;
    private ImageView membericon;

    /**
     * Login button, shown whenever userinfo is hidden and hidden when it is shown; checkLogin and
     * initView toggle the two together.
     */
    private TextView bt_denglu;

    private RelativeLayout userinfo;


    private MyAdapter myAdapter;
    /**
     * Backing list for MyAdapter. The adapter reads this field on every call, so when page 1
     * replaces the reference, the new list is picked up after notifyDataSetChanged.
     */
    List<Shop_Goods_Detail> list_data = new ArrayList<>();

    /**
     * Labels for the eight tool grid cells, index-aligned with imagearr and with the index cases
     * in onClick; initView rewrites index 5 depending on whether the user already has an inviter.
     */
    String[] namearr = {"签到", "上传订单", "会员中心", "我的消息", "我的收藏", "填邀请码", "用户反馈", "账号设置"};
    /**
     * Icons for the tool grid, one per entry of namearr; tools_adapter takes its count from
     * namearr, so both arrays must stay the same length.
     */
    int[] imagearr = {R.drawable.signicon, R.drawable.uploadicon,
            R.drawable.membericon, R.drawable.messageicon,
            R.drawable.collecticon, R.drawable.yaoqingma,
            R.drawable.feebackicon, R.drawable.settingicon,};


    /**
     * False until the first onResume. onCreateView already fetches profile and wallet, so the
     * first resume only sets this flag, which avoids a second pair of requests.
     */
    private boolean isCreate = false;

    @Override
    public void onResume() {
        super.onResume();
        if (isCreate) {
            // Later resumes refetch profile and wallet only while logged in; when logged out,
            // checkLogin resets the header to its logged-out look instead.
            if (checkLogin(activity) == 1) {
                initHttpUserInfo();
                getMyPurseInfo();
            }
        } else {
            isCreate = true;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {//不在最前端界面显示
            Logger.i("visible", "onHiddenChangedFragment不可见");
        } else {//重新显示到最前端
            Logger.i("visible", "onHiddenChangedFragment已经可见");
            // Runs when the fragment is shown again through a hide/show transaction, where
            // onResume does not run, so profile and wallet are refetched here.
            if (checkLogin(activity) == 1) {
                initHttpUserInfo();
                getMyPurseInfo();
            }
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and kept in rootView; later calls return the
        // same view without refetching and leave refreshing to onResume and onHiddenChanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.new_me_fragment, container, false);
            activity = getActivity() == null ? new MainActivity() : getActivity();

            // Analytics event for entering this page, tagged with the nickname that
            // initHttpUserInfo cached earlier and the CHANNEL manifest meta-data value.
            HashMap<String, Object> mobmap = new HashMap<>();
            mobmap.put("title", "UserFragment");
            mobmap.put("type", "进入" + "个人中心页面");
            mobmap.put("name", SPUtils.getString(activity, "nickeName"));
            mobmap.put("channel", Utils.getAppMetaData(activity, "CHANNEL"));
            MobclickAgent.onEventObject(activity, "个人中心页面", mobmap);

            // findviewbyid must run first: checkLogin, the two fetches and initData all use the
            // views it assigns.
            findviewbyid();
            if (checkLogin(activity) == 1) {
                initHttpUserInfo();
                getMyPurseInfo();
            }
            // The goods list loads whether or not the user is logged in; only profile and wallet
            // need a login.
            inithttp_data();
            initData();

        }
        return rootView;
    }

    /**
     * Builds the header as a list header view so it scrolls with the goods, assigns every header
     * field and registers this fragment as click listener for the tappable views.
     */
    private void findviewbyid() {
        mLoadMoreListView = rootView.findViewById(R.id.load_more_list);
        mRefreshAndLoadMoreView = rootView.findViewById(R.id.refresh_all);
        // Pull-to-refresh is turned off here, although initData still registers a refresh
        // listener.
        mRefreshAndLoadMoreView.setEnablePull(false);

        View headView = View.inflate(activity, R.layout.user_info_head, null);
        // With this header in place, ListView positions are offset by one from adapter positions,
        // so row taps are handled by the per-row listener in MyAdapter.getView, which uses adapter
        // positions.
        mLoadMoreListView.addHeaderView(headView, null, true);

        LinearLayout ll_num = headView.findViewById(R.id.ll_num);
        mGridView = headView.findViewById(R.id.toolsgrid);
        shareinfo = headView.findViewById(R.id.shareinfo1);
        shareinfo2 = headView.findViewById(R.id.shareinfo2);

        LinearLayout promotoin = headView.findViewById(R.id.promotoin);
        bt_denglu = headView.findViewById(R.id.bt_denglu);

        userinfo = headView.findViewById(R.id.userinfo);
        headimg = headView.findViewById(R.id.headimg);
        nickname = headView.findViewById(R.id.nickname);
        gender = headView.findViewById(R.id.gender);
        level = headView.findViewById(R.id.level);
        levelnum = headView.findViewById(R.id.levelnum);
        totalCash = headView.findViewById(R.id.totalCash);
        cash = headView.findViewById(R.id.cash);
        comingCash = headView.findViewById(R.id.comingCash);
        coinnum = headView.findViewById(R.id.coinnum);
        sharecode = headView.findViewById(R.id.sharecode);
        membericon = headView.findViewById(R.id.membericon);
        TextView copybtn = headView.findViewById(R.id.copybtn);

        bt_denglu.setOnClickListener(this);
        ll_num.setOnClickListener(this);
        membericon.setOnClickListener(this);
        promotoin.setOnClickListener(this);
        shareinfo.setOnClickListener(this);
        copybtn.setOnClickListener(this);
        shareinfo.setOnClickListener(this);
        shareinfo2.setOnClickListener(this);
        headimg.setOnClickListener(this);


        Button sharebtn = headView.findViewById(R.id.sharebtn);
        sharebtn.setOnClickListener(this);

        // Removing the path segment strips it from the base address before the resource path is
        // appended, so both banners load from the server root.
        Glide.with(activity).load("https://m.shop.example/Rebate".replace("/Rebate", "") + "/appResource/shareinfo1.png")
                .into(shareinfo);

        Glide.with(activity).load("https://m.shop.example/Rebate".replace("/Rebate", "") + "/appResource/shareinfo2.png")
                .into(shareinfo2);

        // The adapter is set before any data arrives; list_data starts empty, so the list shows
        // only the header until inithttp_data returns.
        myAdapter = new MyAdapter();
        mLoadMoreListView.setAdapter(myAdapter);

        // Left empty; row taps go through the listener that getView sets on each row.
        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }

        });

        View xian = rootView.findViewById(R.id.head_xian);
        // On API 19 and above the status bar spacer is shown and sized by
        // Utils.setStatusBarHeight; on older versions it is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            xian.setVisibility(View.VISIBLE);
            Utils.setStatusBarHeight(xian, activity);
        } else {
            xian.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; network callbacks post their
     * view updates through it.
     */
    Handler uiHandler = new Handler();

    @SuppressLint("SetTextI18n")
    private void initView() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (userData != null) {

                    // Switches the sixth grid label between its two texts and redraws the grid, so
                    // the label matches the dialog that case 5 in onClick opens.
                    if (userData.isRecommend()) {
                        namearr[5] = "邀请人";
                    } else {
                        namearr[5] = "填邀请码";
                    }
                    tools_adapter.notifyDataSetChanged();

                    Glide.with(activity).load(userData.getHeadImg()).into(headimg);
                    nickname.setText(userData.getNickname());
                    levelnum.setText("" + userData.getLevel());
                    // Chooses the badge by the number of characters in the level: 9 has one
                    // character and gets vip, while 12 has two and gets vip2.
                    if (String.valueOf(userData.getLevel()).length() > 1) {
                        level.setImageResource(R.mipmap.vip2);
                    } else {
                        level.setImageResource(R.mipmap.vip);
                    }
                    // A gender value of 1 picks gender1; every other value picks gender2.
                    if (userData.getGender() == 1) {
                        gender.setBackground(getResources().getDrawable(R.mipmap.gender1));
                    } else {
                        gender.setBackground(getResources().getDrawable(R.mipmap.gender2));
                    }
                    userinfo.setVisibility(View.VISIBLE);
                    bt_denglu.setVisibility(View.INVISIBLE);
                }
                if (userWallet != null) {
                    totalCash.setText("" + userWallet.totalCash);
                    cash.setText("" + userWallet.cash);
                    comingCash.setText("" + userWallet.comingCash);
                    coinnum.setText("" + userWallet.coin);
                    sharecode.setText(userWallet.shareCode);
                    // The badge file name is built from vipLevel, so a vipLevel of 3 loads
                    // memberlevel3.png from the resource path.
                    Glide.with(activity).load("https://m.shop.example/appResource/member"
                            + "level" + userWallet.vipLevel + ".png")
                            .into(membericon);
                }

                userinfo.callOnClick();

            }
        });

    }

    private void initData() {
        // Wires the tool grid adapter, links the refresh container and the list to each other,
        // then sets the paging listeners.
        mGridView.setAdapter(tools_adapter);
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
        mRefreshAndLoadMoreView
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Refresh restarts from page 1, which makes inithttp_data replace
                        // list_data instead of appending to it.
                        page = 1;
                        inithttp_data();
                    }
                });
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is advanced before the request, so the response handler sees a value above
                // 1 and appends.
                page = page + 1;
                inithttp_data();
            }
        });

    }


    /**
     * Single dispatcher for the header buttons and every tool grid cell. When logged out, any
     * click starts login and the clicked action is dropped; if login succeeds, profile and wallet
     * are fetched so the header fills in.
     */
    @Override
    public void onClick(View view) {


        // 判断是否登录

        if (checkLogin(activity) != 1) {
            // getLogin is only reached with a login state other than 1, meaning the AlibcLogin
            // session or the stored token is missing, so it always starts either the full login or
            // the token exchange.
            getLogin(new LoginCallBack() {
                @Override
                public void onFailure() {
                    MyToast.showToast(activity, "登录失败");
                }

                @Override
                public void onSuccess(String result) {
                    initHttpUserInfo();
                    getMyPurseInfo();
                }
            }, activity);
        } else {
            switch (view.getId()) {
                case R.id.headimg:
                    Intent intent = new Intent(activity, GeRen_Activity.class);
                    activity.startActivity(intent);
                    break;

                case R.id.sharebtn:
                    // Nothing to share until the wallet, and its share code, has arrived.
                    if (userWallet == null) {
                        break;
                    }
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(
                            Context.CLIPBOARD_SERVICE);

                    // The share message embeds the user's share code between two markers. It is
                    // copied to the clipboard, and a tip dialog is shown that cannot be dismissed
                    // by tapping outside it.
                    String text = "[微信红包]恭喜发财，大吉大利！\n" +
                            " \n" +
                            "[红包]复制此条消息☞" + userWallet.shareCode + "☜\n" +
                            "[红包]下载【惠购】\n" +
                            "[红包]淘宝购物最高省90%\n" +
                            "[红包]先领券再返利，购物折上折";
                    ClipData clipData = ClipData.newPlainText(null, text);
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clipData);
                    ShareTipDialog gotDialog = new ShareTipDialog(activity);
                    gotDialog.setCanceledOnTouchOutside(false);
                    gotDialog.show();
                    // Records copied texts in the yaoqingma preference as one comma-joined string,
                    // appending the text only when it is not already a substring of what is
                    // stored.
                    if (!SPUtils.getString(activity, "yaoqingma").contains(text)) {
                        SPUtils.put(activity, "yaoqingma", SPUtils.getString(activity, "yaoqingma") + "," + text);
                    }
                    break;
                case R.id.body:
                    // Every grid cell uses the id body, so the index that tools_adapter stored as
                    // the tag selects the action; indices 0 to 7 follow namearr.
                    int index = (int) view.getTag();
                    switch (index) {
                        case 0:       //签到
                            Intent signintent = new Intent(activity, CreditSystemActivity.class);
                            // CreditSystemActivity gets a type extra of 0 here, and MenberActivity
                            // gets 2 in case 2 below.
                            signintent.putExtra("type", 0);
                            activity.startActivity(signintent);

                            break;
                        case 1:
                            Intent upload = new Intent(activity, UploadOrderActivity.class);
                            activity.startActivity(upload);

                            break;
                        case 2:       //会员中心
                            // the member screen shows the wallet's level
                            if (userWallet == null) {
                                break;
                            }
                            Intent memberintent = new Intent(activity, MenberActivity.class);
                            memberintent.putExtra("type", 2);
                            activity.startActivity(memberintent);

                            break;
                        case 3:             //我的消息
                            Intent messageintent = new Intent(activity, MessageActivity.class);
                            activity.startActivity(messageintent);
                            break;
                        case 4:       //我的收藏
                            Intent collect = new Intent(activity, CollectionActivity.class);
                            activity.startActivity(collect);
                            break;
                        case 5:   //邀请码面板
                            // Depends on userData having been fetched, and does nothing before; the
                            // dialog shown matches the label chosen in initView.
                            if (userData == null) {
                                break;
                            }
                            if (userData.isRecommend()) {
                                InvideInfoDialog dialog = new InvideInfoDialog(activity);
                                dialog.InitView(userData);
                                dialog.show();
                            } else {
                                InputInvideCodeDialog dialog = new InputInvideCodeDialog(activity);
                                dialog.setText("");// 初始化输入的内容
                                dialog.show();
                            }
                            break;
                        case 6:       //用户反馈
                            Intent feebackintent = new Intent(activity, Fankui.class);
                            activity.startActivity(feebackintent);
                            break;
                        case 7:     //账号设置
                            Intent setting = new Intent(activity, GeRen_Activity.class);
                            activity.startActivity(setting);

                    }


                    break;
                case R.id.ll_num:
                    Intent intent1 = new Intent(activity, MypurseActivity.class);
                    activity.startActivity(intent1);
                    break;
                case R.id.copybtn:
                    if (userWallet == null) {
                        break;
                    }

                    ClipboardManager clipboard1 = (ClipboardManager) activity.getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    ClipData clipData1 = ClipData.newPlainText(null, userWallet.shareCode);
                    assert clipboard1 != null;
                    clipboard1.setPrimaryClip(clipData1);
                    MyToast.showToast(activity, "已成功复制");
                    // Same comma-joined record as the share button, here holding only the bare
                    // share code; a code that is a substring of an earlier entry is not added
                    // again.
                    if (!SPUtils.getString(activity, "yaoqingma").contains(userWallet.shareCode)) {
                        SPUtils.put(activity, "yaoqingma",
                                SPUtils.getString(activity, "yaoqingma") + "," + userWallet.shareCode);
                    }
                    break;
                // Unlike grid case 2, this badge opens the member screen without a type extra and
                // without checking for the wallet.
                case R.id.membericon:   //会员中心
                    Intent memberintent = new Intent(activity, MenberActivity.class);
                    activity.startActivity(memberintent);
                    break;
                // Both share banners and the promotion row open the same reward screen.
                case R.id.shareinfo1:
                case R.id.shareinfo2:
                case R.id.promotoin:
                    Intent promotoinintent = new Intent(activity, PromotionAwardActivity.class);
                    activity.startActivity(promotoinintent);
                    break;

            }
        }


    }


    /**
     * Requests one page of goods for the current page value, with fixed sort, rating, coupon and
     * category filters plus the stored token. On code 0 the page is applied on the static handler;
     * on a connection failure or a non-zero code a toast is shown.
     */
    private void inithttp_data() {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, String> obj = new HashMap<String, String>();
        String url = "https://m.shop.example/Rebate/Servers!DataSearch.action";
        obj.put("page", page + "");
        obj.put("sort", "volume");
        obj.put("dsr", "45000");
        obj.put("hascoupon", "true");
        obj.put("XXJP", "1");
        obj.put("category_id",
                "211104,350401,50003458,50014008,1512,50012981,50018813,50000671,50000436,50024094,50008779");
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure both the refresh spinner and the load-more footer are
                        // stopped, so neither stays stuck waiting.
                        mRefreshAndLoadMoreView.setRefreshing(false);
                        mLoadMoreListView.onLoadComplete();
                        MyToast.showToast(activity, "连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(int code, String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson = new Gson();
                if (code == 0) {
                    // Parsed on the callback thread; only the list change and the view updates go
                    // through the handler.
                    responseModel.goodsListObj data = gson.fromJson(res, responseModel.goodsListObj.class);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 第一页替换数据源，后续页追加
                            if (page == 1) {
                                list_data = data.list;
                            } else {
                                list_data.addAll(data.list);
                            }
                            // A short page means there is nothing more to load: 7 items stop
                            // further load-more calls, while exactly 10 leave loading on. page is
                            // read when the runnable runs, not when the response arrived.
                            if (data.list.size() < 10) {
                                mLoadMoreListView.setHaveMoreData(false);
                            }
                            mLoadMoreListView.onLoadComplete();
                            mRefreshAndLoadMoreView.setRefreshing(false);
                            myAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Non-zero codes carry a message in the body, which is shown with its
                            // double quotes removed.
                            MyToast.showToast(activity, res.replace("\"", ""));
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the profile for the stored token. On success it stores it in userData and caches the
     * head image and nickname, which onCreateView reads for analytics. It also registers the uid
     * as the push alias so pushes can target this user.
     */
    public void initHttpUserInfo() {
        String url = "https://m.shop.example/Rebate/Users!Info.action";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", SPUtils.getString(activity, "token"));
        map.put("clientType", "android");
        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.showToast(activity, "连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(int code, String res) throws IOException {
                Gson gson = new Gson();
                if (code == 0) {
                    final UserDataInfo.ObjBean userDataInfo = gson.fromJson(res, UserDataInfo.ObjBean.class);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned on uiHandler before initView is called, so initView's
                            // runnable, queued behind this one, sees the new profile; the head
                            // image and nickname are cached for later onCreateView analytics.
                            userData = userDataInfo;
                            SPUtils.put(activity, "headImage", userData.getHeadImg());
                            SPUtils.put(activity, "nickeName", userData.getNickname());
                            MobPush.setAlias(userData.getUid().toString()); // 添加推送别名
                            initView();
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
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
     * Fetches the wallet for the stored token, sending no clientType, unlike the other requests
     * here. On code 0 the parsed wallet is assigned to userWallet inside the callback and initView
     * is called, which posts the redraw itself. A connection failure is only logged, so the header
     * keeps its previous or logged-out figures.
     */
    private void getMyPurseInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        String url = "https://m.shop.example/Rebate/Servers!getUserWallet.action";
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("连接服务器失败getMyPurseInfo");
            }

            @Override
            public void onResponse(int code, String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson = new Gson();
                if (code == 0) {
                    final responseModel.userWalletObj data = gson.fromJson(res, responseModel.userWalletObj.class);
                    // 调用该方法刷新主界面
                    userWallet = data;
                    initView();


                } else {
                    uiHandler.post(new Runnable() {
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
     * Adapter for the goods rows under the header. It reads list_data directly and recycles row
     * views, keeping a GoodsViewHolder in each view's tag.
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
            // A row is inflated only when no recycled view is passed in; the holder stored in its
            // tag saves repeated view lookups.
            if (convertView == null) {
                GoodsViewHolder viewHolder = new GoodsViewHolder();
                convertView = View.inflate(activity, R.layout.goodsitem, null);
                viewHolder.image = convertView.findViewById(R.id.image);
                viewHolder.title = convertView.findViewById(R.id.title);
                viewHolder.couponinfo = convertView.findViewById(R.id.couponinfo);
                viewHolder.price = convertView.findViewById(R.id.price);
                viewHolder.couponamount = convertView.findViewById(R.id.couponamount);
                viewHolder.shoptype = convertView.findViewById(R.id.shoptype);
                viewHolder.shoptitle = convertView.findViewById(R.id.shoptitle);
                viewHolder.volume = convertView.findViewById(R.id.volume);
                viewHolder.maxreplay = convertView.findViewById(R.id.maxrepay);
                convertView.setTag(viewHolder);
            }
            GoodsViewHolder viewHolder = (GoodsViewHolder) convertView.getTag();
            ViewGroup.LayoutParams imageParams = viewHolder.image.getLayoutParams();
            // Thumbnails are square at 31 percent of the screen width, truncated: a width of 1080
            // pixels gives 334 by 334.
            imageParams.width = (int) (DisplayUtil.getMobileWidth(activity) * 0.31);
            imageParams.height = (int) (DisplayUtil.getMobileWidth(activity) * 0.31);
            viewHolder.image.setLayoutParams(imageParams);
            String imgurl = list_data.get(position).getPict_url();
            // Addresses with no http anywhere in them, such as ones starting with //, get https:
            // put in front; a null address is passed through unchanged.
            if (imgurl != null && !imgurl.contains("http")) {
                imgurl = "https:" + imgurl;
            }
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8))
                    .error(R.drawable.load_default);
            Glide.with(activity).load(imgurl).apply(options).into(viewHolder.image);
            viewHolder.title.setText(list_data.get(position).getTitle());
            // A coupon counts only when its integer part is above 0, so 0.5 shows no coupon. The
            // after-coupon price subtracts that integer part and rounds half up to two places:
            // 29.9 with a 5.5 coupon becomes 29.9 minus 5, shown as 24.9.
            if (list_data.get(position).getCoupon_amount() != null
                    && list_data.get(position).getCoupon_amount().intValue() > 0) {
                viewHolder.couponinfo.setVisibility(View.VISIBLE);
                viewHolder.couponamount.setText(list_data.get(position).getCoupon_amount() + "元券");
                Double b = list_data.get(position).getZk_final_price()
                        - list_data.get(position).getCoupon_amount().intValue();
                BigDecimal bg = new BigDecimal(b);
                viewHolder.price.setText("券后价:" + bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
            } else {
                viewHolder.couponinfo.setVisibility(View.GONE);
                viewHolder.price.setText(list_data.get(position).getZk_final_price() + "元");
            }
            // A user_type of 0 or 1 picks one of the two shop badges; any other value sets
            // nothing, leaving whatever badge the recycled row last showed.
            if (list_data.get(position).getUser_type() == 0) {
                viewHolder.shoptype.setImageResource(R.drawable.shoptitle_taobao);
            } else if (list_data.get(position).getUser_type() == 1) {
                viewHolder.shoptype.setImageResource(R.drawable.shoptitle_tmall);
            }
            // Falls back to nick when shop_title is null or empty.
            if (list_data.get(position).getShop_title() != null
                    && !list_data.get(position).getShop_title().equals("")) {
                viewHolder.shoptitle.setText(list_data.get(position).getShop_title());
            } else {
                viewHolder.shoptitle.setText(list_data.get(position).getNick());
            }
            viewHolder.volume.setText("月售:" + list_data.get(position).getVolume());
            // The max rebate line is hidden when the value is null or zero.
            if (list_data.get(position).getHightRepayPrice() == null
                    || list_data.get(position).getHightRepayPrice() == 0) {
                viewHolder.maxreplay.setVisibility(View.GONE);
            } else {
                viewHolder.maxreplay.setVisibility(View.VISIBLE);
                viewHolder.maxreplay.setText("最高返：" + list_data.get(position).getHightRepayPrice() + "元");
            }
            // A new listener is set on each bind so that it captures this call's position; the
            // Shop_Goods_Detail object itself goes into the detail extra, which requires it to be
            // Serializable or Parcelable.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(activity, GoodsDetailActivity.class);
                    it.putExtra("detail", list_data.get(position));
                    activity.startActivity(it);
                }
            });
            return convertView;
        }

    }


    /**
     * Exchanges the current AlibcLogin session (open id, nick, avatar, top access token, auth code
     * and user id) for a server token. On code 0 it stores the token with quotes removed, hides
     * the login buttons of the three view pagers, then calls onSuccess on the static handler.
     * Codes -1 and -2 call onFailure straight from the callback; any other non-zero code calls
     * neither callback method.
     */
    public static void login(final LoginCallBack callback, final Context ac) {
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        String url = "https://m.shop.example/Rebate/Users!Login.action";
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> map_obj = new HashMap<>();
        map_obj.put("tid", alibcLogin.getSession().openId);
        map_obj.put("nickname", alibcLogin.getSession().nick);
        map_obj.put("headImg", alibcLogin.getSession().avatarUrl);
        map_obj.put("topAccessToken", alibcLogin.getSession().topAccessToken);
        map_obj.put("topAuthCode", alibcLogin.getSession().topAuthCode);
        map_obj.put("userid", alibcLogin.getSession().userid);
        map.put("obj", map_obj);
        map.put("clientType", "android");
        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("连接服务器失败");
                e.printStackTrace();
                callback.onFailure();
            }

            @Override
            public void onResponse(int code, final String res) throws IOException {
                Gson gson = new Gson();
                Logger.i("=================================获取到的token", "code:" + code);
                if (code == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SPUtils.put(ac, "token", res.replace("\"", ""));

                            //隐藏登录按钮
                            if (Main_ViewPager.login != null) {
                                Main_ViewPager.login.setVisibility(View.GONE);
                            }
                            if (Coupon_ViewPager.login != null) {
                                Coupon_ViewPager.login.setVisibility(View.GONE);
                            }
                            if (Ten_ViewPager.login != null) {
                                Ten_ViewPager.login.setVisibility(View.GONE);
                            }
                            // After the token is stored, so that the callback's requests carry it.
                            callback.onSuccess(res);
                        }
                    });


                } else if (code == -1) {
                    callback.onFailure();
                } else if (code == -2) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Shows the AlibcLogin sign-in. On success it continues with login to get the server token, so
     * onSuccess is reached only after both steps have succeeded; on failure the message is only
     * logged and onFailure is called.
     */
    public static void loginByTaobao(final LoginCallBack callback, final Context ac) {
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                // 参数代表用户id，昵称
                Logger.i("登录成功: " + alibcLogin.getSession().userid + "========" + alibcLogin
                        .getSession().toString());
                login(callback, ac);
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.i("登录失败: " + msg);
                callback.onFailure();
            }
        });
    }

    /**
     * 得到登录信息
     */
    public static void getLogin(LoginCallBack callback, Context ac) {
        // Runs only the step still missing: with no AlibcLogin session it starts the full flow,
        // and with a session but no stored token it only exchanges the token. With both present
        // nothing is called, and the callback gets no result.
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        if (!alibcLogin.isLogin()) {
            loginByTaobao(callback, ac);
        } else {
            if (Utils.isEmpty(SPUtils.getString(ac, "token"))) {
                login(callback, ac);
            }
        }
    }


    /**
     * Returns 1 for logged in and 0 otherwise. On a device that Utils.isSimulator reports as a
     * simulator, it writes a fixed token and returns 1; everywhere else it needs both an
     * AlibcLogin session and a non-empty stored token.
     */
    public static int checkLoginState(Context activity) {
        int i = 1;
        if (Utils.isSimulator(activity)) {
            SPUtils.put(activity, "token", "YOUR_TEST_TOKEN");
        } else {
            final AlibcLogin alibcLogin = AlibcLogin.getInstance();
            Logger.i("islogin", alibcLogin.isLogin() + "--" + !Utils.isEmpty(SPUtils.getString(
                    activity, "token")));
            if (!alibcLogin.isLogin() || Utils.isEmpty(SPUtils.getString(activity, "token"))) {
                i = 0;// 未登录
            }
        }

        return i;
    }

    /**
     * 判断是否登录,显示不同界面
     */
    public int checkLogin(Context activity) {
        // Besides returning the state, switches the header between the profile and the login
        // button. When logged out, it also resets the wallet texts to zero and the share code to a
        // placeholder, so it needs findviewbyid to have run first.
        int i = checkLoginState(activity);
        if (i == 1) {
            userinfo.setVisibility(View.VISIBLE);
            bt_denglu.setVisibility(View.INVISIBLE);
        } else {
            userinfo.setVisibility(View.INVISIBLE);
            bt_denglu.setVisibility(View.VISIBLE);
            totalCash.setText("0.0");
            cash.setText("0.0");
            comingCash.setText("0.0");
            coinnum.setText("0");
            sharecode.setText("XXXXXX");
        }
        return i;
    }

    /**
     * Adapter for the eight-cell tool grid, driven by namearr and imagearr. Items carry no data
     * object; each cell's body view is tagged with its index and routed to onClick, whose
     * R.id.body case switches on that tag.
     */
    private BaseAdapter tools_adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.image_text_item, null);
            }
            ImageView image = convertView.findViewById(R.id.image);
            TextView title = convertView.findViewById(R.id.text);
            LinearLayout body = convertView.findViewById(R.id.body);

            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8))
                    .error(R.drawable.load_default);
            // Icons load through Glide with 8-pixel rounded corners and the same error drawable as
            // the goods thumbnails.
            Glide.with(activity).load(imagearr[position]).apply(options).into(image);
            title.setText(namearr[position]);

            // The tag and listener are set again on every bind, so a recycled cell always reports
            // its current index.
            body.setTag(position);
            body.setOnClickListener(UserFragment.this);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return namearr.length;
        }
    };
}
