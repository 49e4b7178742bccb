/*
 * Runs a product search screen: the user types or picks a keyword, and the activity posts it, with
 * the chosen sort and data source, as JSON through HttpUtils, then shows the returned goods in a
 * paged list backed by the static list_search. While the box has focus and holds text, each
 * keystroke requests suggestions, which appear in a separate list. When the box is empty, it shows
 * stored past keywords plus hot keywords fetched once at start. Every search moves its keyword to
 * the front of the history, which is saved through SPUtils as one delimited string. Response
 * handling is wrapped in Runnables given to h.post: page 1 replaces the list, later pages append,
 * and failures roll the page counter back.
 */
package com.evsadex.lelestreet.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.GoodsViewHolder;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.Shop_Goods_Detail;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.MD5Utils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.DisplayUtil;
import com.evsadex.lelestreet.view.LoadMoreListView;
import com.evsadex.lelestreet.view.LoadMoreListView.OnLoadMoreListener;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.view.RefreshAndLoadMoreView;
import com.evsadex.lelestreet.view.Tag;
import com.evsadex.lelestreet.view.TagListView;
import com.evsadex.lelestreet.view.TagView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * The activity is the click listener for the back, search and clear buttons and every tab, and the
 * text watcher of the search box; onClick and onTextChanged hold that logic.
 */
public class Search_Activity extends SwipeBackActivity implements OnClickListener, TextWatcher {
    /**
     * Backing data for MyAdapter and both row click handlers. Being static, it is shared by every
     * instance of this activity. A page-1 response replaces the reference outright, later pages
     * append to it, and a history-tag click clears it before searching.
     */
    public static List<Shop_Goods_Detail> list_search = new ArrayList<Shop_Goods_Detail>();
    private FragmentActivity activity;
    private ImageView finish;
    private EditText content;
    private Button search;
    private ListView mTipListView;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private LoadMoreListView mLoadMoreListView;
    private View headView;
    private TextView tv_shafa;

    private MyAdapter myAdapter;
    /**
     * Page of results last requested. bt_search and tag clicks reset it to 1, and load-more
     * increments it before the request. A failed or non-zero-code response for a page above 1
     * moves it back by one, so the same page is asked for again.
     */
    private int page = 1;

    private TextView tv_comp;
    private TextView tv_volume;
    private TextView tv_price;
    private TextView tv_coupon;
    private View ll_price;
    private ImageView pricetag1;
    private ImageView pricetag2;

    private TagListView mTagListView;
    private TagListView mHotTagListView;
    /**
     * Tag objects rebuilt from titles by setUpData on every history change; each tag's id is its
     * index in titles.
     */
    private List<Tag> mTags = new ArrayList<Tag>();
    /**
     * Search history, newest first. addHistory caps it at eight, and onCreate loads it from the
     * stored string.
     */
    private List<String> titles = new ArrayList<String>();
    private LinearLayout ll_tag;
    private View ll_tags;
    private ImageView mGuidImg;

    private TextView tv_all;
    private TextView tv_tb;
    private TextView tv_jd;
    private View ll_all;
    private View ll_tb;
    private View ll_jd;
    private View ll_all_xian;
    private View ll_tb_xian;
    private View ll_jd_xian;

    private boolean islukuang;

    /**
     * Selected sort tab: 0 none, 1 sales volume, 2 price, 3 coupon-only. inithttp_data turns it
     * into the sort or hascoupon field of the request.
     */
    private int curIndex = 0;
    /**
     * Price direction, read only when curIndex is 2: true sends priceLow and false sends priceUp.
     * Each repeat tap on the price tab flips it.
     */
    private boolean isPriceUp = true;
    /**
     * Data source sent with each search, starting at 0; the three source tabs set it to 3, 0 or 2.
     */
    private int datatype = 0;
    /**
     * Trimmed text of the search box, taken when a search or load-more starts.
     */
    private String key;

    /**
     * Suggestions shown by TipAdapter. getTipData replaces the whole reference, and the adapter
     * reads this field on every call, so the new list appears after notifyDataSetChanged.
     */
    private List<String> tipList = new ArrayList<String>();
    private TipAdapter tipAdapter = new TipAdapter();
    private boolean isNeedShowTip = false; //是否现实联想词列表

