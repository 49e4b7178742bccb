/*
 * Shows one product category as a goods list with pull-to-refresh and load-more, headed by a grid
 * of child categories and a row of sort tabs. The first onCreateView reads the menu type and id
 * from the arguments, wires the views, then sends two independent requests: getSubCategoryData
 * fills subCategoryList for the grid and inithttp_data fills list_data for MyAdapter. The fields
 * page, curIndex and isPriceUp are shared state; refresh, load-more and tab clicks change them and
 * then call inithttp_data, which builds its request from them. Network replies reach the views
 * only through Handler posts.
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

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.activity.GoodsDetailActivity;
import com.evsadex.lelestreet.activity.MainActivity;
import com.evsadex.lelestreet.activity.SubCategoryActivity;
import com.evsadex.lelestreet.bean.GetAppMenuByPid;
import com.evsadex.lelestreet.bean.GoodsViewHolder;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.Shop_Goods_Detail;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.CustomGridView;
import com.evsadex.lelestreet.view.DisplayUtil;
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

/**
 * Acts as the click listener for the header's sort tabs and the retry view; a single onClick
 * switches on the view id.
 */
public class Category_Fragment extends Fragment implements View.OnClickListener{

    private Activity activity;
    private LoadMoreListView mLoadMoreListView;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private View loading;
    /**
     * Kept across onCreateView calls; once set, the same view is returned and no setup or request
     * is repeated.
     */
    private View rootView; //剛創建的
    private TextView tv_comp,tv_volume,tv_price,tv_coupon;
    private ImageView pricetag1,pricetag2;
    private View ll_price;
    private View oncemore;
    private View headView;
    private MyAdapter myAdapter;
    private CustomGridView mGridView;//二级类目列表
    /**
     * The same list instance is kept for the fragment's life and refilled in place, because
     * category_adapter reads this field on every call.
     */
    private List<GetAppMenuByPid.ObjBean> subCategoryList= new ArrayList<GetAppMenuByPid.ObjBean>();

    /**
     * Selected sort tab: 0 default, 1 volume, 2 price, 3 coupon only; inithttp_data maps it to
     * request fields.
     */
    private int curIndex=0;
    /**
     * Price direction, read only while curIndex is 2: true sends sort=priceLow, false sends
     * sort=priceUp.
     */
    private boolean isPriceUp=true;
    /**
     * 1-based page of the latest goods request; reset to 1 on refresh and tab change, incremented
     * on load-more, stepped back when the server answers with a non-zero code.
     */
    private int page=1;//加载页数
    private int id=1;//类目id
    private String menuType="";
    private boolean hascoupon=false;
    private String sort="";

