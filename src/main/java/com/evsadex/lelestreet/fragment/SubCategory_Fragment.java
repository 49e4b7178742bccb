/*
 * Shows one category's goods as a paged, sortable list with pull-to-refresh and load-more.
 * onCreateView builds the view once: it reads the arguments set by newInstance, wires the header
 * sort controls and the refresh and load-more callbacks, and fires the first request. Each request
 * goes through inithttp_data, which builds a JSON body from the shared page, curIndex and
 * isPriceUp fields and posts the reply back through a Handler. Page 1 replaces list_data and later
 * pages append to it. MyAdapter draws list_data and opens the detail screen when a row is tapped.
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

public class SubCategory_Fragment extends Fragment implements View.OnClickListener {
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates the fragment; the
	 * success path posts UI updates through it.
	 */
	Handler handler=new Handler();
	private Activity activity;
	private MyAdapter myAdapter;
	private LoadMoreListView mLoadMoreListView;
	private View loading;
	private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
	private View rootView;
	private View headView;
	private TextView tv_comp, tv_volume, tv_price, tv_coupon;
	private ImageView pricetag1, pricetag2;
	private View ll_price;
	/**
	 * Selected sort tab: 0 default order, 1 volume, 2 price, 3 coupon. onClick sets it and
	 * inithttp_data reads it.
	 */
	private int curIndex = 0;
	/**
	 * Changes only when the price tab is tapped while it is already selected.
	 */
	private boolean isPriceUp = true;
	/**
	 * One-based page number. A refresh or a sort change resets it to 1, and load-more increments
	 * it.
	 */
	private int page = 1;
	private int id = 1;
	private boolean isMix = false;
	private String menuType = "";
	private boolean hascoupon = false;
	private String sort = "";
	/**
	 * The rows MyAdapter draws. A page-1 reply replaces this reference instead of clearing it.
	 */
	List<Shop_Goods_Detail> list_data = new ArrayList<Shop_Goods_Detail>();
	/**
	 * Retry view, shown after an error or failed request.
	 */
	private View oncemore;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		// Inflated only once, so a recreated view reuses rootView and skips the arguments,
		// analytics and first request. findviewbyid must run before the other setup calls because
		// they use its views. The reply that uses myAdapter is posted through a Handler, so it
		// runs after intView has set the adapter.
		if(rootView==null){
			activity= getActivity()==null? new MainActivity(): getActivity();
			rootView = inflater.inflate(R.layout.sub_fragement, container,
					false);
			// getArguments is expected to hold the bundle built by newInstance; any other
			// construction leaves it null here.
			menuType = getArguments().getString("menuType");
			id = getArguments().getInt("id");
			isMix = getArguments().getBoolean("isMix");
			HashMap<String, Object> mobmap = new HashMap<String, Object>();
			mobmap.put("title", "SubCategory_Fragment");
			mobmap.put("type", "进入子类目Fragment");
			mobmap.put("menuType", menuType);
			mobmap.put("id", ""+id);
			mobmap.put("name", SPUtils.getString(activity, "nickeName"));
			mobmap.put("channel", Utils.getAppMetaData(activity, "CHANNEL"));
			MobclickAgent.onEventObject(activity,"子类目Fragment页面",mobmap);
			findviewbyid();
			initData();
			inithttp_data();
			intView();
		}
		return rootView;
	}
	/**
	 * The bundle keys must match the ones read in onCreateView.
	 */
	public static SubCategory_Fragment newInstance(String type,int id,boolean isMix) {
		SubCategory_Fragment newFragment = new SubCategory_Fragment();
		Bundle bundle = new Bundle();
		bundle.putString("menuType", type);
		bundle.putInt("id", id);
		bundle.putBoolean("isMix", isMix);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	private void findviewbyid() {
		mLoadMoreListView = (LoadMoreListView) rootView
				.findViewById(R.id.load_more_list);
		mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) rootView
				.findViewById(R.id.refresh_all);
		loading=rootView.findViewById(R.id.loading);
		ImageView loadingimg=(ImageView) rootView.findViewById(R.id.loadingimg);
		// Animated loading image, shown until the first reply or failure hides it.
		Glide.with(activity).asGif().load(R.drawable.loadingpage).into(loadingimg);
		oncemore=rootView.findViewById(R.id.oncemore);
		oncemore.setOnClickListener(this);
		headView = View.inflate(activity, R.layout.category_head, null);
		tv_comp = (TextView) headView.findViewById(R.id.ll_comp);
		tv_volume = (TextView) headView.findViewById(R.id.ll_volume);
		tv_price = (TextView) headView.findViewById(R.id.tv_price);
		tv_coupon = (TextView) headView.findViewById(R.id.ll_coupon);
		ll_price = headView.findViewById(R.id.ll_price);
		pricetag1=(ImageView)headView.findViewById(R.id.pricetag1);
		pricetag2=(ImageView)headView.findViewById(R.id.pricetag2);
		tv_comp.setOnClickListener(this);
		tv_volume.setOnClickListener(this);
		tv_coupon.setOnClickListener(this);
		ll_price.setOnClickListener(this);
		// The header is added before setAdapter, as older ListView versions require. It takes list
		// position 0, so rows rely on their own click listeners, which use the adapter position.
		mLoadMoreListView.addHeaderView(headView, null, true);

	}

	private void intView() {
		myAdapter = new MyAdapter();
		mLoadMoreListView.setAdapter(myAdapter);
		mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (Utils.isContinuity()) {

				}
			}

		});

	}

	/**
	 * isMix picks which of the two endpoints is called. The current page, sort tab and price
	 * direction are copied into the request on each call.
	 */
	private void inithttp_data() {
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> obj = new HashMap<String, Object>();
		String url = "";
		if (isMix) {
			url = "https://m.rebate-shop.example/Rebate/Servers!getAppMenuDataById.action";
		} else {
			url = "https://m.rebate-shop.example/Rebate/Servers!LoadGoodsDataById.action";
		}
		obj.put("page", page);
		obj.put("id", id);
		obj.put("dsr", "45000");
		// Example: curIndex 2 with isPriceUp true sends sort "priceLow". curIndex 0 sends no sort
		// key, and curIndex 3 sends only the hascoupon flag.
		switch (curIndex) {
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
		// Body shape: {"obj":{page,id,dsr,sort or hascoupon},"clientType":"android","token":...}.
		map.put("obj", obj);
		map.put("clientType", "android");
		map.put("token", SPUtils.getString(activity, "token"));
		String json = SerializeUtils.object2Json(map);
		HttpUtils.inithttp_data(url, json, new HttpCallback() {
			@Override
			public void onResponse(int code, String res) throws IOException {
				Logger.i("结果:" + res);
				Gson gson=new Gson();
				// Code 0 means success. The body is parsed on the callback's thread, and only the
				// view work is posted.
				if (code==0) {
					responseModel.goodsListObj data=gson.fromJson(res, responseModel.goodsListObj.class);
					handler.post(new Runnable() {
						@Override
						public void run() {
							loading.setVisibility(View.GONE);
							oncemore.setVisibility(View.GONE);
							// A page-1 reply, whether from a refresh or a sort change, replaces
							// the list. Later pages append to it.
							if (page==1) {
								list_data=data.list;
							}else{
								list_data.addAll(data.list);
							}
							// Fewer than 10 rows marks the last page. For example, a page
							// returning 7 rows turns load-more off. A full page of 10 keeps it on,
							// and a following empty page then turns it off.
							if (data.list.size()<10) {
								mLoadMoreListView.setHaveMoreData(false);
							} else {
								mLoadMoreListView.setHaveMoreData(true);
							}
							// Both indicators are stopped, because either a pull or a load-more
							// may have started the request.
							mLoadMoreListView.onLoadComplete();
							mRefreshAndLoadMoreView.setRefreshing(false);
							myAdapter.notifyDataSetChanged();
						}
					});
				} else {
					// On a non-zero code the body itself is shown as the toast text, with double
					// quotes removed, and the retry view asks for the same page again.
					h.post(new Runnable() {
						@Override
						public void run() {
							mLoadMoreListView.onLoadComplete();
							mRefreshAndLoadMoreView.setRefreshing(false);
							oncemore.setVisibility(View.VISIBLE);
							loading.setVisibility(View.GONE);
							MyToast.showToast(activity,res.replace("\"", ""));
						}
					});
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				// On a transport failure page is left unchanged, so tapping the retry view
				// requests the same page again.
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
		});

	}
	/**
	 * Second Handler, used by the error and failure paths.
	 */
	Handler h=new Handler();
	/**
	 * Links the refresh layout and the list to each other so they can coordinate refresh and
	 * load-more. Must run after findviewbyid.
	 */
	private void initData() {
		mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
		mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
		mRefreshAndLoadMoreView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {//下拉刷新
						// A pull always restarts from the first page and keeps the current sort.
						page = 1;
						inithttp_data();
					}
				});
		mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {//加载更多
				// The page is incremented before the request, so the request asks for the next
				// page.
				page = page + 1;
				inithttp_data();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The comprehensive, volume and coupon tabs request again only when they change the
		// selection. The price tab always requests, because a repeat tap flips the direction. Each
		// change recolours the tab labels and the two price arrows.
		switch (v.getId()) {
		case R.id.ll_comp:
			if (curIndex != 0) {
				tv_comp.setTextColor(Color.RED);
				tv_volume.setTextColor(Color.GRAY);
				tv_price.setTextColor(Color.GRAY);
				tv_coupon.setTextColor(Color.GRAY);
				pricetag1.setBackgroundResource(R.drawable.uptag_gray);
				pricetag2.setBackgroundResource(R.drawable.downtag_grey);
				curIndex = 0;
				page = 1;
				inithttp_data();
			}
			break;
		case R.id.ll_volume:
			if (curIndex != 1) {
				tv_comp.setTextColor(Color.GRAY);
				tv_volume.setTextColor(Color.RED);
				tv_price.setTextColor(Color.GRAY);
				tv_coupon.setTextColor(Color.GRAY);
				pricetag1.setBackgroundResource(R.drawable.uptag_gray);
				pricetag2.setBackgroundResource(R.drawable.downtag_grey);
				curIndex = 1;
				page = 1;
				inithttp_data();
			}
			break;
		case R.id.ll_price:
		// Either price id is handled here.
		case R.id.tv_price:
			if (curIndex != 2) {
				tv_comp.setTextColor(Color.GRAY);
				tv_volume.setTextColor(Color.GRAY);
				tv_price.setTextColor(Color.RED);
				tv_coupon.setTextColor(Color.GRAY);
				// First tap on price, with isPriceUp true: the up arrow is lit, curIndex becomes 2
				// and the request sends "priceLow". A second tap sets isPriceUp to false, lights
				// the down arrow and sends "priceUp".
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
				tv_comp.setTextColor(Color.GRAY);
				tv_volume.setTextColor(Color.GRAY);
				tv_price.setTextColor(Color.GRAY);
				tv_coupon.setTextColor(Color.RED);
				pricetag1.setBackgroundResource(R.drawable.uptag_gray);
				pricetag2.setBackgroundResource(R.drawable.downtag_grey);
				curIndex = 3;
				page = 1;
				inithttp_data();
			}
			break;
		case R.id.oncemore:
			// Retry shows the loading image and repeats the request with the unchanged page and
			// sort.
			loading.setVisibility(View.VISIBLE);
			inithttp_data();
			break;
		}
	}

	public void scrollToTop() {
		// Position 0 is the header, so this scrolls to the very top.
		mLoadMoreListView.smoothScrollToPositionFromTop(0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing for analytics, closed by the matching call in onPause.
		MobclickAgent.onPageStart("Category_Fragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Category_Fragment");
	}

	public static void onPageStart(String title) {
		
	}

	public static void onPageEnd(String title) {
		
	}

	/**
	 * Reads list_data through the fragment field, so the count follows whichever list is current.
	 * notifyDataSetChanged must follow each replace or append.
	 */
	class MyAdapter extends BaseAdapter{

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
		public View getView(final int position, View convertView,
							ViewGroup parent) {

				// Holder pattern: child views are looked up only when a row is first inflated,
				// then read back from the tag on reuse.
				if (convertView==null) {
					GoodsViewHolder viewHolder=new GoodsViewHolder();
					convertView=View.inflate(activity, R.layout.goodsitem, null);
					viewHolder.image=(ImageView) convertView.findViewById(R.id.image);
					viewHolder.title=(TextView) convertView.findViewById(R.id.title);
					viewHolder.couponinfo=(LinearLayout) convertView.findViewById(R.id.couponinfo);
					viewHolder.price=(TextView) convertView.findViewById(R.id.price);
					viewHolder.couponamount=(TextView) convertView.findViewById(R.id.couponamount);
					viewHolder.shoptype=(ImageView) convertView.findViewById(R.id.shoptype);
					viewHolder.shoptitle=(TextView) convertView.findViewById(R.id.shoptitle);
					viewHolder.volume=(TextView) convertView.findViewById(R.id.volume);
					viewHolder.maxreplay=(TextView) convertView.findViewById(R.id.maxrepay);
					convertView.setTag(viewHolder);
				}
				GoodsViewHolder viewHolder=(GoodsViewHolder) convertView.getTag();
				ViewGroup.LayoutParams imageParams = viewHolder.image.getLayoutParams();
				// Square thumbnail at 31% of the screen width. For example, a width of 1080 px
				// gives (int)334.8 = 334 px per side.
				imageParams.width =(int) (DisplayUtil.getMobileWidth(activity) * 0.31);
				imageParams.height = (int) (DisplayUtil.getMobileWidth(activity) * 0.31);
				viewHolder.image.setLayoutParams(imageParams);
				
				String imgurl=list_data.get(position).getPict_url();
				if (imgurl!=null&&!imgurl.contains("http")) {
					imgurl="https:"+imgurl;
				}
				RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.load_default);
				Glide.with(activity).load(imgurl).apply(options).into(viewHolder.image);

				viewHolder.title.setText(list_data.get(position).getTitle());
				
				// The price after the coupon subtracts the coupon's integer part from
				// zk_final_price. It is rounded to 2 places with mode 4, ROUND_HALF_UP. For
				// example, 59.9 with a 10 coupon gives 49.9, shown as "49.9" because doubleValue
				// drops the trailing zero.
				if (list_data.get(position).getCoupon_amount()!=null&&list_data.get(position).getCoupon_amount().intValue()>0) {
					viewHolder.couponinfo.setVisibility(View.VISIBLE);
					viewHolder.couponamount.setText(list_data.get(position).getCoupon_amount()+"元券");
					Double d=list_data.get(position).getZk_final_price()-list_data.get(position).getCoupon_amount().intValue();
					BigDecimal bg = new BigDecimal(d);
					viewHolder.price.setText("券后价:"+bg.setScale(2, 4).doubleValue()+"元");
				}else{
					viewHolder.couponinfo.setVisibility(View.GONE);
					viewHolder.price.setText(list_data.get(position).getZk_final_price()+"元");
				}
				// user_type 0 and 1 choose between two shop badges. Any other value leaves
				// whatever badge the recycled row last showed.
				if (list_data.get(position).getUser_type().intValue()==0) {
					viewHolder.shoptype.setImageResource(R.drawable.shoptitle_taobao);
				}else if (list_data.get(position).getUser_type().intValue()==1) {
					viewHolder.shoptype.setImageResource(R.drawable.shoptitle_tmall);
				}
				// When the shop title is null or empty, the seller nick is shown instead.
				if (list_data.get(position).getShop_title()!=null&&!list_data.get(position).getShop_title().equals("")) {
					viewHolder.shoptitle.setText(list_data.get(position).getShop_title());
				}else{
					viewHolder.shoptitle.setText(list_data.get(position).getNick());
				}
				viewHolder.volume.setText("月售:"+list_data.get(position).getVolume());
				// The maximum-return line is hidden when the value is null or 0.
				if (list_data.get(position).getHightRepayPrice()==null||list_data.get(position).getHightRepayPrice()==0) {
					viewHolder.maxreplay.setVisibility(View.GONE);
				}else{
					viewHolder.maxreplay.setVisibility(View.VISIBLE);
					viewHolder.maxreplay.setText("最高返："+list_data.get(position).getHightRepayPrice()+"元");
				}
				// The listener is set again on every bind so it captures this call's position, not
				// the position of the row the view was recycled from.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(activity, GoodsDetailActivity.class);
						intent.putExtra("detail", list_data.get(position));
						activity.startActivity(intent);
					}
				});
			return convertView;
		}

	}

}