    boolean iscon = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        activity = this;
        View xian = findViewById(R.id.head_xian);
        Utils.makeStatusBarTransparent(this, xian);
        // Records an analytics event for opening the screen, tagged with the stored nickname and
        // the CHANNEL value from the app metadata.
        HashMap<String, Object> mobmap = new HashMap<String, Object>();
        mobmap.put("title", "Search_Activity");
        mobmap.put("type", "进入搜索页面");
        mobmap.put("name", SPUtils.getString(this, "nickeName"));
        mobmap.put("channel", Utils.getAppMetaData(
                this, "CHANNEL"));
        MobclickAgent.onEventObject(this, "Search_Activity",
                mobmap);
        islukuang = getIntent().getBooleanExtra("islukuang", false);

        // The header holds the sort tabs. It is inflated here and added to the result list further
        // down, so its views are found through headView rather than through findViewById.
        headView = View.inflate(activity, R.layout.search_head, null);
        search = (Button) findViewById(R.id.bt_search);
        content = (EditText) findViewById(R.id.tv_content);
        content.addTextChangedListener(this);
        finish = (ImageView) findViewById(R.id.iv_finish);

        tv_shafa = (TextView) findViewById(R.id.tv_tishi);

        ll_tag = (LinearLayout) findViewById(R.id.ll_tag);
        ll_tags = findViewById(R.id.ll_tags);
        mTagListView = (TagListView) findViewById(R.id.tagview);
        mHotTagListView = (TagListView) findViewById(R.id.hottagview);

        mTipListView = (ListView) findViewById(R.id.tiplist);
        mTipListView.setAdapter(tipAdapter);

        Button deletebtn = (Button) findViewById(R.id.deletebtn);
        deletebtn.setOnClickListener(this);

