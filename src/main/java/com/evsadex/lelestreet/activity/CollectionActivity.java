/*
 * Shows the signed-in user's collected goods in a list that supports pull-to-refresh and
 * load-more, fetching them from the server one page at a time. onCreate records an analytics
 * event, wires the views and requests page 1. Refresh resets the page counter to 1 and load-more
 * increments it, and both then call the same request method. Results are applied inside a posted
 * Runnable, which updates the shared page counter and list_data and then stops the loading
 * indicators. The inner adapter reads list_data on every call, so notifyDataSetChanged is enough
 * to redraw the list after a successful load.
 */
package com.evsadex.lelestreet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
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

public class CollectionActivity extends SwipeBackActivity implements View.OnClickListener {

	private FragmentActivity activity;
	private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
	private LoadMoreListView mLoadMoreListView;
	private MyAdapter myAdapter;
    private int resultCode = 61;
	/**
	 * 1-based page number sent to the server. It is raised before a load-more request and stepped
	 * back when that request fails, so a retry asks for the same page again.
	 */
	private int page=1;

	/**
	 * Backing list for the adapter. It is replaced when page 1 arrives and appended to for every
	 * later page.
	 */
	List<Shop_Goods_Detail> list_data = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.collection_activity);
		View xian = findViewById(R.id.head_xian);
		Utils.makeStatusBarTransparent(this, true,xian);

		// Attributes for the analytics event; the nickname and channel are read from preferences
		// and manifest metadata.
		HashMap<String, Object> mobmap = new HashMap<String, Object>();
		mobmap.put("title", "CollectionActivity");
		mobmap.put("type", "进入我的商品收藏页面");
		mobmap.put("name", SPUtils.getString(this, "nickeName"));
		mobmap.put("channel", Utils.getAppMetaData(this, "CHANNEL"));
		MobclickAgent.onEventObject(this, "CollectionActivity", mobmap);

		findviewbyid();
		intView();
		// The first request runs with page still at its initial value of 1.
		inithttp_data();
	}


	private void findviewbyid(){
		mLoadMoreListView = (LoadMoreListView) findViewById(R.id.load_more_list);
		mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_all);


		ImageView iv_finish = (ImageView) findViewById(R.id.iv_finish);
		iv_finish.setOnClickListener(this);
	}

	private void intView(){
		mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
		mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				// Restarting at page 1 makes the response replace the list instead of appending to
				// it.
				page =1;
				inithttp_data();
			}
		});
		mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override public void onLoadMore() {
				// The counter is raised before the request, and both failure paths undo this.
				page = page +1;
				inithttp_data();
			}
		});

		myAdapter = new MyAdapter();
		mLoadMoreListView.setAdapter(myAdapter);
		mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (Utils.isContinuity()){
				}
			}
		});
	}

	/**
	 * Builds a JSON body of the form {obj:{page:"2"}, clientType:"android", token:...}; the page
	 * number is sent as a string.
	 */
	private void inithttp_data(){
		Map<String, Object> map =new HashMap<>();
		Map<String,String> obj = new HashMap<>();

		String url = "https://m.rebate-mall.example/Rebate/Users!LoadCollection.action";

		obj.put("page", page + "");
		map.put("obj", obj);
		map.put("clientType", "android");
		map.put("token", SPUtils.getString(activity,"token"));
		String json = SerializeUtils.object2Json(map);
		HttpUtils.inithttp_data(url,json, new HttpCallback() {

			@Override
			public void onFailure(Call call, IOException e) {
				h.post(new Runnable() {
					@Override
					public void run() {
						// The counter is only lowered above 1, so it never drops below 1. For
						// example, a failed load-more for page 3 sets it back to 2, and the next
						// load-more asks for page 3 again.
						if (page > 1) {
							page = page - 1;
						}
						// Both indicators are cleared so the list does not stay stuck in a loading
						// state after an error.
						mRefreshAndLoadMoreView.setRefreshing(false);
						mLoadMoreListView.onLoadComplete();
						MyToast.showToast(activity,"连接服务器失败");
					}
				});
			}

			@Override
			public void onResponse(final int code, String res) throws IOException {
				Logger.i("结果:"+res);
				Gson gson = new Gson();
				// The response is parsed on the callback's thread. Only the view and list updates
				// run inside the posted Runnable.
				final responseModel.goodsListObj data = gson.fromJson(res, responseModel.goodsListObj.class);

				h.post(new Runnable() {
					@Override
					public void run() {
						if (code == 0) {
							if (page == 1) {
								// The reference is replaced rather than copied; the adapter keeps
								// working because it reads list_data on every call.
								list_data = data.list;
							} else {
								list_data.addAll(data.list);
							}
							// A page with fewer than 10 items is treated as the last one. For
							// example, a page of 7 items turns off load-more.
							if (data.list.size() < 10) {
								mLoadMoreListView.setHaveMoreData(false);
							}
							// The list area is hidden entirely when there are no collected goods.
							if (list_data.size() == 0) {
								mRefreshAndLoadMoreView.setVisibility(View.GONE);
							} else {
								mRefreshAndLoadMoreView.setVisibility(View.VISIBLE);
							}

							mLoadMoreListView.onLoadComplete();
							mRefreshAndLoadMoreView.setRefreshing(false);
							myAdapter.notifyDataSetChanged();
						} else {
							if (page > 1) {
								page = page - 1;
							}
							mLoadMoreListView.onLoadComplete();
							mRefreshAndLoadMoreView.setRefreshing(false);
							// Any non-zero code is handed to SPUtils.responseCode for app-wide
							// handling.
							SPUtils.responseCode(activity,code);
						}
					}
				});
			}
		});
	}

	@Override public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_finish:
				finish();
				break;
			case R.id.detail:
				Intent intent = new Intent(activity, IncomeDetailActivity.class);
				activity.startActivity(intent);
				break;
		}
	}

	@Override protected void onResume() {
		super.onResume();
	}

	@Override protected void onPause() {
		super.onPause();
	}

	class MyAdapter extends BaseAdapter {

		@Override public int getCount() {
			return list_data.size();
		}

		@Override public Object getItem(int position) {
			return list_data.get(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the view-holder pattern: child views are looked up only when a row is inflated, and
		 * recycled rows reuse the holder stored in their tag.
		 */
		@Override public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				GoodsViewHolder viewHolder = new GoodsViewHolder();
				convertView = View.inflate(activity, R.layout.goodsitem, null);

				viewHolder.image = (ImageView)convertView.findViewById(R.id.image);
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

			ViewGroup.LayoutParams imageParams = viewHolder.image.getLayoutParams();
			// The image is a square whose side is 31% of the screen width. For example, a 1080 px
			// wide screen gives 334 px.
			imageParams.width = (int) (DisplayUtil.getMobileWidth(activity) * 0.31);
			imageParams.height = (int) (DisplayUtil.getMobileWidth(activity) * 0.31);
			viewHolder.image.setLayoutParams(imageParams);

			String imgurl = list_data.get(position).getPict_url();
			if (imgurl!=null&&!imgurl.contains("http")){
				imgurl = "https:"+imgurl;
			}
			RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8)).error(R.drawable.load_default);
			Glide.with(activity).load(imgurl).apply(options).into(viewHolder.image);

			viewHolder.title.setText(list_data.get(position).getTitle());
			if (list_data.get(position).getCoupon_amount() != null && list_data.get(position).getCoupon_amount().intValue()>0) {
				viewHolder.couponinfo.setVisibility(View.VISIBLE);
				viewHolder.couponamount.setText(list_data.get(position).getCoupon_amount() + "元券");
				// The coupon price is the final price minus the integer part of the coupon amount,
				// rounded half-up to 2 decimals. For example, 19.99 - 5 gives 14.989999… as a
				// double, which is shown as 14.99.
				Double d = list_data.get(position).getZk_final_price() - list_data.get(position).getCoupon_amount().intValue();
				BigDecimal bg = new BigDecimal(d);
				viewHolder.price.setText("券后价:"+bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");

			} else {
				viewHolder.couponinfo.setVisibility(View.GONE);
				viewHolder.price.setText(list_data.get(position).getZk_final_price() + "元");
			}
			// Only user_type values 0 and 1 set an icon. Any other value keeps the icon left over
			// from the row's previous use.
			if (list_data.get(position).getUser_type() == 0) {//店铺类型
				viewHolder.shoptype.setImageResource(R.drawable.shoptitle_taobao);//taobao
			} else if (list_data.get(position).getUser_type() == 1) {
				viewHolder.shoptype.setImageResource(R.drawable.shoptitle_tmall);//tianmao
			}
			// The seller nickname is used when the shop title is null or empty.
			if (list_data.get(position).getShop_title() != null && !list_data.get(position).getShop_title().equals("")) {
				viewHolder.shoptitle.setText(list_data.get(position).getShop_title());
			} else {
				viewHolder.shoptitle.setText(list_data.get(position).getNick());
			}
			viewHolder.volume.setText("月售:" + list_data.get(position).getVolume());
			// The maximum-rebate label is shown only when the value is non-null and non-zero.
			if (list_data.get(position).getHightRepayPrice() != null && list_data.get(position).getHightRepayPrice()!=0) {
				viewHolder.maxreplay.setVisibility(View.VISIBLE);
				viewHolder.maxreplay.setText("最高返：" + list_data.get(position).getHightRepayPrice() + "元");
			} else {
				viewHolder.maxreplay.setVisibility(View.GONE);
			}

			// The listener is set again on every bind, so it captures the position of the row
			// currently shown. The whole item is passed under the key "detail".
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent intent = new Intent(activity, GoodsDetailActivity.class);
					intent.putExtra("detail",list_data.get(position));
					activity.startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
