/*
 * Shows the detail screen of one roll giveaway, chosen by the "rollId" intent extra: a paged grid
 * of its prize goods, a header with totals, a list of winners and a grid of joined users. onCreate
 * binds the views and attaches the winners adapter, then sends a cmd "106" detail request. That
 * request's success callback refills the shared lists and maps, sets the join button from the roll
 * status, and rebuilds the pager and the header. Joining (cmd "107", with a login first when
 * needed) fetches the details again on success, and liking (cmd "114") writes the returned text
 * into the like count. Tapping a prize cell or a winner row opens that goods URL through
 * Utils.gotoShop, but only when the shopping app package it checks for is installed.
 */
package com.evsadex.lelestreet.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.LoginCallBack;
import com.evsadex.lelestreet.bean.ResponseCode;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.fragment.UserFragment;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.AndroidUtils.ToastTools;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.TimeUtil;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.LoadMoreListView;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.view.RefreshAndLoadMoreView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class RollDetailActivity extends SwipeBackActivity implements View.OnClickListener ,ViewPager.OnPageChangeListener {
    private ViewGroup points;// 小圆点容器
    private ImageView[] ivPoints;// 小圆点图片集合
    private int currentPage;// 当前页面

    /**
     * Holds one GridView page for each mPageSize goods; the selected page index is mirrored in
     * currentPage by onPageSelected.
     */
    private ViewPager goodsViewPager;
    private GridView mGridView;
    private FragmentActivity activity;
    private int resultCode = 61;
    /**
     * Goods per pager page; it is used both to split goods_list_data into pages and to map a
     * tapped cell back to its index in that list.
     */
    private int mPageSize = 6;
    private int page=1;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private LoadMoreListView mLoadMoreListView;
    private MyAdapter myAdapter;
    /**
     * Filled by initGoodsListViewPaper; this same list object, not a copy, is handed to
     * MyViewPagerAdapter.
     */
    private List<View> viewPagerList = new ArrayList<>();
    private String rollId;
    /**
     * All goods of the roll in pager order: unlucky props first, then lucked props appended after
     * them.
     */
    List<responseModel.rollGoodsInfo> goods_list_data = new ArrayList<>();
    List<responseModel.rollLuckedUserinfo> luckeduser_list_data = new ArrayList<>();
    /**
     * Lucked goods keyed by propId as a string; winner rows resolve their comma-separated
     * luckyProps ids here, and the winners list click reads the goods URL from it.
     */
    Map<String,responseModel.rollGoodsInfo> luckedGoodsMap = new HashMap<>();
    /**
     * Lucked goods keyed by their position in luckedProps_obj.
     */
    Map<Integer,responseModel.rollGoodsInfo> luckedIndexGoodsMap = new HashMap<>();
    /**
     * Users who joined the roll; GridAdapter shows at most the first 50.
     */
    List<responseModel.rollUserinfo> joinUserList = new ArrayList<>();
    GridAdapter myGridAdapter = new GridAdapter();
    /**
     * Latest roll detail from the server; initHead reads every header value from it, so it must be
     * assigned before initHead runs.
     */
    responseModel.rollDetailInfo info;
    /**
     * Join button; the detail callback greys it out and stops clicks unless the roll is running
     * and not yet joined.
     */
    Button joinbtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.roll_detail_activity);
        View xian = findViewById(R.id.head_xian);
        Utils.makeStatusBarTransparent(this, xian);
        // The same rollId is sent in the detail, join and like requests.
        rollId=getIntent().getStringExtra("rollId");

        // Analytics event for entering the page, carrying the stored nickname and the app's
        // CHANNEL metadata value.
        HashMap<String, Object> mobmap = new HashMap<>();
        mobmap.put("title", "RollDetailActivity");
        mobmap.put("type", "进入福利详情页面");
        mobmap.put("name", SPUtils.getString(this, "nickeName"));
        mobmap.put("channel", Utils.getAppMetaData(this, "CHANNEL"));
        MobclickAgent.onEventObject(this, "RollDetailActivity", mobmap);

        // The order matters: intView uses mLoadMoreListView found in findviewbyid, and
        // inithttp_data's callback uses views and adapters set up by both.
        findviewbyid();
        intView();
        inithttp_data();

    }

    private void findviewbyid() {
        mLoadMoreListView = findViewById(R.id.load_more_list);
        mRefreshAndLoadMoreView = findViewById(R.id.refresh_all);
        // Load-more is switched off because the winners arrive all at once in the detail response.
        mLoadMoreListView.setHaveMoreData(false);
        goodsViewPager = findViewById(R.id.viewpager);
        points = findViewById(R.id.points);
        mGridView = findViewById(R.id.joinuser_list);
        // The grid starts out bound to the empty joinUserList; the detail callback fills that list
        // and notifies this adapter.
        mGridView.setAdapter(myGridAdapter);
        ImageView iv_finish = findViewById(R.id.iv_finish);
        iv_finish.setOnClickListener(this);
        joinbtn = findViewById(R.id.joinbtn);
        joinbtn.setOnClickListener(this);
        View like = findViewById(R.id.like);
        like.setOnClickListener(this);
    }


    private void intView() {
        myAdapter = new MyAdapter();
        mLoadMoreListView.setAdapter(myAdapter);
        // The click goes by the row's tag, not its position: MyAdapter.getView tags each row with
        // the last goods id of that winner, which is then looked up in luckedGoodsMap.
        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String idstr = (String) view.getTag();
                String url=luckedGoodsMap.get(idstr).goodsUrl;
                // A fixed scheme prefix is put in front of the goods URL before it is passed to
                // Utils.gotoShop.
                url="taobao:"+url;
                // When the package is missing, only a toast is shown and no navigation happens.
                if (!Utils.isPkgInstalled(activity, "com.taobao.taobao")) {
                    ToastTools.getDefault().show("请下载安装淘宝！");
                }else {
                    Utils.gotoShop(activity,url);
                }
            }
        });

    }

    private void inithttp_data() {
        // Request body shape: {"obj":{"cmd":"106","rollId":…},"clientType":"android","token":…};
        // cmd "106" returns the roll detail, which is parsed as rollDetailObj.
        Map<String, Object> map = new HashMap<>();
        Map<String, String> obj = new HashMap<>();
        String url = "https://m.rebate-shop.example/Rebate/Rolls!GameEntrance.action";
        obj.put("cmd", "106");
        obj.put("rollId", rollId);
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);

        // Every view change in these callbacks is posted through h rather than done in the
        // callback body.
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure the refresh indicator is stopped so it does not
                        // keep spinning, and a connection-failed toast is shown.
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                mRefreshAndLoadMoreView.setRefreshing(false);
                                MyToast.showToast(activity, "连接服务器失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(int code,String res) throws IOException {
                        Logger.i("结果:" + res);
                        Gson gson = new Gson();
                        // Code 0 means success; for any other code the body is taken as message
                        // text and shown with its double quotes stripped.
                        if (code==0) {
                            final responseModel.rollDetailObj data = gson.fromJson(res, responseModel.rollDetailObj.class);
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Status 0 (not started) and 2 (ended) always disable the
                                    // button; status 1 disables it only when joined is Boolean
                                    // TRUE, and the null check avoids unboxing a null Boolean,
                                    // which would throw.
                                    switch (data.rollinfo.status){
                                        case 0:
                                            joinbtn.setBackgroundResource(R.color.gray_bgcolor);
                                            joinbtn.setText("未开始");
                                            joinbtn.setClickable(false);
                                            break;
                                        case 1:
                                            if (data.rollinfo.joined!=null&&data.rollinfo.joined){
                                                joinbtn.setBackgroundResource(R.color.gray_bgcolor);
                                                joinbtn.setText("已参加");
                                                joinbtn.setClickable(false);
                                            }
                                            break;
                                        case 2:
                                            joinbtn.setBackgroundResource(R.color.gray_bgcolor);
                                            joinbtn.setText("已结束");
                                            joinbtn.setClickable(false);
                                            break;
                                            default:
                                                break;
                                    }
                                    // The lists are cleared before being refilled, so the refetch
                                    // after joining replaces the data instead of appending to it;
                                    // for example, 4 unlucky and 2 lucked props give 6 items, with
                                    // the lucked ones at indices 4 and 5.
                                    goods_list_data.clear();
                                    if (data.rollinfo.unLuckyProps_obj!=null)
                                        goods_list_data.addAll(data.rollinfo.unLuckyProps_obj);
                                    if (data.rollinfo.luckedProps_obj!=null){
                                        goods_list_data.addAll(data.rollinfo.luckedProps_obj);
                                        luckedGoodsMap.clear();
                                        for (int i = 0; i < data.rollinfo.luckedProps_obj.size(); i++) {
                                            // propId+"" turns the id into a string key, so propId
                                            // 42 becomes "42", which matches the strings that
                                            // MyAdapter gets by splitting luckyProps.
                                            luckedGoodsMap.put(data.rollinfo.luckedProps_obj.get(i).propId+"",data.rollinfo.luckedProps_obj.get(i));
                                            luckedIndexGoodsMap.put(i,data.rollinfo.luckedProps_obj.get(i));
                                        }
                                    }
                                    luckeduser_list_data.clear();
                                    if (data.rollinfo.luckyUsers!=null)
                                        luckeduser_list_data.addAll(data.rollinfo.luckyUsers);
                                    joinUserList.clear();
                                    if (data.rollinfo.joinUsers!=null)
                                        joinUserList.addAll(data.rollinfo.joinUsers);
                                    // Assigned before initHead below, because initHead reads only
                                    // from info.
                                    info = data.rollinfo;
                                    TextView upCount=activity.findViewById(R.id.likenum);
                                    // likenum is set here and set again from the same upCount in
                                    // initHead.
                                    upCount.setText(""+data.rollinfo.upCount);
                                    // The pager and header are rebuilt before the adapters are
                                    // notified, and the refresh indicator is stopped last.
                                    initGoodsListViewPaper();
                                    initHead();
                                    myAdapter.notifyDataSetChanged();
                                    myGridAdapter.notifyDataSetChanged();
                                    mRefreshAndLoadMoreView.setRefreshing(false);
                                }
                            });


                        }else {
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    mRefreshAndLoadMoreView.setRefreshing(false);
                                    MyToast.showToast(activity,res.replace("\"",""));
                                }
                            });
                        }


                    }
                });
    }

    /**
     * Fills the header views from info; it must run after info has been assigned in the detail
     * callback.
     */
    private void initHead() {
        ImageView head =(ImageView) activity.findViewById(R.id.icon);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(50)).error(R.drawable.load_default);
        Glide.with(activity).load(info.iconUrl).apply(options).into(head);
        TextView title =(TextView) activity.findViewById(R.id.title);
        title.setText(info.title);
        TextView view =(TextView) activity.findViewById(R.id.subtitle);
        TextView likenum =(TextView) activity.findViewById(R.id.likenum);
        likenum.setText(""+info.upCount);
        TextView desc =(TextView) activity.findViewById(R.id.desc);
        // The two-character sequence backslash-n in the comment text is turned into real line
        // breaks.
        desc.setText(info.comment.replace("\\n","\n"));
        TextView totalnum =(TextView) activity.findViewById(R.id.totalnum);
        totalnum.setText("¥"+info.totalValue+"元");
        TextView rollgoodsnum =(TextView) activity.findViewById(R.id.rollgoodsnum);
        // A null lucked or unlucky list counts as 0; the winner count instead comes straight from
        // the server's luckyUserSize.
        rollgoodsnum.setText(""+(info.luckedProps_obj == null ? 0 : info.luckedProps_obj.size()));
        TextView rollnum =(TextView) activity.findViewById(R.id.rollnum);
        rollnum.setText(""+info.luckyUserSize);
        TextView unrollnum =(TextView) activity.findViewById(R.id.unrollnum);
        unrollnum.setText(""+(info.unLuckyProps_obj == null ? 0 : info.unLuckyProps_obj.size()));
    }

    /**
     * Builds one GridView page per mPageSize goods, plus one indicator dot per page, and installs
     * a new pager adapter over them.
     */
    private void initGoodsListViewPaper() {
        // 重新加载时清除旧的页面和小点
        viewPagerList.clear();
        points.removeAllViews();
        // the new adapter shows the first page, and setAdapter does not call onPageSelected
        currentPage = 0;
        // For example, 13 goods give ceil(13/6.0) = 3 pages; 0 goods give 0 pages, which means an
        // empty pager and no dots.
        int totalPage = (int) Math.ceil(goods_list_data.size() * 1.0
                / mPageSize);
        for (int i = 0; i < totalPage; i++) {
            GridView gridView = (GridView) LayoutInflater.from(activity)
                    .inflate(R.layout.roll_gridview_layout, goodsViewPager,
                            false);
            // Each page adapter gets the whole shared goods list plus its own page index and shows
            // only its own slice.
            gridView.setAdapter(new MyGridViewAdapter(activity,
                    goods_list_data, i, mPageSize));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped cell is mapped to its index in the whole list using currentPage;
                    // for example, cell 2 on page 1 gives 2 + 1*6 = 8. This depends on
                    // onPageSelected keeping currentPage current.
                    int pos=position+currentPage*mPageSize;
                    String url=goods_list_data.get(pos).goodsUrl;
                    url="taobao:"+url;
                    if (!Utils.isPkgInstalled(activity, "com.taobao.taobao")) {
                        ToastTools.getDefault().show("请下载安装淘宝！");
                    }else {
                        Utils.gotoShop(activity,url);
                    }
                }
            });
            viewPagerList.add(gridView);
        }
        goodsViewPager.setAdapter(new MyViewPagerAdapter(
                viewPagerList));

        // 添加小点
        ivPoints = new ImageView[totalPage];
        for (int i = 0; i < ivPoints.length; i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            // The first dot starts red because the new adapter opens on page 0.
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.origin_red);
            } else {
                imageView.setBackgroundResource(R.drawable.origin_gray);
            }
            ivPoints[i] = imageView;
            // 设置每个小圆点距离左边的间距
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // These margins space the dots 40 pixels apart.
            layoutParams.leftMargin = 20;
            layoutParams.rightMargin = 20;
            // 将小圆点layout添加到容器中
            points.addView(imageView, layoutParams);
        }

        // 设置小圆点的监听
        goodsViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The dots are recoloured first, then currentPage is stored for the grid click mapping.
        setImageBackground(position);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Colours the dot at selectItems red and all others gray; ivPoints must already have been
     * built by initGoodsListViewPaper.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < ivPoints.length; i++) {
            if (i == selectItems) {
                ivPoints[i].setBackgroundResource(R.drawable.origin_red);
            } else {
                ivPoints[i].setBackgroundResource(R.drawable.origin_gray);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_finish:
                finish();
                break;
            case R.id.joinbtn:
                // When checkLoginState returns 0, a login runs first and JoinRoll follows only in
                // its success callback; on any other value the join request goes out right away.
                if (UserFragment.checkLoginState(activity)==0){
                    UserFragment.getLogin(new LoginCallBack() {
                        @Override
                        public void onFailure() {
                            MyToast.showToast(activity,"登录失败");
                        }

                        @Override
                        public void onSuccess(String token) {
                            JoinRoll();
                        }
                    },activity);
                }else {
                    JoinRoll();
                }
                break;
            case R.id.like:
                likeClick();
            default:
                break;
        }
    }

    /**
     * Sends cmd "114" for this roll using the same request body shape as the detail request.
     */
    private void likeClick() {
        Map<String, Object> map = new HashMap<>();
        Map<String, String> obj = new HashMap<>();
        String url = "https://m.rebate-shop.example/Rebate/Rolls!GameEntrance.action";
        obj.put("cmd", "114");
        obj.put("rollId", rollId);
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);

        HttpUtils.inithttp_data(url, json, new HttpCallback() {
                    // A network failure here is handled with an empty body, so no message appears.
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }
                    @Override
                    public void onResponse(int code, String res) throws IOException {
                        Logger.i("结果:" + res);
                        Gson gson = new Gson();
                        if (code==0){
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    MyToast.showToast(activity, "点赞成功");
                                    TextView textView=activity.findViewById(R.id.likenum);
                                    // On success the like count view shows the raw response body,
                                    // not a parsed number.
                                    textView.setText(res);
                                }
                            });
                        }else {
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Any non-zero code shows the body as a message, with double
                                    // quotes removed.
                                    MyToast.showToast(activity,res.replace("\"",""));
                                }
                            });
                        }

                    }

                }
        );
    }

    /**
     * Sends cmd "107" to join this roll; on success it shows a toast and calls inithttp_data
     * again, so the button, lists and header reflect the joined state.
     */
    private void JoinRoll() {
        Map<String, Object> map = new HashMap<>();
        Map<String, String> obj = new HashMap<>();
        String url = "https://m.rebate-shop.example/Rebate/Rolls!GameEntrance.action";
        obj.put("cmd", "107");
        obj.put("rollId", rollId);
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        Logger.i("json:"+json+";url:"+url);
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
            public void onResponse(int code, String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson = new Gson();
                if (code==0){
                    final ResponseCode code1 = gson.fromJson(res, ResponseCode.class);
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            MyToast.showToast(activity, "参加成功");
                            inithttp_data();
                        }
                    });
                }else {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the raw response body is appended to the join-failed
                            // toast, without stripping quotes.
                            MyToast.showToast(activity, "参加失败："+res);
                        }
                    });

                }

            }

        });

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
     * Pager adapter over pre-built page views: each page's view object doubles as its key, so
     * pages are added and removed instead of being inflated.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> viewLists;

        public MyViewPagerAdapter(List<View> viewLists) {
            super();
            this.viewLists = viewLists;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // The view leaves the container when its page is destroyed, so instantiateItem can add
            // it again when the user comes back to that page.
            container.removeView(viewLists.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pre-built view is added and then returned as the key, which isViewFromObject
            // matches by identity.
            container.addView(viewLists.get(position));
            return viewLists.get(position);
        }

        @Override
        public int getCount() {
            return viewLists == null ? 0 : viewLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Shows one page's slice of the shared goods list, from index mIndex*mPagerSize up to
     * mPagerSize items.
     */
    public class MyGridViewAdapter extends BaseAdapter {
        private Context context;
        private List<responseModel.rollGoodsInfo> listData;
        private int mIndex;
        private int mPagerSize;
        private LayoutInflater inflater;

        public MyGridViewAdapter(Context context,
                                 List<responseModel.rollGoodsInfo> listData, int mIndex,
                                 int mPagerSize) {
            this.context = context;
            this.listData = listData;
            this.mIndex = mIndex;
            this.mPagerSize = mPagerSize;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // With 13 goods and a page size of 6: pages 0 and 1 return 6, because 13 > 6 and 13 >
            // 12; page 2 returns 13 - 12 = 1, because 13 > 18 is false.
            return listData.size() > (mIndex + 1) * mPagerSize ? mPagerSize
                    : (listData.size() - mIndex * mPagerSize);
        }

        @Override
        public Object getItem(int position) {
            return listData.get(mIndex * mPagerSize + position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the item's index in the whole list, not its position within the page.
            return mIndex * mPagerSize + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated only when no recycled view exists; the holder then saves repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.roll_detail_gridview_item,
                        parent, false);
                holder = new ViewHolder();
                holder.proName = (TextView) convertView
                        .findViewById(R.id.title);
                holder.imgUrl =  convertView
                        .findViewById(R.id.imgUrl);
                holder.price = (TextView) convertView
                        .findViewById(R.id.price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Turns the page-local position into an index in the whole list before reading the
            // bean.
            position = position + mIndex * mPagerSize;
            responseModel.rollGoodsInfo bean = listData.get(position);

            holder.proName.setText(bean.propName);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(20)).error(R.drawable.load_default);
            // Images load through the outer activity, with rounded corners and a default image on
            // error.
            Glide.with(activity).load(bean.iconUrl).apply(options).into(holder.imgUrl);
            holder.price.setText("¥"+bean.money+"元");

            return convertView;
        }

        class ViewHolder {
          private TextView proName;
          private ImageView imgUrl;
          private TextView price;
        }
    }
    /**
     * Winner rows built from luckeduser_list_data; each row's text and goods image come from
     * luckedGoodsMap, so that map must be filled before the list is notified.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return luckeduser_list_data.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null; the row click relies on the view tag instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView==null)
                convertView = View.inflate(activity,R.layout.roll_lucked_users_item,null);
            responseModel.rollLuckedUserinfo item = luckeduser_list_data.get(position);
            ImageView headicon =(ImageView)convertView.findViewById(R.id.headicon);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(50)).error(R.drawable.load_default);
            Glide.with(activity).load(item.headImg).apply(options).into(headicon);
            TextView desc = convertView.findViewById(R.id.desc);
            TextView nickname = convertView.findViewById(R.id.nickname);
            nickname.setText(item.userName);
            // The description is the formatted lucky time, a fixed phrase, then each won goods
            // name followed by a separator.
            String date= TimeUtil.wordTime(item.luckyDate);
            String descstr=date+"免费获得商品";
            // For example, luckyProps "3,7" appends the names of goods 3 and 7, while the image
            // and the row tag come from the last id, 7.
            String[] goodsids=item.luckyProps.split(",");
            String goodsurl="";
            ImageView goodsimg =(ImageView)convertView.findViewById(R.id.goodsimg);
            String goodsid="";
            for (String id:goodsids){
                descstr+=luckedGoodsMap.get(id).propName+"、";
                goodsurl=luckedGoodsMap.get(id).iconUrl;
                goodsid=id;
            }
            // 去掉末尾的分隔符
            descstr=descstr.substring(0,descstr.length()-1);
            desc.setText(descstr);
            options = RequestOptions.bitmapTransform(new RoundedCorners(20)).error(R.drawable.load_default);
            Glide.with(activity).load(goodsurl).apply(options).into(goodsimg);
            convertView.setTag(goodsid);
            // Odd rows get a light red background and even rows white, so rows alternate.
            if (position%2==1)
                convertView.setBackgroundResource(R.drawable.light_red_radus_bg);
            else
                convertView.setBackgroundResource(R.color.white);
            return convertView;
        }
    }
    /**
     * Joined-user grid capped at 50 cells: 73 joined users show 50, and 12 show 12.
     */
    class GridAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return joinUserList.size()<=50?joinUserList.size():50;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A layout is inflated only when there is no recycled view; the image and name are
            // rebound on every call.
            if (convertView==null){

                convertView = View.inflate(activity,R.layout.image_text_item,null);
                ImageView head =(ImageView) convertView.findViewById(R.id.image);
                LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) head.getLayoutParams();
                head.setLayoutParams(params);
            }
            // Positions below 50 always stay inside joinUserList, because getCount never exceeds
            // its size.
            responseModel.rollUserinfo item=joinUserList.get(position);
            ImageView head =(ImageView) convertView .findViewById(R.id.image);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(50)).error(R.drawable.load_default);
            Glide.with(activity).load(item.headImg).apply(options).into(head);
            TextView text =(TextView) convertView.findViewById(R.id.text);
            text.setText(item.userName);
            return convertView;
        }
    }

}