        content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // onTextChanged checks this flag, so suggestions are only requested and shown
                // while the box has focus; text set while it is unfocused does not open the tip
                // list.
                isNeedShowTip = hasFocus;
            }
        });

        // The data-source tabs live in the main layout, while the sort tabs found below come from
        // headView.
        ll_all = findViewById(R.id.ll_all);
        ll_tb = findViewById(R.id.ll_tb);
        ll_jd = findViewById(R.id.ll_jd);
        ll_all.setOnClickListener(this);
        ll_tb.setOnClickListener(this);
        ll_jd.setOnClickListener(this);

        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_tb = (TextView) findViewById(R.id.tv_tb);
        tv_jd = (TextView) findViewById(R.id.tv_jd);

        ll_all_xian = findViewById(R.id.ll_all_xian);
        ll_tb_xian = findViewById(R.id.ll_tb_xian);
        ll_jd_xian = findViewById(R.id.ll_jd_xian);

        tv_comp = (TextView) headView.findViewById(R.id.ll_comp);
        tv_volume = (TextView) headView.findViewById(R.id.ll_volume);
        tv_price = (TextView) headView.findViewById(R.id.tv_price);
        tv_coupon = (TextView) headView.findViewById(R.id.ll_coupon);
        ll_price = headView.findViewById(R.id.ll_price);
        pricetag1 = (ImageView) headView.findViewById(R.id.pricetag1);
        pricetag2 = (ImageView) headView.findViewById(R.id.pricetag2);

        mGuidImg = (ImageView) findViewById(R.id.guidimg);

        tv_comp.setOnClickListener(this);
        tv_volume.setOnClickListener(this);
        tv_coupon.setOnClickListener(this);
        ll_price.setOnClickListener(this);

        content.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View paramView, int keyCode,
                                 KeyEvent keyEvent) {
                // Enter is consumed for both the down and the up event, but searching and hiding
                // the keyboard happen only on ACTION_UP, so one press does not search twice.
                boolean flag = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        flag = true;
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            bt_search();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);//强制隐藏键盘
                            }
                        }
                        break;
                }

                return flag;
            }
        });

        // Opens the soft keyboard on the box after 500 ms. The call runs on the Timer's own
        // thread, not on the thread running onCreate.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) content.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(content, 0);
            }
        }, 500);

        // History is stored oldest first and joined by ",,;". Inserting each piece at index 0
        // reverses it, so titles is newest first: a stored "a,,;b,,;c" becomes c, b, a.
        String searchHistory = SPUtils.getString(this, "search");
        if (!TextUtils.isEmpty(searchHistory)) {
            String[] split_up = searchHistory.split(",,;");
            for (String st : split_up) {
                titles.add(0, st);
            }
        }
        // Hot keywords are fetched once. setUpData then builds the history tags from titles and
        // hides the history panel when there are none.
        getHotData();
        setUpData();
        mTagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tagView, Tag tag) {
                // Picking a history tag hides the history panel, clears the shown results, puts
                // the keyword in the box with the cursor at its end, and requests page 1. Unlike
                // bt_search, this path does not disable the list or the search button first.
                ll_tag.setVisibility(View.GONE);
                list_search.clear();
                content.setText(tag.getTitle());
                content.setSelection(tag.getTitle().length());
                page = 1;
                inithttp_data(tag.getTitle(), page);
            }
        });
        ImageView deleteall = (ImageView) findViewById(R.id.deleteall);
        deleteall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the stored history and the in-memory list together, so a later
                // addHistory starts from an empty list.
                SPUtils.put(Search_Activity.this, "search", "");
                titles.clear();
                ll_tag.setVisibility(View.GONE);
            }
        });
        mLoadMoreListView = (LoadMoreListView) findViewById(R.id.load_more_list);
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_and_load_more);
        // Pull-to-refresh is disabled; the view's refreshing state is still reset after each
        // response.
        mRefreshAndLoadMoreView.setEnabled(false);
        // The header is added here, before initAdapter sets the adapter. It shifts list positions
        // by the header count, which the item click handler subtracts.
        mLoadMoreListView.addHeaderView(headView);
        finish.setOnClickListener(this);
        search.setOnClickListener(this);
        mLoadMoreListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This runs only when Utils.isContinuity() returns true. The tapped position is
                // shifted past the header views and checked against list_search. With one header,
                // the first product row arrives as 1 and maps to index 0, while a tap on the
                // header gives -1 and is ignored.
                if (Utils.isContinuity()) {
                    position = position - mLoadMoreListView.getHeaderViewsCount();
                    if (position >= 0 && position < list_search.size()) {
                        Shop_Goods_Detail objBean = list_search.get(position);
                        Intent intent = new Intent(activity,
                                GoodsDetailActivity.class);
                        intent.putExtra("detail", objBean);
                        activity.startActivity(intent);
                    }
                }
            }
        });
        // A caller may pass starting text in the "text" extra. If present, it is placed in the box
        // and searched at once with the current sort and data source, which are still the
        // defaults.
        String searchtext = getIntent().getStringExtra("text");
        if (!Utils.isEmpty(searchtext)) {
            content.setText(searchtext);
            bt_search();
        }


    }

    /**
     * Rebuilds every history tag from titles and replaces the tag list's contents. The panel is
     * shown only when there is at least one keyword.
     */
    private void setUpData() {
        mTags.clear();
        for (int i = 0; i < titles.size(); i++) {
            Tag tag = new Tag();
            tag.setId(i);
            tag.setShowDel(false);
            tag.setTitle(titles.get(i));
            tag.setBackgroundResId(R.drawable.red_border_bg);
            mTags.add(tag);
        }
        if (mTags.size() == 0) {
            ll_tag.setVisibility(View.GONE);
        } else {
            ll_tag.setVisibility(View.VISIBLE);
        }
        mTagListView.setTags(mTags);
    }


    /**
     * Runs from a successful page-1 response while myAdapter is still null, so only once per
     * activity. It links the refresh view and the list to each other, installs the load-more
     * listener and sets the adapter. It then shows either the empty-result text or the list.
     */
    private void initAdapter() {

        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
        mLoadMoreListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks for the next page using whatever text is in the box now, not the
                // keyword of the earlier pages. The failure paths undo the increment.
                page = page + 1;
                key = content.getText().toString().trim();
                inithttp_data(key, page);
            }
        });
        myAdapter = new MyAdapter();
        mLoadMoreListView.setAdapter(myAdapter);

        // For an empty first page, the placeholder text replaces the list and load-more is
        // switched off. Otherwise the list is shown and the guide image is hidden.
        if (list_search.size() == 0) {
            tv_shafa.setVisibility(View.VISIBLE);
            mLoadMoreListView.setVisibility(View.INVISIBLE);
            mRefreshAndLoadMoreView.setVisibility(View.INVISIBLE);
            mRefreshAndLoadMoreView.setRefreshing(false);
            mLoadMoreListView.onLoadComplete();
            mLoadMoreListView.setHaveMoreData(false);
        } else {
            tv_shafa.setVisibility(View.INVISIBLE);
            mLoadMoreListView.setVisibility(View.VISIBLE);
            mRefreshAndLoadMoreView.setVisibility(View.VISIBLE);
            mRefreshAndLoadMoreView.setRefreshing(false);
            mLoadMoreListView.onLoadComplete();
            mLoadMoreListView.setHaveMoreData(true);
            mGuidImg.setVisibility(View.GONE);
        }

    }

    /**
     * Starts a fresh search from the box text. Blank or all-space input only shows a toast.
     * Otherwise it disables the result list and search button until the response or a failure
     * re-enables them, hides the tag panel, and requests page 1. The sort and source tabs call
     * this to rerun with new settings.
     */
    private void bt_search() {
        key = content.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            MyToast.showToast(this, "搜索内容为空");
        } else {
            mLoadMoreListView.setEnabled(false);
            search.setEnabled(false);
            ll_tags.setVisibility(View.INVISIBLE);
            page = 1;
            inithttp_data(key, page);
        }
    }

    /**
     * Moves keyword to the front of titles while keeping at most eight entries, then saves the
     * list and rebuilds the tags.
     */
    private void addHistory(String keyword) {
        // A repeated keyword is removed first so it appears only once: searching "a" with history
        // c, b, a gives a, c, b.
        if (titles.contains(keyword)) {
            titles.remove(keyword);
        }
        // At eight entries, the last and oldest one is dropped before insertion, so the size stays
        // at eight.
        if (titles.size() >= 8) {
            titles.remove(titles.size() - 1);
        }
        titles.add(0, keyword);
        String keywordstr = "";
        // Each pass prepends, so the string ends up oldest first. For titles c, b, a it grows to
        // ",,;c", then ",,;b,,;c", then ",,;a,,;b,,;c". Cutting the first three characters leaves
        // "a,,;b,,;c". titles always holds the new keyword here, so there is always a leading
        // delimiter to cut.
        for (int i = 0; i < titles.size(); i++)
            keywordstr = ",,;" + titles.get(i) + keywordstr;
        keywordstr = keywordstr.substring(3);
        SPUtils.put(this, "search", keywordstr);
        setUpData();
    }

    /**
     * Requests one page of results. Every call, including load-more pages, first records keyword
     * in the history. The body is token, clientType and obj, where obj holds page, word, title,
     * isSearch, datatype and the option chosen by curIndex. The reply is parsed with Gson into
     * responseModel.searchListObj.
     */
    private void inithttp_data(final String keyword, final int page) {
        addHistory(keyword);
        String url = "https://m.api-host.example/Rebate/Servers!DataSearch.action";

        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> map_obj = new HashMap<String, Object>();
        map.put("token", SPUtils.getString(this, "token"));

        // curIndex 0 adds no sort field, and 3 sends hascoupon instead of sort.
        switch (curIndex) {
            case 0: //综合

                break;
            case 1: //销量
                map_obj.put("sort", "volume");
                break;
            case 2: //价格
                if (isPriceUp) {
                    map_obj.put("sort", "priceLow");
                } else {
                    map_obj.put("sort", "priceUp");
                }
                break;
            case 3: //优惠券

                map_obj.put("hascoupon", "true");

                break;

        }

        map_obj.put("page", page);
        map_obj.put("word", keyword);
        map_obj.put("isSearch", true);
        map_obj.put("title", keyword);
        map_obj.put("datatype", datatype);

        map.put("obj", map_obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        // Records an analytics event for each request, carrying the keyword, nickname and channel.
        HashMap<String, Object> mobmap = new HashMap<String, Object>();
        mobmap.put("title", "Search_Activity");
        mobmap.put("type", "调用搜索接口");
        mobmap.put("searchData", keyword);
        mobmap.put("name", SPUtils.getString(this, "nickeName"));
        mobmap.put("channel", Utils.getAppMetaData(
                this, "CHANNEL"));
        MobclickAgent.onEventObject(this, "Search_Activity",
                mobmap);
        String json = SerializeUtils.object2Json(map);
        // Setting the box text just before a search fires onTextChanged, which can show the
        // suggestions list; hiding it here lets the results show instead.
        mTipListView.setVisibility(View.GONE);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                h.post(new Runnable() {
                    public void run() {
                        // The parameter page shadows the field. Example: load-more raised the
                        // field to 3 and that request failed, so the field goes back to 2 and the
                        // next load-more asks for 3 again. A failed page 1 leaves the field at 1.
                        if (page > 1) {
                            Search_Activity.this.page = page - 1;
                        }
                        mRefreshAndLoadMoreView.setRefreshing(false);
                        mLoadMoreListView.onLoadComplete();
                        mLoadMoreListView.setEnabled(true);
                        search.setEnabled(true);
                        MyToast.showToast(Search_Activity.this, "连接服务器失败");

                    }
                });
            }

            @Override
            public void onResponse(int code, String res) throws IOException {
                final Gson gson = new Gson();
                // The body is parsed before the Runnable is built; only the screen update is
                // handed to h.post.
                final responseModel.searchListObj mycode = gson.fromJson(res,
                        responseModel.searchListObj.class);
                h.post(new Runnable() {
                    public void run() {
                        if (code == 0) {
                            // A non-empty taskMsg.describe from the server is shown as a toast
                            // before the results are handled.
                            if (mycode.taskMsg != null) {
                                if (!(Utils.isEmpty(mycode.taskMsg.describe))) {
                                    MyToast.showToast(activity, mycode.taskMsg.describe);
                                }
                            }
                            if (page == 1) {
                                // Page 1 replaces list_search with the response list. MyAdapter
                                // reads the static field on every call, so it shows the new data
                                // after notifyDataSetChanged. On the first response, myAdapter is
                                // still null and initAdapter creates it and sets up the views.
                                list_search = mycode.list;
                                if (myAdapter != null) {
                                    if (list_search.size() == 0) {
                                        tv_shafa.setVisibility(View.VISIBLE);
                                        mLoadMoreListView.setVisibility(View.INVISIBLE);
                                        mRefreshAndLoadMoreView
                                                .setVisibility(View.INVISIBLE);
                                        mRefreshAndLoadMoreView.setRefreshing(false);
                                        mLoadMoreListView.onLoadComplete();
                                        mLoadMoreListView.setHaveMoreData(false);
                                    } else {
                                        mLoadMoreListView.setVisibility(View.VISIBLE);
                                        mRefreshAndLoadMoreView
                                                .setVisibility(View.VISIBLE);
                                        mLoadMoreListView.setHaveMoreData(true);
                                        myAdapter.notifyDataSetChanged();
                                        mRefreshAndLoadMoreView.setRefreshing(false);
                                        mLoadMoreListView.onLoadComplete();
                                        tv_shafa.setVisibility(View.INVISIBLE);
                                        mGuidImg.setVisibility(View.GONE);

                                    }
                                } else {
                                    initAdapter();
                                }

                                // The button and list disabled in bt_search are re-enabled here
                                // and on a failure.
                                mLoadMoreListView.setEnabled(true);
                                search.setEnabled(true);
                            } else {
                                List<Shop_Goods_Detail> obj = mycode.list;
                                // A later page with no items switches load-more off and shows a
                                // toast. Otherwise the items are appended after the earlier pages.
                                if (obj.size() == 0) {
                                    mRefreshAndLoadMoreView.setRefreshing(false);
                                    mLoadMoreListView.onLoadComplete();
                                    mLoadMoreListView.setHaveMoreData(false);
                                    MyToast.showToast(Search_Activity.this, "暂无更多");

                                } else {
                                    list_search.addAll(obj);
                                    mLoadMoreListView.setHaveMoreData(true);
                                    myAdapter.notifyDataSetChanged();
                                    mRefreshAndLoadMoreView.setRefreshing(false);
                                    mLoadMoreListView.onLoadComplete();
                                }
                            }
                        } else {
                            // For a non-zero code, page is rolled back as on failure, load-more is
                            // stopped, and the code is handed to SPUtils.responseCode.
                            if (page > 1) {
                                Search_Activity.this.page = page - 1;
                            }
                            mLoadMoreListView.setEnabled(true);
                            search.setEnabled(true);
                            mRefreshAndLoadMoreView.setRefreshing(false);
                            mLoadMoreListView.onLoadComplete();
                            mLoadMoreListView.setHaveMoreData(false);
                            SPUtils.responseCode(Search_Activity.this, code);
                        }
                    }
                });
            }
        });
    }

    /**
     * Renders list_search rows. getCount reads the static field each time, so the adapter follows
     * the list after it is replaced. getItem and getItemId return fixed values, and the click
     * handlers index list_search themselves.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list_search.size();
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
            // Views are looked up once per inflated row and kept in a GoodsViewHolder, stored as
            // the row's plain tag; recycled rows reuse it.
            if (convertView == null) {
                GoodsViewHolder viewHolder = new GoodsViewHolder();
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
            GoodsViewHolder viewHolder = (GoodsViewHolder) convertView.getTag();
            LayoutParams imageParams = viewHolder.image.getLayoutParams();
            // The image is a square 31% of the width DisplayUtil.getMobileWidth reports: 1080
            // gives 334.8, cut to 334 for both sides.
            imageParams.width = (int) (DisplayUtil.getMobileWidth(activity) * 0.31);
            imageParams.height = (int) (DisplayUtil.getMobileWidth(activity) * 0.31);
            viewHolder.image.setLayoutParams(imageParams);
            String imgurl = list_search.get(position).getPict_url();
            if (imgurl != null) {
                // An address without "http" gets an "https:" prefix, which turns a
                // protocol-relative address starting with two slashes into a full one. A null
                // address is passed to Glide as it is.
                if (!imgurl.contains("http")) {
                    imgurl = "https:" + imgurl;
                }
            }

            // Glide loads with 8-pixel rounded corners and shows load_default if the load fails.
            final RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.load_default);
            Glide.with(activity).load(imgurl).apply(options).into(viewHolder.image);

            viewHolder.title.setText(list_search.get(position).getTitle());

            // A positive coupon shows the coupon block and a post-coupon price: the final price
            // minus the coupon's int value, rounded half-up to two places. For 59.9 with a 20
            // coupon, 39.9 is shown. Without a coupon, the final price is shown unchanged.
            if (list_search.get(position).getCoupon_amount() != null && list_search.get(position).getCoupon_amount().intValue() > 0) {
                viewHolder.couponinfo.setVisibility(View.VISIBLE);
                viewHolder.couponamount.setText(list_search.get(position).getCoupon_amount() + "元券");
                Double d = list_search.get(position).getZk_final_price() - list_search.get(position).getCoupon_amount().intValue();
                BigDecimal bg = new BigDecimal(d);
                viewHolder.price.setText("券后价:" + bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
            } else {
                viewHolder.couponinfo.setVisibility(View.GONE);
                viewHolder.price.setText(list_search.get(position).getZk_final_price() + "元");
            }
            // user_type 0 and 1 each pick one of the two shop-type icons.
            if (list_search.get(position).getUser_type() == 0) {
                viewHolder.shoptype.setImageResource(R.drawable.shoptitle_taobao);
            } else {
                if (list_search.get(position).getUser_type() == 1) {
                    viewHolder.shoptype.setImageResource(R.drawable.shoptitle_tmall);
                }
            }
            // A null or empty shop title falls back to the seller nick.
            if (list_search.get(position).getShop_title() == null || list_search.get(position).getShop_title().isEmpty()) {
                viewHolder.shoptitle.setText(list_search.get(position).getNick());
            } else {
                viewHolder.shoptitle.setText(list_search.get(position).getShop_title());
            }
            viewHolder.volume.setText("月售:" + list_search.get(position).getVolume());
            // The maximum-rebate line is hidden when the value is null.
            if (list_search.get(position).getHightRepayPrice() == null) {
                viewHolder.maxreplay.setVisibility(View.GONE);
            } else {
                viewHolder.maxreplay.setVisibility(View.VISIBLE);
                viewHolder.maxreplay.setText("最高返：" + list_search.get(position).getHightRepayPrice() + "元");

            }

            // The position is stored under the layout id as key, so it does not overwrite the
            // view-holder tag. It is refreshed on each bind, so a recycled row opens the item it
            // now shows.
            convertView.setTag(R.layout.goodsitem, position);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position2 = (int) v.getTag(R.layout.goodsitem);
                    Intent intent2 = new Intent(activity,
                            GoodsDetailActivity.class);
                    intent2.putExtra("detail", list_search.get(position2));
                    activity.startActivity(intent2);
                }
            });

            return convertView;
        }

    }

    /**
     * On each ACTION_DOWN, a touch outside the focused EditText hides the keyboard, and the event
     * then goes on to normal dispatch. Other actions go straight to the window and then to
     * onTouchEvent, as the base dispatch does for non-down events.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//强制隐藏键盘
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    //判断点击区域是否要隐藏键盘
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when v is an EditText and the touch lies outside its box in window
        // coordinates; the bounds are exclusive. For a box at left 40, top 100, sized 600 by 80, a
        // touch at (300, 150) keeps the keyboard and (300, 200) hides it. A touch exactly on x =
        // 40 counts as outside. Any other focused view, or none, gives false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id for the back button, the search and clear buttons, the four sort
        // tabs in the header and the three data-source tabs.
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            case R.id.ll_comp:
                // The composite, sales and coupon tabs act only when they change the selection.
                // They recolour the labels and reset both price arrows to grey before searching
                // again.
                if (curIndex != 0) {
                    tv_comp.setTextColor(Color.RED);
                    tv_volume.setTextColor(getResources().getColor(R.color.black_color));
                    tv_price.setTextColor(getResources().getColor(R.color.black_color));
                    tv_coupon.setTextColor(getResources().getColor(R.color.black_color));
                    pricetag1.setBackgroundResource(R.drawable.uptag_gray);
                    pricetag2.setBackgroundResource(R.drawable.downtag_grey);
                    curIndex = 0;
                    bt_search();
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
                    bt_search();
                }
                break;
            case R.id.ll_price:
            case R.id.tv_price:
                // The first tap on the price tab selects it and lights the arrow for the current
                // direction; a tap while it is already selected flips isPriceUp. Either way it
                // searches. Starting from isPriceUp true, the first tap sends priceLow and the
                // second sends priceUp.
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
                    isPriceUp = isPriceUp ? false : true;
                    if (isPriceUp) {
                        pricetag1.setBackgroundResource(R.drawable.uptag);
                        pricetag2.setBackgroundResource(R.drawable.downtag_grey);
                    } else {
                        pricetag1.setBackgroundResource(R.drawable.uptag_gray);
                        pricetag2.setBackgroundResource(R.drawable.downtag);
                    }
                }
                bt_search();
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
                    bt_search();
                }
                break;
            case R.id.deletebtn:
                // Clearing the text fires onTextChanged, which, while the box has focus, shows the
                // history and hot keyword panel again.
                content.setText("");
                break;
            case R.id.ll_all:
                // The source tabs recolour the labels and move the underline. The search reruns
                // only when the result list is visible; otherwise the new datatype applies to the
                // next search.
                if (datatype != 3) {
                    tv_all.setTextColor(Color.RED);
                    tv_tb.setTextColor(Color.GRAY);
                    tv_jd.setTextColor(Color.GRAY);

                    ll_all_xian.setVisibility(View.VISIBLE);
                    ll_tb_xian.setVisibility(View.GONE);
                    ll_jd_xian.setVisibility(View.GONE);

                    datatype = 3;
                    if (mLoadMoreListView.getVisibility() == View.VISIBLE)
                        bt_search();
                }
                break;
            case R.id.bt_search:
                bt_search();
                break;
            case R.id.ll_tb:
                if (datatype != 0) {
                    tv_all.setTextColor(Color.GRAY);
                    tv_tb.setTextColor(Color.RED);
                    tv_jd.setTextColor(Color.GRAY);

                    ll_all_xian.setVisibility(View.GONE);
                    ll_tb_xian.setVisibility(View.VISIBLE);
                    ll_jd_xian.setVisibility(View.GONE);

                    datatype = 0;
                    // The coupon sort tab is shown for datatype 0 and hidden for 2; the all tab
                    // leaves its visibility unchanged.
                    tv_coupon.setVisibility(View.VISIBLE);
                    if (mLoadMoreListView.getVisibility() == View.VISIBLE)
                        bt_search();
                }
                break;
            case R.id.ll_jd:
                if (datatype != 2) {
                    tv_all.setTextColor(Color.GRAY);
                    tv_tb.setTextColor(Color.GRAY);
                    tv_jd.setTextColor(Color.RED);

                    ll_all_xian.setVisibility(View.GONE);
                    ll_tb_xian.setVisibility(View.GONE);
                    ll_jd_xian.setVisibility(View.VISIBLE);

                    datatype = 2;
                    tv_coupon.setVisibility(View.GONE);
                    if (mLoadMoreListView.getVisibility() == View.VISIBLE)
                        bt_search();
                }
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With focus and non-blank text, the suggestions list replaces the tag panel and the
        // results, and a suggestion request is sent for every change. Without focus, or with blank
        // text, the suggestions list is hidden.
        if (!(content.getText().toString().trim().isEmpty()) && isNeedShowTip) {
            mTipListView.setVisibility(View.VISIBLE);
            ll_tags.setVisibility(View.GONE);
            mLoadMoreListView.setVisibility(View.INVISIBLE);
            getTipData(content.getText().toString().trim());
        } else {
            mTipListView.setVisibility(View.GONE);
        }

        // Blank text with focus brings back the tag panel, hides the results and reopens the
        // keyboard.
        if (content.getText().toString().trim().isEmpty() && isNeedShowTip) {
            ll_tags.setVisibility(View.VISIBLE);
            mLoadMoreListView.setVisibility(View.INVISIBLE);
            InputMethodManager inputManager = (InputMethodManager) content.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(content, 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Shows tipList entries. A tap puts the entry in the box and searches it through bt_search,
     * which in turn hides this list.
     */
    class TipAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tipList.size();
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
                convertView = View.inflate(activity, R.layout.tiplist_item, null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(tipList.get(position));
            // The position is kept in the row's tag and read back on tap, so a recycled row
            // searches the entry it currently shows.
            convertView.setTag(position);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    content.setText(tipList.get(position));
                    bt_search();
                }
            });
            return convertView;
        }
    }

    /**
     * Called once, from onCreate, and asks for the top 10 hot keywords. The reply is parsed with
     * fastjson as a JSON array of strings before code is checked. On code 0, each string is
     * appended to the hot tag list and the click listener is installed. A failure leaves the
     * screen unchanged.
     */
    private void getHotData() {
        String url = "https://m.api-host.example/Rebate/Servers!getHotSearch.action";

        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> map_obj = new HashMap<String, Object>();

        map_obj.put("top", 10);

        map.put("obj", map_obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));

        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                h.post(new Runnable() {
                    public void run() {


                    }
                });
            }

            @Override
            public void onResponse(int code, String res) throws IOException {
                Gson gson = new Gson();
                final List<String> mycode = JSON.parseArray(res, String.class);
                if (code == 0) {
                    h.post(new Runnable() {
                        public void run() {
                            for (String str : mycode) {
                                Tag tag = new Tag();
                                tag.setTitle(str);
                                tag.setShowDel(false);
                                mHotTagListView.addTag(tag);
                            }

                            mHotTagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
                                @Override
                                public void onTagClick(TagView tagView, Tag tag) {
                                    // A hot tag hides the tag panel, fills the box and requests
                                    // page 1 directly, which also adds the keyword to the history.
                                    ll_tags.setVisibility(View.GONE);
                                    content.setText(tag.getTitle());
                                    content.setSelection(tag.getTitle().length());
                                    page = 1;
                                    inithttp_data(tag.getTitle(), page);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests suggestions for word, sending the current time in t and a two-character check value
     * in ck. If encoding or hashing throws, ck stays empty and the request is still sent. On code
     * 0, the parsed string list replaces tipList. On failure, it stops the result list's loading
     * indicators and shows a connection toast.
     */
    private void getTipData(final String word) {
        String url = "https://m.api-host.example/Rebate/Servers!getSuggestionData.action";

        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> map_obj = new HashMap<String, Object>();
        map.put("token", SPUtils.getString(this, "token"));

        map_obj.put("word", word);
        long time = System.currentTimeMillis();
        // check value: two characters of the MD5 of the URL-encoded word followed by the timestamp
        String ck = "";
        try {
            // URLEncoder applies form encoding, so a space in word becomes '+' before hashing.
            // substring(8, 10) takes the ninth and tenth characters of the string MD5Utils.md5
            // returns.
            String md5Str = URLEncoder.encode(word, "UTF-8") + time;
            ck = MD5Utils.md5(md5Str).substring(8, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map_obj.put("t", time);
        map_obj.put("ck", ck);
        map.put("obj", map_obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));

        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                h.post(new Runnable() {
                    public void run() {
                        mRefreshAndLoadMoreView.setRefreshing(false);
                        mLoadMoreListView.onLoadComplete();
                        MyToast.showToast(Search_Activity.this, "连接服务器失败");

                    }
                });
            }

            @Override
            public void onResponse(int code, String res) throws IOException {
                Gson gson = new Gson();
                if (code == 0) {
                    final List<String> mycode = JSON.parseArray(res, String.class);
                    h.post(new Runnable() {
                        public void run() {
                            tipList = mycode;
                            tipAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * onResume and onPause only call through to the base class.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
