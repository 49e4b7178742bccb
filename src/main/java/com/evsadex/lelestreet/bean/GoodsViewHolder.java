/*
 * Holds public references to one goods row's views for an adapter to fill. It matches the coupon
 * holder except that it has no valdate field.
 */
package com.evsadex.lelestreet.bean;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包装一个商品的UI对象的容器对象
 * 
 */
public class GoodsViewHolder {

	
	public ImageView image;

	public TextView shoptitle;

	public ImageView shoptype;

	public TextView title;

	public TextView volume;

	public TextView price;

	public TextView couponamount;

	public LinearLayout couponinfo;

	public TextView maxreplay;

	
	public TextView buybtn;


}
