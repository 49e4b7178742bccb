/*
 * Shows an invite-friends screen: a list whose header holds the user's share code, an image,
 * totals and rules, and whose rows are the invited friends, loaded page by page. onCreate logs an
 * analytics event and wires the views. It then starts two separate requests: one for the wallet
 * that supplies the share code, and one for page 1 of the invite list. Their callbacks touch views
 * only through Runnables posted on h. The page field is shared by the load-more listener and the
 * list request, list_data is shared with the adapter, and the copy and share actions record copied
 * text in the yaoqingma preference.
 */
package com.evsadex.lelestreet.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.TimeUtil;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.LoadMoreListView;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.view.ShareTipDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class PromotionAwardActivity extends   SwipeBackActivity implements View.OnClickListener {

    private FragmentActivity activity;

    private ViewGroup userIcons;

    private MyAdapter myAdapter;

    private LoadMoreListView mLoadMoreListView;

    /**
     * Next page to request. It starts at 1, is raised by the load-more listener before each
     * request, and is lowered again when a later-page request fails.
     */
    private int page = 1;
    private ImageView shareinfo;
    /**
     * Rows read by MyAdapter on each call. Page 1 replaces the whole list and later pages extend
     * it, so the adapter must read this field rather than keep its own copy.
     */
    List<responseModel.promotionListBean> list_data = new ArrayList<>();
    /**
     * Null until getMyPurseInfo succeeds; the share and copy buttons do nothing while it is null.
     */
    private responseModel.userWalletObj userWallet;
    private TextView sharecode;
    private TextView copybtn;
    /**
     * Set from shareTips in each successful list response and copied by a row's tip button. Rows
     * only appear after such a response, and that same Runnable sets this value before notifying
     * the adapter.
     */
    private String shareMsg;
    private View headView;
    private View footView;
    private LinearLayout ll_num;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.promotion_award_activity);

        View xian = findViewById(R.id.head_xian);
        Utils.makeStatusBarTransparent(this, xian);

        // The analytics event carries the screen name, a fixed type text, the stored nickname and
        // the CHANNEL metadata value.
        HashMap<String, Object> mobmap=new HashMap<>();
        mobmap.put("title", "PromotionAwardActivity");
        mobmap.put("type", "进入邀请好友页面");
        mobmap.put("name", SPUtils.getString(this, "nickeName"));
        mobmap.put("channel", Utils.getAppMetaData(this, "CHANNEL"));
        MobclickAgent.onEventObject(this, "PromotionAwardActivity", mobmap);

        // Views are found first because initView attaches the adapter and image to them, and both
        // request callbacks write into headView and the list.
        findviewbyid();
        initView();
        getMyPurseInfo();
        inithttp_data();
    }

    private void findviewbyid() {
        mLoadMoreListView = (LoadMoreListView) findViewById(R.id.load_more_list);

        // The list's own rooterView footer is removed so that footView, the empty-state footer, is
        // the one added below.
        mLoadMoreListView.removeFooterView(mLoadMoreListView.rooterView);

        ImageView iv_finish = (ImageView) findViewById(R.id.iv_finish);

        headView = View.inflate(activity, R.layout.promotion_award_list_head, null);
        footView = View.inflate(activity, R.layout.promotion_award_list_foot, null);
        // Header and footer are added here, before initView sets the adapter, which ListView
        // requires on older platform versions.
        mLoadMoreListView.addHeaderView(headView);
        mLoadMoreListView.addFooterView(footView);

        shareinfo = (ImageView) headView.findViewById(R.id.shareinfo);
        sharecode = (TextView) headView.findViewById(R.id.sharecode);
        copybtn = (TextView) headView.findViewById(R.id.copybtn);
        ll_num = (LinearLayout) headView.findViewById(R.id.ll_num);
        TextView rule = (TextView) findViewById(R.id.rule);
        copybtn.setOnClickListener(this);
        rule.setOnClickListener(this);
        ll_num.setOnClickListener(this);
        iv_finish.setOnClickListener(this);


        Button sharebtn = (Button) findViewById(R.id.sharebtn);
        sharebtn.setOnClickListener(this);

    }

    private void initView() {

        // The replace strips the "/Rebate" segment, so the image is loaded from the host root plus
        // "/appResource/shareInfo.png".
        String imgurl = "https://m.promoapp.example/Rebate".replace("/Rebate", "") + "/appResource/shareInfo.png";
        Glide.with(activity).load(imgurl).into(shareinfo);


        myAdapter = new MyAdapter();
        mLoadMoreListView.setAdapter(myAdapter);


        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if(Utils.isContinuity()) {
                    return;
                }
            }
        });

        // Each scroll-to-end raises page before requesting, so the request body carries the new
        // page number.
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                page++;
                inithttp_data();
            }
        });
    }


    /**
     * Sends a JSON body of the form {"obj":{"page":n},"clientType":"android","token":...} and
     * applies the result to both the header totals and the row list.
     */
    private void inithttp_data() {

        final Map<String, Object> map = new HashMap<>();
        Map<String, Object> obj = new HashMap<>();
        String url = "https://m.promoapp.example/Rebate/Users!GetRecommendTask.action";
        obj.put("page", page);
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);

        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The load-more state and page are reset on failure too, so the list can ask
                // again for the same page.
                h.post(new Runnable() {
                    public void run() {
                        // Page 1 is never lowered. For example, if page 3 fails, page drops back
                        // to 2 and the next load-more asks for 3 again.
                        if (page > 1) {
                            page--;
                        }
                        mLoadMoreListView.onLoadComplete();
                        MyToast.showToast(activity, "连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(int code, final String res) throws IOException {
                Logger.i("结果:" + res);
                final Gson gson = new Gson();
                // A code of 0 means success; any other code shows the raw response text as a
                // toast.
                if (code == 0) {
                    final responseModel.promotionListObj data = gson.fromJson(res, responseModel.promotionListObj.class);

                    h.post(new Runnable() {
                        @Override
                        public void run() {

                            // The header totals are looked up and rewritten on every successful
                            // page, not only the first.
                            TextView advicenum = (TextView) headView.findViewById(R.id.advicenum);
                            advicenum.setText(data.shareNum + "");
                            TextView arrivednum = (TextView) headView.findViewById(R.id.arrivednum);
                            arrivednum.setText(data.shareCash + "元");
                            TextView comingnum = (TextView) headView.findViewById(R.id.comingnum);
                            comingnum.setText(data.shareWaitCash + "元");

                            TextView descinf = (TextView) headView.findViewById(R.id.descinf);
                            // The server text carries literal backslash-n pairs, and turning them
                            // into real newlines lets the TextView break lines.
                            descinf.setText(data.shareRule.replace("\\n", "\n"));

                            shareMsg = data.shareTips.replace("\\n", "\n");

                            mLoadMoreListView.findViewById(R.id.footer_hint_textview);

                            // Page 1 replaces the list with the response's own list object, so
                            // reloading from page 1 drops any rows from earlier pages.
                            if (page == 1) {
                                list_data = data.users;
                            } else {
                                list_data.addAll(data.users);
                            }

                            // A page with fewer than 10 users is taken as the last one. For
                            // example, 7 users on page 3 stop further loads, while exactly 10 keep
                            // loading on until a following page returns fewer.
                            if (data.users.size() < 10) {
                                mLoadMoreListView.setHaveMoreData(false);
                            }
                            // The empty-state footer is shown only when no rows have been loaded
                            // in total, not merely on this page.
                            if (list_data.size() > 0) {
                                mLoadMoreListView.setVisibility(View.VISIBLE);
                                footView.setVisibility(View.GONE);
                            } else {
                                footView.setVisibility(View.VISIBLE);
                            }
                            mLoadMoreListView.onLoadComplete();
                            myAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // On a server error, the page is rolled back just as on a connection
                            // failure, so the same page can be retried.
                            if (page > 1) {
                                page--;
                            }
                            mLoadMoreListView.onLoadComplete();
                            MyToast.showToast(activity, res);
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds list_data rows to promotion_list_item views and reuses convertView. Each field,
     * background and listener is set on every call because a recycled view still holds the
     * previous row's values.
     */
    class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return list_data.size();
        }

        @Override
        public Object getItem(int i) {
            return list_data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row's position serves as its id.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.promotion_list_item, null);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.headicon);
            final responseModel.promotionListBean item = list_data.get(position);
            String imgurl = item.headImg;
            // Avatars are drawn with rounded corners of radius 30, and load_default is used if
            // loading fails.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(30))
                    .error(R.drawable.load_default);
            Glide.with(activity).load(imgurl).apply(options).into(image);
            TextView nick = (TextView) convertView.findViewById(R.id.nickname);
            nick.setText(item.nickname);

            TextView desc = (TextView) convertView.findViewById(R.id.desc);
            desc.setText(item.describe);

            TextView cash = (TextView) convertView.findViewById(R.id.cash);
            cash.setText(item.repayCash + "元");

            TextView date = (TextView) convertView.findViewById(R.id.date);
            date.setText("受邀时间：" + TimeUtil.getDateTimeFromMillisecon4(item.addtime));


            // Only the final row gets the rounded-bottom background. The else branch resets it
            // because a recycled view may have been the last row before.
            if (position == list_data.size() - 1) {
                convertView.findViewById(R.id.itembg).setBackgroundResource(R.drawable.white_lrb_radus_bg);
                convertView.findViewById(R.id.bottonbg).setBackgroundResource(R.drawable.white_lrb_radus_bg);
            } else {
                convertView.findViewById(R.id.itembg).setBackgroundResource(R.color.white);
                convertView.findViewById(R.id.bottonbg).setBackgroundResource(0);
            }


            Button tipbtn = (Button) convertView.findViewById(R.id.tipbtn);
            // Copies shareMsg to the clipboard, then shows a dialog whose confirm action opens the
            // launcher activity of the checked package in a new task.
            tipbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText(null, shareMsg);
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clipData);

                    final ShareTipDialog shareTipDialog = new ShareTipDialog(activity);
                    shareTipDialog.setCanceledOnTouchOutside(false);

                    shareTipDialog.setOnClickListen(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            //判断是否安装
                            if (!Utils.isPkgInstalled(activity, "com.tencent.mm")) {
                                MyToast.showToast(activity, "请下载安装微信应用！");
                            } else {
                                PackageManager packageManager = activity.getPackageManager();
                                Intent lan = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(lan.getComponent());
                                activity.startActivityForResult(intent, position);
                                shareTipDialog.dismiss();
                            }
                        }
                    });
                    shareTipDialog.show();
                }
            });


            return convertView;
        }
    }



    /**
     * Posts only the token. On success it stores the wallet and shows its shareCode in the header;
     * the list is left untouched.
     */
    private void getMyPurseInfo() {

        final Map<String, Object> map = new HashMap<>();
        String url = "https://m.promoapp.example/Rebate/Servers!getUserWallet.action";
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);

        HttpUtils.inithttp_data(url, json, new HttpCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("连接服务器失败getMyPurseInfo");
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.showToast(activity, "连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(int code, final String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson = new Gson();
                if (code == 0) {

                    final responseModel.userWalletObj data = gson.fromJson(res, responseModel.userWalletObj.class);

                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // The wallet is assigned inside the Runnable, so the share and copy
                            // buttons become active at the same moment the code is displayed.
                            userWallet = data;
                            sharecode.setText(userWallet.shareCode);
                        }
                    });
                } else {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            MyToast.showToast(activity, res);
                        }
                    });
                }
            }
        });
    }


    /**
     * Dispatches clicks by view id for the back icon, share button, rules link, totals row and
     * copy button, all of which are registered in findviewbyid.
     */
    @Override
    public void onClick(View v) {

        Intent intent;
        ClipboardManager clipboard;
        ClipData clipData;
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;

            case R.id.sharebtn:
                // the wallet (and its share code) has not been loaded yet
                if (userWallet == null) {
                    break;
                }

                clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                // The share code is embedded between marker characters inside a fixed promotional
                // message.
                String text = "[微信红包]恭喜发财，大吉大利！\n \n[红包]复制此条消息☞" + userWallet.shareCode + "☜\n[红包]下载【乐乐街】\n[红包]淘宝购物最高省90%\n[红包]先领券再返利，购物折上折";
                clipData = ClipData.newPlainText(null, text);
                assert clipboard != null;
                clipboard.setPrimaryClip(clipData);

                // Unlike the row tip dialog, this dialog has no confirm listener set.
                final ShareTipDialog gotDialog = new ShareTipDialog(activity);

                gotDialog.setCanceledOnTouchOutside(false);
                gotDialog.show();

                // yaoqingma holds comma-joined entries and is appended only when the new text is
                // not already a substring. For example, ",X1" becomes ",X1,Y2" after Y2 is copied,
                // and a later Y2 adds nothing. This branch stores the whole message, not just the
                // code.
                if(!SPUtils.getString(activity, "yaoqingma").contains(text)) {
                    SPUtils.put(activity, "yaoqingma", SPUtils.getString(activity, "yaoqingma") + ","+ text);
                }
                break;

            case R.id.rule:
                intent = new Intent(activity, RuleActivity.class);
                intent.putExtra("title", "推广规则");
                intent.putExtra("url", "about/xianjintuiguangguize.html");
                activity.startActivity(intent);
                break;

            case R.id.ll_num:
                intent = new Intent(activity, IncomeDetailActivity.class);
                activity.startActivity(intent);
                break;

            case R.id.copybtn:
                // the wallet (and its share code) has not been loaded yet
                if (userWallet == null) {
                    break;
                }
                clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipData = ClipData.newPlainText(null, userWallet.shareCode);
                clipboard.setPrimaryClip(clipData);
                MyToast.showToast(activity, "已成功复制");


                // Only the bare share code is recorded here. Because the check is a substring
                // test, a code contained in an earlier stored message or a longer code is not
                // added again.
                if(!SPUtils.getString(activity, "yaoqingma").contains(userWallet.shareCode)) {
                    SPUtils.put(activity, "yaoqingma", SPUtils.getString(activity, "yaoqingma") + ","+ userWallet.shareCode);
                }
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

}
