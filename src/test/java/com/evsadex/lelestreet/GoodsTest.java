package com.evsadex.lelestreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evsadex.lelestreet.activity.GoodsDetailActivity;
import com.evsadex.lelestreet.activity.MainActivity;
import com.evsadex.lelestreet.fragment.JinXian_Fragment;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.view.BoughtTipDialog;
import com.evsadex.lelestreet.view.GotDialog;
import com.evsadex.lelestreet.view.TagListView;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** J13: the goods detail, opened from the home feed. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest extends AppRun {

    @Before
    public void device() {
        calendar();
    }

    /** The first goods of the home feed, opened as a tap on its row opens it. */
    static GoodsDetailActivity openFirstGoods() {
        MainActivity main = MainTest.start();
        ListView feed = MainTest.list(waitForFragment(main, JinXian_Fragment.class));
        waitFor("home feed", () -> rows(feed) > 0);
        row(feed, 0).performClick();
        // Building the activity from the started intent gives the detail exactly the extras a real
        // tap would send.
        return Robolectric.buildActivity(GoodsDetailActivity.class, nextStarted(main)).setup().get();
    }

    @Test
    public void detailShowsTheGoodsItsPricesAndItsShop() {
        GoodsDetailActivity detail = openFirstGoods();
        // The null check keeps the wait from throwing while the comment-count view is not yet in
        // the layout.
        waitFor("taobao detail", () -> detail.findViewById(R.id.commentnum) != null
                && "商品评价(16)".equals(text(detail, R.id.commentnum)));
        assertEquals("碎花雪纺连衣裙", text(detail, R.id.title));
        assertEquals("券后价:26.9元", text(detail, R.id.price));
        LineChart chart = detail.findViewById(R.id.priceCurves);
        waitFor("price chart", () -> chart.getVisibility() == View.VISIBLE);
        // a point a day from the first record (2026-11-20) to today, the days of a change twice
        assertEquals(4 + ChronoUnit.DAYS.between(LocalDate.of(2026, 11, 20), LocalDate.now()), chart.getData().getDataSets().get(0).getValues().size());
        assertEquals("宝贝描述:4.9 高", text(detail, R.id.shopdec));
        assertEquals(2, ((TagListView) detail.findViewById(R.id.tagview)).getChildCount());
        assertEquals("包邮", text(detail, R.id.postage));
        GridView recommended = detail.findViewById(R.id.goods_list);
        // Recommendations are awaited on their own, since their count of six can arrive after the
        // rest of the detail.
        waitFor("recommendations", () -> recommended.getAdapter().getCount() == 6);

        detail.findViewById(R.id.params).performClick();
        Dialog params = ShadowDialog.getLatestDialog();
        assertEquals(2, ((LinearLayout) params.findViewById(R.id.params)).getChildCount());
        params.findViewById(R.id.confirmbtn).performClick();
        // a second tap waits out the double-tap guard
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        detail.findViewById(R.id.protection).performClick();
        assertEquals(2, ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.params)).getChildCount());

        detail.findViewById(R.id.share).performClick();
        waitForToast("分享成功");
        detail.findViewById(R.id.couponinfo).performClick();
        // With no shop app installed, the coupon link only raises a toast; after installShopApp,
        // the buy button starts a shop-app URI carrying the goods id.
        waitForToast("请下载安装淘宝！");
        installShopApp();
        detail.findViewById(R.id.buybtn).performClick();
        assertEquals("taobao://uland.taobao.com/coupon/edetail?itemId=600000000001",
                nextStarted(detail).getData().toString());
    }

    @Test
    public void collectTogglesAndBrowsingEarnsCoins() {
        // Sign-in is needed both for collecting and for the browse countdown that earns coins.
        signIn();
        GoodsDetailActivity detail = openFirstGoods();
        View collect = detail.findViewById(R.id.collectionbtn);
        waitFor("collect state", () -> "加入收藏".equals(text(detail, R.id.collectionbtn)));
        collect.performClick();
        // The total of two in the toast means one goods was already collected in the backend's
        // data before this one.
        waitForToast("收藏成功，共收藏2件商品");
        assertEquals("取消收藏", text(detail, R.id.collectionbtn));
        collect.performClick();
        waitForToast("成功取消收藏");
        assertEquals("加入收藏", text(detail, R.id.collectionbtn));
        // signed in, the browse countdown runs, then the backend gives the coins
        waitFor("coins", () -> "  +2".equals(text(detail, R.id.jinbinum)));
    }

    @Test
    public void viewHistoryKeepsTheNewest49AndListsThem() {
        // the first id holds the opened goods' id, and stays whole
        StringBuilder old = new StringBuilder("1600000000001");
        // Ids 2 to 49 bring the stored history to 49 entries, so opening one more goods must push
        // the oldest out.
        for (int i = 2; i <= 49; i++) {
            old.append(',').append(i);
        }
        SPUtils.put(context(), "viewhistory", old.toString());
        GoodsDetailActivity detail = openFirstGoods();
        String[] history = SPUtils.getString(detail, "viewhistory").split(",");
        // Worked through: the opened id goes first, the 49 stored ids shift back one place and 49
        // drops off, so the list still holds 49 and its last entry is 48.
        assertEquals(49, history.length);
        assertEquals("600000000001", history[0]);
        assertEquals("1600000000001", history[1]);
        assertEquals("48", history[48]);
        detail.findViewById(R.id.history).performClick();
        ListView viewed = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Only one row is listed although 49 ids are stored, so ids without goods in the backend
        // produce no row.
        waitFor("viewed goods", () -> viewed.getAdapter().getCount() == 1);
        assertEquals("碎花雪纺连衣裙", text(viewed.getAdapter().getView(0, null, viewed), R.id.title));
    }
}
