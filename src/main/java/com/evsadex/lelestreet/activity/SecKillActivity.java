/*
 * Shows a flash-sale screen with a horizontal grid of time slots on top and a paged list of goods
 * for the selected slot below. The slot list is fetched first. When it arrives, the first slot's
 * hour becomes the request key and the first goods page is loaded, so goods always follow the
 * slots. Both network replies are handed to the UI thread through uiHandler, where page, hour and
 * curIndex are read and changed. Tapping a goods row opens a detail screen, and the item it
 * returns replaces the row at the same position.
 */
package com.evsadex.lelestreet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.Shop_Goods_Detail_Simple;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.LoadMoreListView;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.view.RefreshAndLoadMoreView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SecKillActivity extends SwipeBackActivity implements View.OnClickListener {


    private LoadMoreListView mLoadMoreListView;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private MyAdapter myAdapter;
    private GridView secSkillMenu;
    private View headView;
    /**
     * Index in secSkillList of the selected slot. Both adapters and the detail intent read it, so
     * it must stay below the slot count. It starts at 0, which matches the default slot chosen
     * when the menu arrives.
     */
    private int curIndex = 0;
    /**
     * Time slots shown in the top grid, replaced wholesale on the UI thread by each menu reply.
     * seckill_adapter reads it directly.
     */
    private List<responseModel.secSkillMenuBean> secSkillList = new ArrayList<responseModel.secSkillMenuBean>();
    private FragmentActivity activity;
    private int resultCode = 61;
    /**
     * One-based goods page: set to 1 on refresh or slot change, raised on load-more, and lowered
     * again if that load fails.
     */
    private int page = 1;
    /**
     * Hour of the selected slot, sent with every goods request. It stays 0 until the menu reply
     * sets it.
     */
    private int hour = 0;
    /**
     * Goods rows for the selected slot. The first page replaces this reference and later pages
     * append to it. MyAdapter reads the field on each call, so it follows the replacement.
     */
    List<Shop_Goods_Detail_Simple> list_data = new ArrayList<>();
    /**
     * Built while the activity is constructed on the main thread, so work posted to it runs where
     * the views may be touched.
     */
    Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so anonymous callbacks and adapters can reach the activity as a context.
        activity = this;
        setContentView(R.layout.seckill_activity);
        View xian = findViewById(R.id.head_xian);
        Utils.makeStatusBarTransparent(this, xian);
        // Reports an analytics event for entering this screen, tagged with the stored nickname and
        // the app's channel metadata.
        HashMap<String, Object> mobmap = new HashMap<String, Object>();
        mobmap.put("title", "SecKillActivity");
        mobmap.put("type", "进入秒杀页面");
        mobmap.put("name", SPUtils.getString(this, "nickeName"));
        mobmap.put("channel", Utils.getAppMetaData(this, "CHANNEL"));
        MobclickAgent.onEventObject(this, "SecKillActivity", mobmap);
        // Views must be looked up before intView wires listeners and adapters to them.
        findviewbyid();
        intView();
    }


    private void findviewbyid() {
        mLoadMoreListView = (LoadMoreListView) findViewById(R.id.load_more_list);
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_all);
        secSkillMenu = (GridView) findViewById(R.id.seckillmenu);
        ImageView iv_finish = (ImageView) findViewById(R.id.iv_finish);
        iv_finish.setOnClickListener(this);
    }

    private void intView() {
        // Links the refresh container and the list to each other before any listener is set.
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
        mRefreshAndLoadMoreView.setEnablePull(false);
        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh starts again from page 1, so the reply replaces the list instead of
                // appending to it.
                page = 1;
                inithttp_data();
            }
        });
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request is built, so the request asks for the next
                // page. A failed load lowers it again.
                page++;
                inithttp_data();
            }
        });
        // Starts the slot request. The grid adapter is attached right after and shows nothing
        // until the reply fills secSkillList.
        getSeckillMenuData();
        secSkillMenu.setAdapter(seckill_adapter);
        secSkillMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Selecting a slot redraws the grid so only the tapped cell is highlighted, then
                // loads page 1 for that slot's hour. A reply still in flight for the old slot is
                // dropped by inithttp_data.
                curIndex = i;
                seckill_adapter.notifyDataSetChanged();
                responseModel.secSkillMenuBean item = secSkillList.get(i);
                page = 1;
                hour = item.hour;
                inithttp_data();
            }
        });

        myAdapter = new MyAdapter();
        mLoadMoreListView.setAdapter(myAdapter);
        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Utils.isContinuity gates the tap, and the detail screen opens only when it
                // returns true.
                if (Utils.isContinuity()) {
                    int nexthour = 0;
                    // Scanning from index 1, each slot marked onDoing that has a successor sets
                    // nexthour to that successor's hour, so the last match wins. Example: slots at
                    // 10, 12 and 14 with index 1 running give nexthour 14. With no match it stays
                    // 0.
                    for (int i = 1; i < secSkillList.size(); i++) {
                        if (secSkillList.get(i).onDoing && i + 1 < secSkillList.size()) {
                            nexthour = secSkillList.get(i + 1).hour;
                        }
                    }
                    Intent intent = new Intent(activity, GoodsDetailActivity.class);
                    // The detail screen gets the selected slot, the row position and the row's
                    // item. It returns the position so onActivityResult can put the item back in
                    // the same row.
                    intent.putExtra("secSkillMenuBean", secSkillList.get(curIndex));
                    intent.putExtra("nexthour", nexthour);
                    intent.putExtra("position", position);
                    intent.putExtra("detail", list_data.get(position));
                    activity.startActivityForResult(intent, 1);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled, whatever the request code. The returned item overwrites
        // the row at the returned position, which defaults to 0 if the extra is absent.
        if (resultCode == 1) {
            Shop_Goods_Detail_Simple detail = (Shop_Goods_Detail_Simple) data.getSerializableExtra("detail");
            int position = data.getIntExtra("position", 0);
            list_data.set(position, detail);
            myAdapter.notifyDataSetChanged();
        }
    }

    private void getSeckillMenuData() {
        String url = "https://m.shop.example/Rebate/Servers!getSeckillTime.action";
        // The slot request carries only the client type and the stored token.
        Map<String, Object> map = new HashMap<>();
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity
                , "token"));
        String json = SerializeUtils.object2Json(map);
        Logger.i("类目菜单请求开始：");
        // Code 0 means the body is a JSON array of slots. Any other code means the body is a
        // message, shown as a toast with double quotes removed.
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure toast is shown on the UI thread after an 800 ms delay.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.showToast(activity, "连接服务器失败");
                    }
                }, 800);
            }

            @Override
            public void onResponse(int code, final String res) throws IOException {
                Gson gson = new Gson();
                Logger.i("类目菜单获取到数据：" + res);
                if (code == 0) {
                    final List<responseModel.secSkillMenuBean> menu = JSON.parseArray(res, responseModel.secSkillMenuBean.class);
                    // No slot at all: nothing to select or load.
                    if (menu.isEmpty()) {
                        return;
                    }
                    // The first slot becomes the default selection. Its goods are requested once the
                    // slots are in place, because each goods row reads the selected slot.
                    hour = menu.get(0).hour;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            secSkillList.clear();
                            secSkillList.addAll(menu);
                            // Goods are requested only after secSkillList is filled, so rows drawn
                            // from that reply find a slot at curIndex.
                            inithttp_data();
                            int size = secSkillList.size();
                            DisplayMetrics dm = new DisplayMetrics();
                            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                            // Sizes the grid so all slots sit in one row, each a quarter of the
                            // screen wide. Example: a 1080-pixel-wide screen with 5 slots gives
                            // length 270, grid width (270 + 20) * 5 = 1450 and column width 250.
                            // Density is fixed at 1, so no scaling applies.
                            float density = 1f;
                            int length = dm.widthPixels / 4;
                            int gridviewWidth = (int) ((length + 20) * size * density);
                            int itemWidth = (int) (length * density) - 20;
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                            secSkillMenu.setLayoutParams(params);
                            secSkillMenu.setColumnWidth(itemWidth);
                            secSkillMenu.setHorizontalSpacing(10); // 间距
                            secSkillMenu.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
                            // One column per slot keeps every slot in a single row.
                            secSkillMenu.setNumColumns(size);
                            seckill_adapter.notifyDataSetChanged();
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
     * Adapter for the slot grid. It reads secSkillList by position and highlights the cell at
     * curIndex.
     */
    private BaseAdapter seckill_adapter = new BaseAdapter() {


        @Override
        public int getCount() {
            return secSkillList.size();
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
            // A cell is inflated only when the grid offers none to reuse. Its texts and styles are
            // set again on every call, so a reused cell never keeps an old highlight.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.seckillmenu_item, null);
            }
            ViewHolder viewHolder = new ViewHolder();
            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(secSkillList.get(position).name);
            viewHolder.title = title;
            TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            subtitle.setText(secSkillList.get(position).explain);
            viewHolder.subtitle = subtitle;
            // The selected slot gets larger white text (20 and 16). Every other slot gets smaller
            // light grey text (18 and 14).
            if (curIndex == position) {
                viewHolder.subtitle.setTextSize(16);
                viewHolder.title.setTextSize(20);
                viewHolder.subtitle.setTextColor(Color.WHITE);
                viewHolder.title.setTextColor(Color.WHITE);
            } else {
                viewHolder.subtitle.setTextSize(14);
                viewHolder.title.setTextSize(18);
                viewHolder.subtitle.setTextColor(Color.parseColor("#e5e7e6"));
                viewHolder.title.setTextColor(Color.parseColor("#e5e7e6"));
            }


            return convertView;
        }
    };

    /**
     * Requests one goods page for the current page and hour, sent inside an obj map together with
     * the client type and stored token. The reply is applied on the UI thread.
     */
    private void inithttp_data() {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> obj = new HashMap<String, Object>();
        String url = "https://m.shop.example/Rebate/Servers!getSeckillData.action";
        obj.put("page", page);
        obj.put("hour", hour);
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity
                , "token"));
        String json = SerializeUtils.object2Json(map);
        // the page and slot asked for: a reply that comes after a switch of slot or page is dropped
        final int reqPage = page;
        final int reqHour = hour;
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load-more rolls the page back, so the next load-more asks for
                        // the same page again. Example: loading page 3 fails, page returns to 2,
                        // and the next load-more requests 3. Page 1 is never lowered, and nothing
                        // is rolled back if the page has changed since the request.
                        if (reqPage > 1 && reqPage == page) {
                            page--;
                        }
                        // Both loading indicators are reset on every outcome, success or not.
                        mRefreshAndLoadMoreView.setRefreshing(false);
                        mLoadMoreListView.onLoadComplete();
                        MyToast.showToast(activity, "连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(int code, final String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson = new Gson();
                if (code == 0) {
                    // Code 0 means the body parses as a page object whose list holds the goods.
                    final responseModel.seKillListObj data = gson.fromJson(res, responseModel.seKillListObj.class);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (reqPage != page || reqHour != hour) {
                                return;
                            }
                            // Page 1 replaces the rows, and later pages append to them.
                            if (page == 1) {
                                list_data = data.list;
                            } else {
                                list_data.addAll(data.list);
                            }
                            // A page of fewer than 10 rows is taken as the last one. Example: a
                            // reply of 7 rows turns further loading off, while 10 rows leaves it
                            // on.
                            if (data.list.size() < 10) {
                                mLoadMoreListView.setHaveMoreData(false);
                            } else {
                                mLoadMoreListView.setHaveMoreData(true);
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
                            // An error code is handled like a failure: the page is rolled back
                            // under the same rule, and the body is shown as a toast without
                            // quotes.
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


    private void rushBuy(final int goodindex) {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, String> obj = new HashMap<String, String>();
        String url = "https://m.shop.example/Rebate/Servers!rushBuy.action";
        obj.put("hour", "" + secSkillList.get(curIndex).hour);
        obj.put("num_iid", "" + list_data.get(goodindex).getNum_iid());
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity
                , "token"));
        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(int code, final String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson = new Gson();
                if (code == 0) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            list_data.get(goodindex).setRemain(Integer.parseInt(res));
                            myAdapter.notifyDataSetChanged();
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

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener, and tapping it closes the screen.
        switch (view.getId()) {
            case R.id.iv_finish:
                finish();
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
     * Holds the two text views of a slot cell while getView styles them.
     */
    public class ViewHolder {
        public TextView title;
        public TextView subtitle;
    }


    /**
     * Adapter for the goods list. It reads list_data on every call, so it follows the reference
     * swap made for page 1.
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
            // Item ids are the row positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.seckill_item, null);
            }
            Shop_Goods_Detail_Simple item = list_data.get(position);
            String imgurl = item.getPict_url();
            // An image address without "http" in it gets the prefix "https:", so a value starting
            // with "//" becomes a full https address. Null is passed to Glide as is.
            if (imgurl != null && !imgurl.contains("http")) {
                imgurl = "https:" + imgurl;
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            // Images load with 8-pixel rounded corners and fall back to a default picture on
            // error.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8))
                    .error(R.drawable.load_default);
            Glide.with(activity).load(imgurl).apply(options).into(image);
            TextView title = convertView.findViewById(R.id.title);
            title.setText(item.getTitle());
            TextView totalnum = convertView.findViewById(R.id.totalnum);
            totalnum.setText("仅限：" + item.getRemain() + "件");
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.price_info);
            TextView curprice = convertView.findViewById(R.id.curprice);
            TextView reserve_price = convertView.findViewById(R.id.reserve_price);
            curprice.setText(item.getCurrPrice() + "元");
            reserve_price.setText(item.getReserve_price() + "元");
            // The original price is struck through.
            reserve_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The discount label is filled only when a current price is present.
            if (item.getCurrPrice() != null) {
                TextView rebate = convertView.findViewById(R.id.rebate);
                // The discount shown is ten times current price over original price, rounded
                // half-up to two places. Example: 39 / 100 gives "3.9折".
                Double d = item.getCurrPrice() * 10 / item.getReserve_price();
                BigDecimal bg = new BigDecimal(d);
                rebate.setText(bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "折");
            }
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar1);
            TextView progresstext = (TextView) convertView.findViewById(R.id.progresstext1);
            // The sold share is (total - remain) / total as a whole percent, truncated toward
            // zero. Example: total 200 and remain 50 give 75, shown as "已售75%". Remain 6 gives 97,
            // which is above 95, so the other label is shown instead.
            int percent = (int) ((item.getTotal() - item.getRemain()) / (1.0 * item.getTotal()) * 100);
            if (percent > 95) {
                progresstext.setText("即将售罄");
            } else {
                progresstext.setText("已售" + percent + "%");
            }
            progressBar.setProgress(percent);
            TextView buybtn = (TextView) convertView.findViewById(R.id.buybtn);
            // The button text depends on whether the selected slot is running, so every row shows
            // the same text.
            if (!secSkillList.get(curIndex).onDoing) {
                buybtn.setText("预约抢购");
            } else {
                buybtn.setText("抢购");
            }
            return convertView;
        }

    }

}
