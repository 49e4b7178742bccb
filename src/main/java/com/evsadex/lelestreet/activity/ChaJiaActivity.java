/*
 * Looks up a product's price history and draws it as a line chart. The user types a product
 * address, onClick checks that it contains "http", and getHistoryPrice logs an analytics event and
 * posts a JSON request. The response callback hands UI work to Handlers created with the activity.
 * On code 0 the history is reversed to oldest first, extended to the server's update time, and
 * padded with one entry per day between records before charting; any other code shows the response
 * text as a toast.
 */
package com.evsadex.lelestreet.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.evsadex.lelestreet.R;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.responseModel;
import com.evsadex.lelestreet.bean.responseModel.historyBean;
import com.evsadex.lelestreet.utils.AndroidUtils.Logger;
import com.evsadex.lelestreet.view.MyToast;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.utils.LineChartUtils;
import com.evsadex.lelestreet.utils.SerializeUtils;
import com.evsadex.lelestreet.utils.TimeUtil;
import com.evsadex.lelestreet.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ChaJiaActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Created when the activity is constructed, so it runs posted work on the main looper; both
     * response callbacks use it or h to touch views and show toasts.
     */
    Handler handler = new Handler();
    private int resultCode = 61;
    private FragmentActivity activity;
    private LineChart historyPriceLineChart;
    private EditText mEditText;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.chajia_activity);

        View xian = findViewById(R.id.head_xian);
        Utils.makeStatusBarTransparent(this, true, xian);

        // Analytics event for opening the page, tagged with the stored nickname and the CHANNEL
        // manifest metadata.
        HashMap<String, Object> mobmap = new HashMap<>();
        mobmap.put("title", "ChaJiaActivity");
        mobmap.put("type", "进入价格查询页面");
        mobmap.put("name", SPUtils.getString(this, "nickeName"));
        mobmap.put("channel", Utils.getAppMetaData(this, "CHANNEL"));
        MobclickAgent.onEventObject(this, "ChaJiaActivity", mobmap);

        // Must run after setContentView, since it looks up views; it also caches the chart and
        // input field used later by onClick and the response handler.
        findviewbyid();
    }

    private void findviewbyid(){
        ImageView iv_finish=(ImageView)findViewById(R.id.iv_finish);
        iv_finish.setOnClickListener(this);
        Button chajiabtn=(Button)findViewById(R.id.chajiabtn);
        chajiabtn.setOnClickListener(this);
        historyPriceLineChart = (LineChart)findViewById(R.id.priceCurves);
        mEditText = (EditText) findViewById(R.id.tv_content);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        //平移动画效果 从父控件宽度的50%位置移动到0%位置
        translateAnimation.setDuration(3500);
        //设置动画效果执行的时间
        translateAnimation.setInterpolator(new LinearInterpolator());
        //动画的执行效果 这是匀速执行
    }
    /**
     * A second main-looper Handler; only the non-zero-code branch of the response callback posts
     * to it.
     */
    Handler h = new Handler();
    private void getHistoryPrice(String goodsurl) {
        HashMap<String, Object> mobmap = new HashMap<>();
        mobmap.put("title", "ChaJiaActivity");
        mobmap.put("type", "调用价格查询接口");
        mobmap.put("name", SPUtils.getString(this, "nickeName"));
        mobmap.put("channel", Utils.getAppMetaData(this, "CHANNEL"));
        MobclickAgent.onEventObject(this, "ChaJiaActivity", mobmap);

        String url = "https://m.shop.example/Rebate/Servers!LoadHistoryPrice.action";
        // The body serializes as
        // {"obj":{"url":goodsurl},"clientType":"android","token":storedToken}; the token comes
        // from SPUtils, so it is whatever was last saved there.
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, String> obj = new HashMap<String, String>();
        obj.put("url", goodsurl);
        map.put("obj", obj);
        map.put("clientType", "android");
        map.put("token", SPUtils.getString(activity, "token"));
        String json = SerializeUtils.object2Json(map);
        HttpUtils.inithttp_data(url, json, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed connection only shows a toast; the chart and input are left unchanged.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.showToast(activity, "连接服务器失败");
                    }
                });
            }
            @Override
            public void onResponse(int code, final String res) throws IOException {
                Logger.i("结果:" + res);
                // Gson returns null for an empty body, which the data != null check below turns
                // into the not-found toast.
                final Gson gson = new Gson();
                if (code == 0) {
                    // Parsed on the callback's thread; only the finished object is handed to the
                    // main-thread Runnable.
                    final responseModel.historyObj data = gson.fromJson(res, responseModel.historyObj.class);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty list also leads to the not-found toast, so the chart is
                            // shown only when at least one record exists.
                            if (data != null && data.list.size() > 0) {
                                historyPriceLineChart.setVisibility(View.VISIBLE);
                                String lastdate = data.updatetime;
                                List<historyBean> historylist = data.list;
                                // Reversed in place so the list runs oldest first: the last
                                // element is treated as the latest record, and the gap filling
                                // below steps forward from each entry to the next.
                                Collections.reverse(historylist);//倒排一下
                                // updatetime is compared with the latest record's addtime. If they
                                // differ, a copy of that record dated updatetime is appended, so
                                // the chart reaches the update day at the last known price and
                                // coupon values. If they match, nothing is added.
                                if(!lastdate.equals(historylist.get(historylist.size() - 1).addtime)){
                                    historyBean last = historylist.get(historylist.size() - 1);
                                    responseModel resp = new responseModel();
                                    historyBean newre = resp.new historyBean();
                                    newre.addtime = lastdate;
                                    newre.zk_final_price = last.zk_final_price;
                                    newre.coupon_amount = last.coupon_amount;
                                    newre.coupon_info = last.coupon_info;
                                    newre.coupon_start_fee = last.coupon_start_fee;
                                    newre.num_iid = last.num_iid;
                                    historylist.add(newre);
                                }
                                // newList receives every real entry in order, each followed by
                                // synthetic day entries up to the next real one; the last entry
                                // gets no padding.
                                List<historyBean> newList = new ArrayList<>();
                                for (int i = 0; i < historylist.size(); i++) {
                                    newList.add(historylist.get(i));
                                    if (i < historylist.size() - 1) {
                                        try {
                                            // Parsing reads a yyyy-MM-dd prefix and ignores
                                            // trailing text, so an addtime that also holds a time
                                            // of day still parses.
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            Date fdate = simpleDateFormat.parse(historylist.get(i).addtime);
                                            Date tdate = simpleDateFormat.parse(historylist.get(i + 1).addtime);
                                            // If days is n, the loop adds entries dated fdate plus
                                            // 1 through fdate plus n. For example, n = 3 adds
                                            // three entries, one for each of the next three days.
                                            // Each copies entry i's price, coupon and item fields,
                                            // so the line stays flat until the next real record.
                                            int days = TimeUtil.differentDays(fdate, tdate);
                                            for (int j = 0; j < days; j++) {
                                                Calendar calendar = new GregorianCalendar();
                                                calendar.setTime(fdate);
                                                calendar.add(Calendar.DATE, j + 1);//把日期往后推j+1天
                                                historyBean last = historylist.get(i);
                                                responseModel resp = new responseModel();
                                                historyBean newre = resp.new historyBean();
                                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                                String dateString = formatter.format(calendar.getTime());
                                                newre.addtime = dateString;
                                                newre.zk_final_price = last.zk_final_price;
                                                newre.coupon_amount = last.coupon_amount;
                                                newre.coupon_info = last.coupon_info;
                                                newre.coupon_start_fee = last.coupon_start_fee;
                                                newre.num_iid = last.num_iid;
                                                newList.add(newre);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // The chart is initialized before setData so that showLineChart's
                                // dataset goes onto a configured chart.
                                LineChartUtils lineChartUtils = new LineChartUtils();
                                lineChartUtils.initChart(activity, historyPriceLineChart);
                                // The chart is fed the day-by-day newList, which is oldest-first
                                // and may end with the appended updatetime entry.
                                historyPriceLineChart.setData(lineChartUtils.showLineChart(newList, "历史价格", Color.argb(100, 255, 0, 0)));
                            }else{
                                MyToast.showToast(activity, "未找到商品价格信息");
                            }
                        }
                    });
                } else {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // The raw response body is shown with double quotes stripped, which
                            // turns a JSON string literal into plain text.
                            MyToast.showToast(activity, res.replace("\"", ""));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_finish:{
                finish();
                break;
            }
            case R.id.chajiabtn:{
                // The trimmed text only has to contain "http" somewhere; anything else shows a
                // toast and returns before a request is made.
                String addr=mEditText.getText().toString().trim();
                if(addr==null||!addr.contains("http")){
                    MyToast.showToast(activity, "请输入有效网址!");
                    return;
                }
                getHistoryPrice(addr);
                break;
            }
            default:
                break;
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }
}