    /**
     * Created with the fragment, so its Runnables run on the looper of the constructing thread,
     * where the views are changed.
     */
    Handler uiHandler=new Handler();


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on the first call; later calls return the kept rootView with its loaded
        // data.
        if (rootView == null) {
            activity = getActivity()==null?new MainActivity():getActivity();
            rootView = inflater.inflate(R.layout.sub_fragement, container, false); //RootView类目页面
            // The arguments must hold the keys put by newInstance; the id is used both as the
            // goods category and as the parent id for the child grid.
            menuType=getArguments().getString("menuType");
            id=getArguments().getInt("id");
            // Analytics event attributes: the category identity, the stored nickname and the
            // CHANNEL entry from the app metadata.
            HashMap<String ,Object> mobmap=new HashMap<>();
            mobmap.put("title","Category_Fragment");
            mobmap.put("type","进入类目Fragment");
            mobmap.put("menuType",menuType);
            mobmap.put("id",id+"");
            mobmap.put("name", SPUtils.getString(activity,"nickeName"));
            mobmap.put("channel", Utils.getAppMetaData(activity,"CHANNEL"));
            MobclickAgent.onEventObject(activity,"类目Fragment页面",mobmap);
            // Order matters: views must be found and the header attached before intView sets
            // adapters, and both must exist before a reply tries to update them.
            findviewbyid();
            intView();
            inithttp_data();
        }
        return rootView;
    }

    //带参数的代参构造方法
    public static Category_Fragment newInstance(String type,int id){
        // Values travel in the arguments Bundle, which the framework restores when it recreates
        // the fragment, so onCreateView can read them back.
        Category_Fragment newFragment=new Category_Fragment();
        Bundle bundle=new Bundle();
        bundle.putString("menuType",type);
        bundle.putInt("id",id);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    private void findviewbyid() {
        mLoadMoreListView = (LoadMoreListView) rootView.findViewById(R.id.load_more_list);//全部为上拉下拉刷新局部
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) rootView.findViewById(R.id.refresh_all);//上拉下拉的局部
        loading=rootView.findViewById(R.id.loading);//加载中的loading界面。
        ImageView loadingimg= (ImageView) rootView.findViewById(R.id.loadingimg);
        // Animated loading graphic, hidden by the first goods reply or failure.
        Glide.with(activity).asGif().load(R.drawable.loadingpage).into(loadingimg);
        // Retry view, made visible after a failed goods request; clicking it re-runs inithttp_data
        // for the current page.
        oncemore=rootView.findViewById(R.id.oncemore);
        oncemore.setOnClickListener(this);
        // Inflated without a parent and added to the list below, so the grid and tabs scroll with
        // the goods and occupy list position 0.
        headView = View.inflate(activity,R.layout.category_head,null);
        mGridView= (CustomGridView) headView.findViewById(R.id.subcategory);
        mGridView.setVisibility(View.VISIBLE);
        tv_comp= (TextView) headView.findViewById(R.id.ll_comp);
        tv_volume= (TextView) headView.findViewById(R.id.ll_volume);
        tv_price= (TextView) headView.findViewById(R.id.tv_price);
        tv_coupon= (TextView) headView.findViewById(R.id.ll_coupon);
        ll_price=headView.findViewById(R.id.ll_price);
        pricetag1= (ImageView) headView.findViewById(R.id.pricetag1);
        pricetag2= (ImageView) headView.findViewById(R.id.pricetag2);
        tv_comp.setOnClickListener(this);
        tv_volume.setOnClickListener(this);
        tv_coupon.setOnClickListener(this);
        ll_price.setOnClickListener(this);
        // Added here, before intView calls setAdapter, because older ListView versions reject
        // headers added after an adapter is set.
        mLoadMoreListView.addHeaderView(headView,null,true);

    }

    //初始数据
    private void intView() {
        // category_adapter is a field initialized at construction, so it already exists here; the
        // grid starts empty and fills when getSubCategoryData's reply arrives.
        mGridView.setAdapter(category_adapter);//设置二级类目列表
        getSubCategoryData();//获取二级类目列表
        // Links the list and the refresh layout in both directions before any listener is
        // attached.
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);

        mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes the reply replace list_data instead of appending to
                // it.
                page=1;
                inithttp_data();
            }
        });
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page advances before the request; a non-zero reply code steps it back, so the
                // next load-more asks for the same page again.
                page=page+1;
                inithttp_data();

            }
        });
        myAdapter=new MyAdapter();
        mLoadMoreListView.setAdapter(myAdapter);
        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(Utils.isContinuity()) {

                }
            }
        });
    }

    Handler handler = new Handler();
    /**
     * 根据类目来设置数据列表
     * **/
    private void inithttp_data(){
        // Request body is {obj, clientType, token}, where obj carries the paging, category and
        // sort parameters.
        Map<String,Object> map=new HashMap<String,Object>();
        Map<String ,Object> obj=new HashMap<String ,Object>();
        String url="https://m.shop.example/Rebate/Servers!getAppMenuDataById.action";
        obj.put("page",page);
        obj.put("id",id);
        obj.put("dsr","45000");
        // Tab 0 adds no sort key. Example: curIndex 2 with isPriceUp true sends sort=priceLow;
        // tapping price again flips isPriceUp and the next request sends priceUp. Tab 3 sends a
        // coupon filter instead of a sort.
        switch (curIndex){
            case 1:obj.put("sort","volume");break;
            case 2:if(isPriceUp){
                obj.put("sort","priceLow");
            }else {
                obj.put("sort","priceUp");
            }break;
            case 3:obj.put("hascoupon","true");break;
            default:
                break;
        }
        map.put("obj",obj);
        map.put("clientType","android");
        map.put("token", SPUtils.getString(activity,"token"));
        String json= SerializeUtils.object2Json(map);
        // the page asked for: a refresh or a new sort starts again at page 1, and a later page's
        // reply that comes after it is dropped
        final int reqPage = page;
        // The callback methods may run off the view thread, so every view change below is posted
        // through a Handler.
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            /**
             * 请求错误
             *
             * @param e    抛出异常对象
             */
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure clears both spinners and shows the retry view; page is left unchanged,
                // so a retry repeats the same page number.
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

            /**
             * 请求成功
             *
             * @param res 请求响应内容
             */
            @Override
            public void onResponse(final int code, final String res) throws IOException {
                Logger.i("结果:" + res);
                Gson gson=new Gson();
                // Parsed on the callback's thread before posting; the result is used only when
                // code is 0.
                final responseModel.goodsListObj data=gson.fromJson(res, responseModel.goodsListObj.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reqPage != page) {
                            return;
                        }
                        loading.setVisibility(View.GONE);
                        oncemore.setVisibility(View.GONE);
                        if (code == 0) {
                            // Page 1 swaps in the reply's list object itself, and MyAdapter reads
                            // list_data on every call, so it sees the new list; later pages append
                            // to the existing one.
                            if(page==1){
                                list_data=data.list;
                            }else{
                                list_data.addAll(data.list);
                            }

                            // Fewer than 10 items ends paging: a reply of 7 turns load-more off,
                            // while a reply of exactly 10 keeps it on, and the next page may then
                            // come back empty.
                            if(data.list.size()<10) {
                                mLoadMoreListView.setHaveMoreData(false);
                            } else {
                                mLoadMoreListView.setHaveMoreData(true);
                            }
                            mLoadMoreListView.onLoadComplete();
                            mRefreshAndLoadMoreView.setRefreshing(false);
                            myAdapter.notifyDataSetChanged();
                        } else {
                            // Undoes the load-more increment so page again names the last page
                            // shown; page 1 is never lowered.
                            if (page > 1) {
                                page--;
                            }
                            mLoadMoreListView.onLoadComplete();
                            mRefreshAndLoadMoreView.setRefreshing(false);
                            // Non-zero codes are handed to SPUtils.responseCode together with the
                            // host activity.
                            SPUtils.responseCode(getActivity(),code);
                        }
                    }
                });

            }
        });
    }


    /**
     * Fetches the child categories of id and refills subCategoryList; it runs once per created
     * view, not on refresh or sort changes.
     */
    private void getSubCategoryData(){
        String url="https://m.shop.example/Rebate/Servers!getAppMenuByPid.action";
        Map<String,Object> map=new HashMap<>();
        Map<String,Object> obj=new HashMap<>();
        obj.put("pid",id);
        map.put("obj",obj);
        map.put("clientType","android");
        map.put("token",SPUtils.getString(activity,"token"));
        String json=SerializeUtils.object2Json(map);
        Logger.i("类目菜单请求开始：");
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            /**
             * 请求错误
             *
             * @param e    抛出异常对象
             */
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure only shows a toast after 800 ms; the grid keeps what it had, which is
                // nothing on first load.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.showToast(getActivity(),"连接服务器失败");
                    }
                },800);
            }
            /**
             * 请求成功
             *
             * @param res 请求响应内容
             */
            @Override
            public void onResponse(final int code, final String res) throws IOException {
                Gson gson=new Gson();
                Logger.i("类目菜单获取到数据："+res);
                // The whole response body is parsed as a JSON array of menu entries, not as an
                // object wrapper.
                final List<GetAppMenuByPid.ObjBean> menu= JSON.parseArray(res,GetAppMenuByPid.ObjBean.class);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(code==0){
                            // Cleared and refilled rather than reassigned, which keeps the
                            // instance category_adapter reads.
                            subCategoryList.clear();
                            subCategoryList.addAll(menu);
                            category_adapter.notifyDataSetChanged();
                        }else {
                            SPUtils.responseCode(getActivity(),code);
                        }
                    }
                });
            }
        });
    }

    //返回顶部
    public void scrollToTop(){
        // Public for the host to call; scrolls to position 0, the header, with no offset.
        mLoadMoreListView.smoothScrollToPositionFromTop(0,0);
    }

    @Override
    public void onClick(View v) {
        // Tapping the already selected default, volume or coupon tab does nothing; each branch
        // that switches tabs colours the chosen label red, greys the others, resets page to 1 and
        // reloads.
        switch (v.getId()){
            case R.id.ll_comp:
                if(curIndex!=0) {
                    tv_comp.setTextColor(Color.RED);
                    tv_volume.setTextColor(getResources().getColor(R.color.black_color));
                    tv_price.setTextColor(getResources().getColor(R.color.black_color));
                    tv_coupon.setTextColor(getResources().getColor(R.color.black_color));
                    pricetag1.setBackgroundResource(R.drawable.uptag_gray);
                    pricetag2.setBackgroundResource(R.drawable.downtag_grey);
                    curIndex=0;
                    page=1;
                    inithttp_data();
                }
                break;
            case R.id.ll_volume:
                if(curIndex!=1){
                    tv_comp.setTextColor(getResources().getColor(R.color.black_color));
                    tv_volume.setTextColor(Color.RED);
                    tv_price.setTextColor(getResources().getColor(R.color.black_color));
                    tv_coupon.setTextColor(getResources().getColor(R.color.black_color));
                    pricetag1.setBackgroundResource(R.drawable.uptag_gray);
                    pricetag2.setBackgroundResource(R.drawable.downtag_grey);
                    curIndex=1;
                    page=1;
                    inithttp_data();
                }
                break;
            // Both the price container and its label route here. The first tap selects price and
            // keeps the previous direction; each further tap flips isPriceUp. In both cases the
            // arrows are redrawn and the list reloads from page 1.
            case R.id.ll_price:
            case R.id.tv_price:
                if(curIndex!=2){
                    tv_comp.setTextColor(getResources().getColor(R.color.black_color));
                    tv_volume.setTextColor(getResources().getColor(R.color.black_color));
                    tv_price.setTextColor(Color.RED);
                    tv_coupon.setTextColor(getResources().getColor(R.color.black_color));
                    // The arrow icons mirror isPriceUp: the up arrow is lit when true, the down
                    // arrow when false.
                    if(isPriceUp){
                        pricetag1.setBackgroundResource(R.drawable.uptag);
                        pricetag2.setBackgroundResource(R.drawable.downtag_grey);
                    }else {
                        pricetag1.setBackgroundResource(R.drawable.uptag_gray);
                        pricetag2.setBackgroundResource(R.drawable.downtag);
                    }
                    curIndex=2;
                }else {
                    isPriceUp=!isPriceUp;
                    if(isPriceUp){
                        pricetag1.setBackgroundResource(R.drawable.uptag);
                        pricetag2.setBackgroundResource(R.drawable.downtag_grey);
                    }else {
                        pricetag1.setBackgroundResource(R.drawable.uptag_gray);
                        pricetag2.setBackgroundResource(R.drawable.downtag);
                    }

                }
                page=1;
                inithttp_data();
                break;
            case R.id.ll_coupon:
                if(curIndex!=3) {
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
            // Retry shows the loading view again and repeats the request with the unchanged page
            // and sort.
            case R.id.oncemore:
                loading.setVisibility(View.VISIBLE);
                inithttp_data();
                break;
        }
    }


    /**
     * Goods shown by MyAdapter; a page-1 reply replaces the whole list, so code must read it
     * through this field and not hold on to an older reference.
     */
    List<Shop_Goods_Detail> list_data=new ArrayList<>();
    /**
     * 商品列表
     *
     * **/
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

            // A holder is created only for new rows; recycled rows reuse the one stored in their
            // tag, so every field below is set again on each bind, and each visibility is set in
            // both branches.
            if (convertView == null) {
                GoodsViewHolder viewHolder=new GoodsViewHolder();
                convertView = View.inflate(activity, R.layout.goodsitem, null);

                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.couponinfo = (LinearLayout) convertView.findViewById(R.id.couponinfo);
                viewHolder.price = (TextView) convertView.findViewById(R.id.price);
                viewHolder.couponamount=(TextView)convertView.findViewById(R.id.couponamount);
                viewHolder.shoptype=(ImageView)convertView.findViewById(R.id.shoptype);
                viewHolder.shoptitle=(TextView)convertView.findViewById(R.id.shoptitle);
                viewHolder.volume=(TextView) convertView.findViewById(R.id.volume);
                viewHolder.maxreplay=(TextView) convertView.findViewById(R.id.maxrepay);
                convertView.setTag(viewHolder);
            }
            GoodsViewHolder viewHolder= (GoodsViewHolder) convertView.getTag();

            ViewGroup.LayoutParams imageParams = viewHolder.image.getLayoutParams();
            // Square image at 31% of the screen width: on a 1080-pixel-wide screen, 1080 * 0.31 =
            // 334.8, cast down to 334.
            imageParams.width=(int)(DisplayUtil.getMobileWidth(activity)*0.31);
            imageParams.height=(int)(DisplayUtil.getMobileWidth(activity)*0.31);
            viewHolder.image.setLayoutParams(imageParams);

            String imgurl=list_data.get(position).getPict_url();
            // Addresses without http get an https: prefix, which turns a scheme-relative
            // //host/path into an absolute address.
            if (imgurl != null && !imgurl.contains("http")) {
                imgurl = "https:" + imgurl;
            }
            // Corners are rounded by 8 pixels, and load_default is shown if the image fails to
            // load.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.load_default);
            Glide.with(activity).load(imgurl).apply(options).into(viewHolder.image);

            viewHolder.title.setText(list_data.get(position).getTitle());

            // Coupons below 1 count as none because intValue truncates. The price after the coupon
            // subtracts the integer coupon amount and rounds half up to two decimals: a price of
            // 39.9 with a coupon of 5 gives 34.90, shown through doubleValue as 券后价:34.9元.
            if(list_data.get(position).getCoupon_amount()!=null&&list_data.get(position).getCoupon_amount().intValue()>0){
                viewHolder.couponinfo.setVisibility(View.VISIBLE);
                viewHolder.couponamount.setText(list_data.get(position).getCoupon_amount() + "元券");
                Double d =list_data.get(position).getZk_final_price()-list_data.get(position).getCoupon_amount().intValue();
                BigDecimal bg = new BigDecimal(d);
                viewHolder.price.setText("券后价:"+bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"元");

            }else {
                viewHolder.couponinfo.setVisibility(View.GONE);
                viewHolder.price.setText(list_data.get(position).getZk_final_price() + "元");
            }

            // Only user_type 0 and 1 set a shop badge image here.
            if(list_data.get(position).getUser_type()==0){
                viewHolder.shoptype.setImageResource(R.drawable.shoptitle_taobao);
            }else if(list_data.get(position).getUser_type()==1){
                viewHolder.shoptype.setImageResource(R.drawable.shoptitle_tmall);
            }
            // The shop title falls back to the seller nick when it is null or empty.
            if(list_data.get(position).getShop_title()!=null&&!list_data.get(position).getShop_title().equals("")) {
                viewHolder.shoptitle.setText(list_data.get(position).getShop_title());
            }else {
                viewHolder.shoptitle.setText(list_data.get(position).getNick());
            }
            viewHolder.volume.setText("月售:"+list_data.get(position).getVolume());
            // The maximum rebate line is hidden when the value is null or exactly zero.
            if(list_data.get(position).getHightRepayPrice()!=null&&list_data.get(position).getHightRepayPrice().doubleValue()!=0.0) {
                viewHolder.maxreplay.setVisibility(View.VISIBLE);
                viewHolder.maxreplay.setText("最高返：" + list_data.get(position).getHightRepayPrice() + "元");
            }else {
                viewHolder.maxreplay.setVisibility(View.GONE);
            }

            // The listener sits on the row itself and captures the adapter position, so the list
            // header does not shift it. The tapped item goes to the detail screen under the key
            // detail, which needs Shop_Goods_Detail to be Parcelable or Serializable.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(activity,GoodsDetailActivity.class);
                    intent.putExtra("detail",list_data.get(position));//保存搜索结果属性内容
                    activity.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Grid adapter for the child categories; it is built at construction so that intView can
     * attach it.
     */
    private BaseAdapter category_adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return subCategoryList.size();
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
                convertView = View.inflate(activity, R.layout.image_text_item, null);
                // The icon size is computed once per new cell from the root view width: a root
                // 1080 pixels wide gives 1080/6 - 10 = 170 pixels square.
                int screenWidth=activity.getWindow().getDecorView().getRootView().getWidth();
                ImageView image = (ImageView) convertView.findViewById(R.id.image);
                LinearLayout.LayoutParams imageparams=new  LinearLayout.LayoutParams(screenWidth/6-10,screenWidth/6-10);
                image.setLayoutParams(imageparams);
            }
            final int index=position;
            ImageView image= (ImageView) convertView.findViewById(R.id.image);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.load_default);
            if(subCategoryList.get(position).getIcon()!=null) {
                // The icon path is appended to the site root, which is produced by removing the
                // path name from the base address.
                Glide.with(activity).load("https://m.shop.example/Rebate".replace("Rebate","") + subCategoryList.get(position).getIcon()).apply(options).into(image);
            }
            TextView title= (TextView) convertView.findViewById(R.id.text);
            title.setText(subCategoryList.get(position).getName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the child category screen with its id and name; index is a final copy
                    // of position for use inside the listener.
                    Intent intent=new Intent(activity,SubCategoryActivity.class);
                    intent.putExtra("id",subCategoryList.get(index).getId());
                    intent.putExtra("name",subCategoryList.get(index).getName());
                    activity.startActivity(intent);
                }
            });
            return convertView;
        }
    };

    public static void onPageStart(String viewName) {

    }

    public static void onPageEnd(String viewName) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause are paired, so the analytics library times the
        // period this fragment is in the foreground.
        MobclickAgent.onPageStart("Category_Fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Category_Fragment");
    }
}
