/*
 * Shows the user's wallet totals in a list header, with a paged list of rebate order records under
 * them that is filtered by the selected tab. onCreate takes the wallet object held by
 * UserFragment, binds the header, wires refresh and load-more, then requests page 1. inithttp_data
 * sends the current page and tab, and its reply replaces list_data on page 1 or is appended to it
 * on later pages. MyAdapter draws each row from list_data. Row buttons either call useShip to
 * spend one ship on a sub-order, or start a share through startActivityForResult with the row
 * position as request code; onActivityResult passes that code to shareReturn, which reports the
 * share and replaces the row.
 */
package com.evsadex.lelestreet.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.fragment.UserFragment;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.LoadMoreListView;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.view.RefreshAndLoadMoreView;
import com.evsadex.lelestreet.view.ShareTipDialog;
import com.evsadex.lelestreet.view.UseShipDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MypurseActivity extends SwipeBackActivity implements OnClickListener{
	
	/**
	 * Always the same object as this, set first in onCreate; the adapter and network callbacks use
	 * it as their Context.
	 */
	private FragmentActivity activity;
    private LoadMoreListView mLoadMoreListView;
	private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
	private View headView;
	private MyAdapter myAdapter;
	/**
	 * Set from UserFragment.userWallet, so it is the same object that fragment holds, not a copy;
	 * the shipNum decrement in useShip is visible through both. It must be non-null before
	 * findviewbyid runs, because that method reads its fields straight away.
	 */
	private responseModel.userWalletObj userWallet;
	/**
	 * Reassigned on each bind of an in-progress row, so it only ever points at the avatar
	 * container of the row bound most recently.
	 */
	private ViewGroup userIcons;
	private int resultCode = 61;
	/**
	 * One-based page for the list request. Refresh and tab switches set it to 1, load-more raises
	 * it before requesting, and a failed later page lowers it again.
	 */
	private int page = 1;
	/**
	 * Selected header tab, sent to the server as the status string: 0 total, 1 coming, 2 cash and
	 * 3 lost, as set in onClick.
	 */
	private int curIndex = 0;
    TextView tv_cash;
    TextView tv_totalCash;
    TextView tv_comingCash;
    TextView tv_lostCash;
    TextView tv_shipNum;
    TextView tv_cashNum;
    TextView tv_totalCashNum;
    TextView tv_comingCashNum;
    TextView tv_lostCashNum;
    /**
     * Clickable header areas that act as the four filter tabs, plus the ship count; each routes to
     * onClick.
     */
    View ll_cash;
    View ll_comingCash;
    View ll_totalCash;
    View ll_lostCash;
    View ll_shipNum;
	/**
	 * Rows behind MyAdapter. A page-1 reply replaces this reference with the parsed list, and
	 * later pages append to it. Row positions, including the request codes used for sharing, index
	 * into whichever list is current.
	 */
	List<responseModel.userOrderRecordObj> list_data = new ArrayList<responseModel.userOrderRecordObj>();
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
        setContentView(R.layout.mypurse_activity);
        View xian = findViewById(R.id.head_xian);
		// Makes the status bar transparent, with head_xian passed along as the view to adjust.
		Utils.makeStatusBarTransparent(this,true,xian);
        //umeng_begin
        HashMap<String, Object> mobmap = new HashMap<String,Object>();
        // The analytics event records page entry with the stored nickname and the CHANNEL
        // meta-data value.
        mobmap.put("title","MypurseActivity");
        mobmap.put("type","进入我的钱包页面");
        mobmap.put("name",SPUtils.getString(this, "nickeName"));
        mobmap.put("channel",Utils.getAppMetaData(this, "CHANNEL"));
        MobclickAgent.onEventObject(this,"MypurseActivity",mobmap);
        //umeng_end
        userWallet = UserFragment.userWallet;
		// Order matters: views must be bound before intView wires listeners to them, and myAdapter
		// must exist before the first reply calls notifyDataSetChanged.
		findviewbyid();
		intView();
        inithttp_data();
    }
    
    private void findviewbyid() {
        mLoadMoreListView = (LoadMoreListView) findViewById(R.id.load_more_list);
        mRefreshAndLoadMoreView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_all);
        mRefreshAndLoadMoreView.setEnablePull(false);

		// The header is added here, before intView sets the adapter. It holds the tab labels and
		// the totals taken from userWallet.
		headView = View.inflate(activity, R.layout.mypurse_head,null);
        mLoadMoreListView.addHeaderView(headView);
        // leftmoney is in the activity layout, not in the header, so it is looked up on the
        // activity.
        TextView leftmoney = (TextView)findViewById(R.id.leftmoney);
        leftmoney.setText(""+userWallet.cash);
        // Each tab has a label and a number view. onClick recolours both when the tab changes.
        tv_cash = (TextView)headView.findViewById(R.id.tv_cash);
        tv_totalCash = (TextView)headView.findViewById(R.id.tv_totalCash);
        tv_comingCash = (TextView)headView.findViewById(R.id.tv_comingCash);
        tv_lostCash = (TextView)headView.findViewById(R.id.tv_lostCash);
        tv_cashNum = (TextView)headView.findViewById(R.id.tv_cashNum);
        tv_cashNum.setText(""+userWallet.orderRepaidCash);
        tv_totalCashNum = (TextView)headView.findViewById(R.id.tv_totalCashNum);
        tv_totalCashNum.setText(""+userWallet.orderAllCash);
        tv_comingCashNum = (TextView)headView.findViewById(R.id.tv_comingCashNum);
        tv_comingCashNum.setText(""+userWallet.orderComingCash);
        tv_lostCashNum = (TextView)headView.findViewById(R.id.tv_lostCashNum);
        tv_lostCashNum.setText(""+userWallet.orderLoseCash);
        tv_shipNum = (TextView)headView.findViewById(R.id.tv_shipNum);
        tv_shipNum.setText(""+userWallet.shipNum);
        ll_cash = headView.findViewById(R.id.ll_cash);
        ll_comingCash = headView.findViewById(R.id.ll_comingCash);
        ll_totalCash = headView.findViewById(R.id.ll_totalCash);
        ll_lostCash = headView.findViewById(R.id.ll_lostCash);
        ll_shipNum = headView.findViewById(R.id.ll_shipNum);
        ll_cash.setOnClickListener(this);
        ll_comingCash.setOnClickListener(this);
        ll_totalCash.setOnClickListener(this);
        ll_lostCash.setOnClickListener(this);
        ll_shipNum.setOnClickListener(this);
		ImageView iv_finish = (ImageView)findViewById(R.id.iv_finish);
		iv_finish.setOnClickListener(this);
        Button uploadbtn = (Button) findViewById(R.id.uploadbtn);
        uploadbtn.setOnClickListener(this);
        Button withdrawbtn = (Button) findViewById(R.id.withdrawbtn);
        withdrawbtn.setOnClickListener(this);
        TextView detail  = (TextView)findViewById(R.id.detail);
        detail.setOnClickListener(this);
        TextView rule  = (TextView)findViewById(R.id.rule);
        rule.setOnClickListener(this);

	}
	
	private void intView() {
		// Pull-to-refresh starts again from page 1 on the current tab. The reply then replaces
		// list_data instead of appending.
		mRefreshAndLoadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			
			@Override
			public void onRefresh() {
                page = 1;
                inithttp_data();
			}
		});
        // The container and the list are linked both ways so that refresh and load-more can reset
        // each other's loading state.
        mRefreshAndLoadMoreView.setLoadMoreListView(mLoadMoreListView);
        mLoadMoreListView.setRefreshAndLoadMoreView(mRefreshAndLoadMoreView);
		mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener(){

			@Override
			public void onLoadMore() {

                // The page is raised before the request. If the request fails, the callback lowers
                // it again, so the next load-more asks for the same page.
                page++;
                inithttp_data();
			}
		});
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
	
	private void inithttp_data() {
        // Body shape: obj holds page, as an Integer, and status, as a String, alongside clientType
        // and the stored token.
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> obj = new HashMap<>();
        String url = "https://m.shop.example/Rebate/Servers!getUserOrderRecord.action";
        obj.put("page",page);
        obj.put("status",""+curIndex);
        map.put("obj",obj);
        map.put("clientType","android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json  = SerializeUtils.object2Json(map);
        // the page and tab asked for: a reply that comes after a switch of tab or page is dropped
        final int reqPage = page;
        final int reqIndex = curIndex;

		HttpUtils.inithttp_data(url,json,new HttpCallback(){
			@Override
			public void onFailure(Call call, IOException e) {
				// Failure: a page above 1 is rolled back only if no refresh or tab switch has
				// changed page since. Example: load-more asks for 3 and fails, so page returns to
				// 2. If the user had refreshed to 1 in the meantime, 3 does not equal 1 and page
				// is left alone.
				h.post(new Runnable() {
					@Override
					public void run() {
                        if (reqPage > 1 && reqPage == page) {
                            page--;
                        }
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
		        	   h.post(new Runnable() {
						@Override
						public void run() {
                            // Replies for a page or tab that is no longer current are ignored. The
                            // checks above guarantee page equals reqPage below.
                            if (reqPage != page || reqIndex != curIndex) {
                                return;
                            }

                            // fastjson reads the whole reply as an array of order records.
                            List<responseModel.userOrderRecordObj> data = JSON.parseArray(res,responseModel
                                    .userOrderRecordObj.class);

                            if(page==1){
                                list_data = data;
							}else{
                                list_data.addAll(data);
							}
                            // A reply with fewer than 10 rows is taken as the last page. Example:
                            // 7 rows turns load-more off. Exactly 10 rows keeps it on, and the
                            // next page, if it comes back empty, turns it off.
                            if(data.size()<10){
                                mLoadMoreListView.setHaveMoreData(false);
							}else{
                                mLoadMoreListView.setHaveMoreData(true);
							}
                            mRefreshAndLoadMoreView.setRefreshing(false);
                            mLoadMoreListView.onLoadComplete();
                            myAdapter.notifyDataSetChanged();
						}
				       });
	        	      }else{
	        	    	    // Any non-zero code carries a message in res; its double quotes are
	        	    	    // removed before it is shown.
	        	    	    h.post(new Runnable() {
							@Override
							public void run() {
                                if (reqPage > 1 && reqPage == page) {
                                    page--;
                                }
                                mRefreshAndLoadMoreView.setRefreshing(false);
                                mLoadMoreListView.onLoadComplete();
                                MyToast.showToast(activity,res.replace("\"",""));
							}
					    });
	        	      }
		    }
		});

	}
	
	/**
	 * Count and positions cover list_data only. Because rows are recycled, every optional part of
	 * a row is set to shown or hidden, and gets its listener, on each bind.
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
		public View getView(int position, View convertView, ViewGroup parent) {
	   if (convertView == null) {
		   convertView = View.inflate(activity, R.layout.mypurse_list_item, null);
	   }
	   final responseModel.userOrderRecordObj item = list_data.get(position);
       ImageView shipbtn = (ImageView)convertView.findViewById(R.id.shipbtn);
		// Remaining ships for the order. Example: totalShipNum 3 and shipNum 1 leave 2, so the
		// button shows; 0 or less hides it.
		int leftship = item.totalShipNum-item.shipNum;
		if(leftship>0){
            shipbtn.setVisibility(View.VISIBLE);
            shipbtn.setTag(item.orderid);
            shipbtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String)v.getTag();
                    // With ships left in the wallet, confirming spends one on this row's sub-order
                    // through useShip. With none left, an invite prompt is shown instead.
                    if(userWallet.shipNum>0){
                        final UseShipDialog useShipDialog = new UseShipDialog(activity);
                        useShipDialog.setCanceledOnTouchOutside(false);
                        useShipDialog.setOnConfirmClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                useShipDialog.dismiss();
                                useShip(position,item.subOrderid);
                            }
                        });
                        useShipDialog.show();
					}
					else{
                        final UseShipDialog useShipDialog = new UseShipDialog(activity);
                        useShipDialog.setCanceledOnTouchOutside(false);
                        useShipDialog.setTip("没有友谊小船了，打开微信去分享口令邀请好友获取？");
                        useShipDialog.setOnConfirmText("去获取");
                        useShipDialog.setOnConfirmClickListener(new OnClickListener() {
							@Override
                            public void onClick(View view) {
                               useShipDialog.dismiss();
                                // Confirming the invite prompt copies a text containing the
                                // wallet's shareCode to the clipboard, then opens the app with
                                // package com.tencent.mm if it is installed.
                                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService
                                        (Context.CLIPBOARD_SERVICE);
                                String text = "[微信红包]恭喜发财，大吉大利！" + "\n" + " " + "\n" + "[红包]复制此条消息☞"+userWallet.shareCode+"☜"+"\n" +"" +
                                        "[红包]下载【乐乐街】"+"\n" +"[红包]淘宝购物最高省90%"+"\n"+"[红包]先领券再返利，购物折上折";
                                ClipData clipData = ClipData.newPlainText(null, text);
                                assert clipboard != null;
                                clipboard.setPrimaryClip(clipData);
	                            if (!Utils.isPkgInstalled(activity,"com.tencent.mm")) {
		                            MyToast.showToast(activity, "请下载安装微信应用！");
	                            } else {
                            	PackageManager packageManager = activity.getPackageManager();
	                            // The package's own launch intent supplies only the component. A
	                            // fresh MAIN/LAUNCHER intent with NEW_TASK is built around it.
	                            Intent lan = packageManager.getLaunchIntentForPackage("com.tencent.mm");
		                            Intent intent = new Intent(Intent.ACTION_MAIN);
		                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
		                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                            intent.setComponent(lan.getComponent());
		                            activity.startActivity(intent);
                                    // Each invite text opened this way is appended to the
                                    // yaoqingma preference, separated by commas. A text already
                                    // contained in the stored string is not added again.
                                    if(!SPUtils.getString(activity, "yaoqingma").contains(text)){
                                        SPUtils.put(activity, "yaoqingma",SPUtils.getString(activity, "yaoqingma")+ ","+text);
                                    }
	                            }
                            }
                        });
                        useShipDialog.show();
					}
				}
            });
		}else{
            shipbtn.setVisibility(View.GONE);
		}
      String imgurl = item.img;
	   if(imgurl!=null&&!imgurl.contains("http")){
		        imgurl = "https:"+imgurl;
	   }
       ImageView image =  convertView.findViewById(R.id.image);
		// Thumbnails get 15-pixel rounded corners, and load_default is shown if loading fails.
		RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(15))
				.error(R.drawable.load_default);
		Glide.with(activity).load(imgurl).apply(options).into(image);
       TextView title =  convertView.findViewById(R.id.title);
       title.setText(item.title);
       TextView statusTips =  convertView.findViewById(R.id.statusTips);
	   statusTips.setText(item.statusTips);
	   TextView ordernum = convertView.findViewById(R.id.ordernum);
	   ordernum.setText("订单号："+item.orderid);
	   TextView totalmoney = convertView.findViewById(R.id.totalmoney);
	   totalmoney.setText("¥ "+item.repaidPrice);
       TextView subordernum = (TextView) convertView.findViewById(R.id.subordernum);
       subordernum.setText("子订单号："+item.subOrderid);
       TextView assistTips =  convertView.findViewById(R.id.assistTips);
	   TextView repayDescribe =  (TextView) convertView.findViewById(R.id.repayDescribe);
	   repayDescribe.setText(item.repayTips);
       View commentinfo =  convertView.findViewById(R.id.commentinfo);
       View commentdesc =  convertView.findViewById(R.id.commentdesc);
       View otherinfo =  convertView.findViewById(R.id.otherinfo);
	   TextView tv_fanxian = convertView.findViewById(R.id.tv_fanxian);
	   // Only order types 0, 1 and 2 are mapped to a label here.
	   switch(item.orderType){
		   case 0:{
                tv_fanxian.setText("免费福利");
			   break;
		   }
           case 1:{
                tv_fanxian.setText("购物返现");
                break;
		   }
		   case 2:{
                tv_fanxian.setText("秒杀返现");
			   break;
		   }
	   }
	   View topinfo =  convertView.findViewById(R.id.topinfo);
	   final Button other_sharebtn = (Button) convertView.findViewById(R.id.other_sharebtn);
	   final ImageView stepimg = (ImageView) convertView.findViewById(R.id.stepimg);
	   assistTips.setText(item.assistTips);
	   // Shopping-rebate orders (type 1) that are not in status 4 get the progress layout: step
	   // image, share button and helper avatars. Every other row gets the plain layout, with
	   // failure details for status 4.
	   if(item.orderType==1&&item.status!=4){
           commentinfo.setVisibility(View.VISIBLE);
           commentdesc.setVisibility(View.VISIBLE);
           otherinfo.setVisibility(View.GONE);
           other_sharebtn.setVisibility(View.GONE);
           stepimg.setVisibility(View.VISIBLE);
           topinfo.setBackgroundResource(R.drawable.white_lr_radus_bg);
           // The step image name is built from the stage, so stage 2 loads rebate_step2.png from
           // the app resource path.
           imgurl = "https://m.shop.example/appResource/rebate_step"+item.stage+".png";
		   Glide.with(activity).load(imgurl).into(stepimg);
           Button sharebtn = (Button) convertView.findViewById(R.id.sharebtn);
           sharebtn.setOnClickListener(new OnClickListener() {
			   @Override
               public void onClick(View view) {
                   ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                   // shareMsg holds literal backslash-n pairs, which are turned into real line
                   // breaks before copying.
                   ClipData clipData = ClipData.newPlainText(null,item.shareMsg.replace("\\n","\n"));
                   assert clipboard != null;
                   clipboard.setPrimaryClip(clipData);
                   final ShareTipDialog  shareTipDialog = new ShareTipDialog(activity);
                   shareTipDialog.setCanceledOnTouchOutside(false);
                   shareTipDialog.setOnClickListen(new OnClickListener() {
					   @Override
					   public void onClick(View view) {
						   // The share goes out only when the app is installed. FragmentActivity
						   // accepts only request codes that fit in 16 bits, so the position
						   // passed below must be at most 65535.
						   if (Utils.isPkgInstalled(activity,"com.tencent.mm")) {

							   Intent lan = activity.getPackageManager()
									   .getLaunchIntentForPackage("com.tencent.mm");
							   Intent intent = new Intent(Intent.ACTION_MAIN);
							   intent.addCategory(Intent.CATEGORY_LAUNCHER);
							   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							   intent.setComponent(lan.getComponent());
							   // the list position is passed as request code and read back in onActivityResult
							   activity.startActivityForResult(intent,position);
							   shareTipDialog.dismiss();
						   } else {
							   MyToast.showToast(activity, "请下载安装微信应用！");
						   }
					   }
				   });
				   shareTipDialog.show();
               }
           });
		 TextView needTips =  convertView.findViewById(R.id.needTips);
		 needTips.setText(item.needTips);
		 // Screen density converts dp to pixels. At density 3, each avatar is 90 px square, and
		 // every avatar after the first is pulled 60 px left, so they overlap.
		 DisplayMetrics dm = new DisplayMetrics();
		 activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		 float density = dm.density;
		 List<String> userinfoList = item.headImgs;
		 userIcons = (ViewGroup)convertView.findViewById(R.id.usericons);

         // Avatars from a recycled row are cleared first. At most 10 helper images are drawn.
         userIcons.removeAllViews();
		 int iconCount = (userinfoList.size()>10?10:userinfoList.size());
		 for(int iconIndex=0;iconIndex<iconCount;iconIndex++){
			     ImageView imageView = new ImageView(activity);
                 imageView.setBackgroundResource(R.drawable.red_cycle_bg);
                 // A larger corner radius of 50 rounds the small avatars toward circles.
                 options = RequestOptions.bitmapTransform(new RoundedCorners(50)).error(R.drawable
						 .load_default);
				 Glide.with(activity).load(userinfoList.get(iconIndex)).apply(options).into(imageView);
                 LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) (30 * density), (int) (30 * density));
                 if(iconIndex!=0){
                    layoutParams.leftMargin = (int) (-20 * dm.density);
				 }
                 layoutParams.rightMargin = 0;
                 userIcons.addView(imageView,layoutParams);
		}
       }else{
           // The plain layout hides the comment block and step image and shows the other info.
           // Whether the failure block or the share button appears depends on status.
           commentinfo.setVisibility(View.GONE);
		   commentdesc.setVisibility(View.VISIBLE);
		   otherinfo.setVisibility(View.VISIBLE);
		   assistTips.setVisibility(View.VISIBLE);
		   stepimg.setVisibility(View.GONE);
		   topinfo.setBackgroundResource(R.drawable.white_radus_text_bg);
		   //失败
		   View failedinfo = convertView.findViewById(R.id.failedinfo);
		   // Status 4 shows failedTips and hides the share button.
		   if(item.status==4){
               failedinfo.setVisibility(View.VISIBLE);
               TextView failedDescribe =  (TextView) convertView.findViewById(R.id.failedDescribe);
               failedDescribe.setText(item.failedTips);
               other_sharebtn.setVisibility(View.GONE);
		   }else{
			   failedinfo.setVisibility(View.GONE);
			   other_sharebtn.setVisibility(View.VISIBLE);
			   // This share only copies the message and shows a dialog with no listener attached.
			   // It starts no activity, so shareReturn is never reached from here.
			   other_sharebtn.setOnClickListener(new OnClickListener() {
				   @Override
				   public void onClick(View view) {
					   ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					   ClipData clipData = ClipData.newPlainText(null,item.shareMsg.replace("\\n","\n"));
					   assert clipboard != null;
					   clipboard.setPrimaryClip(clipData);
					   final ShareTipDialog  gotDialog = new ShareTipDialog(activity);
					   gotDialog.setCanceledOnTouchOutside(false);
					   gotDialog.show();
				   }
			   });
		   }
       }
	   return convertView;
		}
	}
	
	/**
	 * Asks the server to apply one ship to the given sub-order. On code 0, the returned record
	 * replaces the row at the position captured when the row was bound, and the local ship count
	 * drops by one.
	 */
	private void useShip(final int position, String orderid){
		Map<String, Object> map = new HashMap<>();
		Map<String, String> obj = new HashMap<>();
		obj.put("orderId",orderid);
		String url = "https://m.shop.example/Rebate/Servers!friendShipAssist.action";
		map.put("clientType","android");
		map.put("obj",obj);
		map.put("token",SPUtils.getString(activity, "token"));
		String json  = SerializeUtils.object2Json(map);			
		HttpUtils.inithttp_data(url,json,new HttpCallback(){
			@Override
			public void onFailure(Call call, IOException e) {
			}
			
			@Override
		    public void onResponse(int code,final String res) throws IOException {
		    	Logger.i("结果:" + res);
                Gson gson = new Gson();
		        if (code == 0) {
		        	// Gson parses a single record here, whereas the list reply is parsed as an
		        	// array with fastjson.
		        	final responseModel.userOrderRecordObj recordObj = gson.fromJson(res, responseModel.userOrderRecordObj.class);
		        	h.post(new Runnable() {
						@Override
						public void run() {
                            list_data.set(position,recordObj);
                            myAdapter.notifyDataSetChanged();
                            // Only the local count and the header text change; the wallet is not
                            // fetched again.
                            userWallet.shipNum = userWallet.shipNum-1;
                            tv_shipNum.setText(""+ userWallet.shipNum);
						}
					});
		        }else{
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_finish:
			this.finish();
			break;
		// The rule page is opened with a title and a path relative to the rule page's base.
		case R.id.rule:{
			Intent intent = new Intent(activity, RuleActivity.class);
    		intent.putExtra("title", "返现规则");
    		intent.putExtra("url", "about/fanliguize.html");
            activity.startActivity(intent);
			break;
		}
		case R.id.detail:{
			Intent intent = new Intent(activity,IncomeDetailActivity.class);
			activity.startActivity(intent);
			break;
		}
		case R.id.uploadbtn:{
			Intent intent = new Intent(activity, UploadOrderActivity.class);
	    	intent.putExtra("orderType",1);
            activity.startActivity(intent);
			break;
		}
		case R.id.withdrawbtn:{
			Intent intent = new Intent(activity, WithDrawActivity.class);
	    	// The wallet object travels in the intent as an extra under userWalletInfo.
	    	intent.putExtra("userWalletInfo", userWallet);
            activity.startActivity(intent);
			break;
		}
		case R.id.ll_totalCash:{
			// A tab acts only when it differs from the current one. It turns its own label and
			// number red and the others black, then sets curIndex and page before requesting,
			// because inithttp_data reads and captures both.
			if(curIndex!=0){
                tv_cashNum.setTextColor(0xFF000000);
                tv_cash.setTextColor(0xFF000000);
                tv_totalCash.setTextColor(0xFFFF0000);
                tv_totalCashNum.setTextColor(0xFFFF0000);
                tv_comingCash.setTextColor(0xFF000000);
                tv_comingCashNum.setTextColor(0xFF000000);
                tv_lostCash.setTextColor(0xFF000000);
                tv_lostCashNum.setTextColor(0xFF000000);
				curIndex = 0;
				page = 1;
				inithttp_data();
			}
			break;
		}
		case R.id.ll_comingCash:{
			if(curIndex!=1){
                tv_cashNum.setTextColor(0xFF000000);
                tv_cash.setTextColor(0xFF000000);
                tv_totalCash.setTextColor(0xFF000000);
                tv_totalCashNum.setTextColor(0xFF000000);
                tv_comingCash.setTextColor(0xFFFF0000);
                tv_comingCashNum.setTextColor(0xFFFF0000);
                tv_lostCash.setTextColor(0xFF000000);
                tv_lostCashNum.setTextColor(0xFF000000);
				curIndex = 1;
				page = 1;
				inithttp_data();
			}
			break;
		}
		case R.id.ll_cash:{
			if(curIndex!=2){
                tv_cashNum.setTextColor(0xFFFF0000);
                tv_cash.setTextColor(0xFFFF0000);
                tv_totalCash.setTextColor(0xFF000000);
                tv_totalCashNum.setTextColor(0xFF000000);
                tv_comingCash.setTextColor(0xFF000000);
                tv_comingCashNum.setTextColor(0xFF000000);
                tv_lostCash.setTextColor(0xFF000000);
                tv_lostCashNum.setTextColor(0xFF000000);
				curIndex = 2;
				page = 1;
				inithttp_data();
			}
			break;
		}
		case R.id.ll_lostCash:{
			if(curIndex!=3){
                tv_cashNum.setTextColor(0xFF000000);
                tv_cash.setTextColor(0xFF000000);
                tv_totalCash.setTextColor(0xFF000000);
                tv_totalCashNum.setTextColor(0xFF000000);
                tv_comingCash.setTextColor(0xFF000000);
                tv_comingCashNum.setTextColor(0xFF000000);
                tv_lostCash.setTextColor(0xFFFF0000);
                tv_lostCashNum.setTextColor(0xFFFF0000);
				curIndex = 3;
				page = 1;
				inithttp_data();
			}
			break;
		}
		default:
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result returning here is treated as the end of a share started from a row. The
		// request code is read back as the list position, whatever the result code or data. A
		// position that no longer indexes list_data, after a reload or a new start, is let go.
		if (requestCode < list_data.size()) {
			// The share result is forwarded without looking at resultCode or data.
			this.shareReturn(requestCode);
		}
	}

	/**
	 * Reports a finished share for the row's sub-order. On code 0 the returned record replaces
	 * that row and a completion toast appears; otherwise res is shown as is, with its quotes kept.
	 */
	private void shareReturn(final int position){
        final responseModel.userOrderRecordObj item = list_data.get(position);
		Map<String, Object> map = new HashMap<>();
		Map<String, String> obj = new HashMap<>();
		obj.put("orderId",item.subOrderid);
		String url = "https://m.shop.example/Rebate/Servers!friendShare.action";
		map.put("clientType","android");
		map.put("obj",obj);
		map.put("token",SPUtils.getString(activity, "token"));
		String json  = SerializeUtils.object2Json(map);
		HttpUtils.inithttp_data(url,json,new HttpCallback(){
			@Override
			public void onFailure(Call call, IOException e) {
		}
			
			@Override
		    public void onResponse(int code,final String res) throws IOException {
		    	Logger.i("结果:" + res);
                Gson gson = new Gson();
		        // Both branches only post UI work through h; nothing here is done when the request
		        // itself fails.
		        if (code == 0) {
		        	final responseModel.userOrderRecordObj recordObj = gson.fromJson(res, responseModel.userOrderRecordObj.class);
		        	h.post(new Runnable() {
						@Override
						public void run() {
                            list_data.set(position,recordObj);
                            myAdapter.notifyDataSetChanged();
                            MyToast.showToast(activity, "分享完成");
						}
					});
		        }else{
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
	     
	   
}
