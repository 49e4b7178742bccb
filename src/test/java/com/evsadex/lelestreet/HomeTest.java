/*
 * Tests the home tabs, feeds and coupon tab of MainActivity against the backend replacement.
 * home() starts the main activity through MainTest.start, waits for the featured fragment and
 * dismisses the dialog shown at start. It keeps the activity in the main field so that tests can
 * read the intents it starts. Tests find fragments by class through AppRun's helpers, click views
 * and wait for the lists that network responses fill. One test uses offline() and a fresh
 * Backend.start() to check a retry after a failed request.
 */
package com.evsadex.lelestreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsadex.lelestreet.activity.CreditSystemActivity;
import com.evsadex.lelestreet.activity.GoodsDetailActivity;
import com.evsadex.lelestreet.activity.MainActivity;
import com.evsadex.lelestreet.activity.RollListActivity;
import com.evsadex.lelestreet.activity.Search_Activity;
import com.evsadex.lelestreet.activity.SecKillActivity;
import com.evsadex.lelestreet.activity.SubCategoryActivity;
import com.evsadex.lelestreet.bean.Shop_Goods_Detail;
import com.evsadex.lelestreet.fragment.Category_Fragment;
import com.evsadex.lelestreet.fragment.Coupon_Fragment;
import com.evsadex.lelestreet.fragment.Coupon_ViewPager;
import com.evsadex.lelestreet.fragment.JinXian_Fragment;
import com.evsadex.lelestreet.fragment.Main_ViewPager;
import com.evsadex.lelestreet.fragment.SubCategory_Fragment;
import com.evsadex.lelestreet.view.HorizontalListView;
import com.evsadex.lelestreet.view.ViewPagerSlidingTab;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** J6, J7, J8, J9, J11: the home and coupon tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppRun {

    /**
     * Set by home() or MainTest.start inside each test; JUnit creates a new instance per test, so
     * the field never carries over from one test to the next.
     */
    private MainActivity main;

    private JinXian_Fragment home() {
        main = MainTest.start();
        JinXian_Fragment home = waitForFragment(main, JinXian_Fragment.class);
        // Dismissing the start dialog lets later getLatestDialog calls find the screen's own
        // dialogs; a dialog must already have been shown here.
        ShadowDialog.getLatestDialog().dismiss();
        return home;
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void homeTabsAreTheFeaturedPageAndTheMenu() {
        home();
        View pagerView = fragment(main, Main_ViewPager.class).getView();
        ViewGroup tabs = (ViewGroup) ((ViewPagerSlidingTab) pagerView.findViewById(R.id.categorys)).getChildAt(0);
        // The strip's first child holds one TextView per tab, and tapping the tab at index 3 must
        // move the pager to the same index.
        assertEquals(7, tabs.getChildCount());
        assertEquals("精选", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("美食", ((TextView) tabs.getChildAt(3)).getText().toString());
        tabs.getChildAt(3).performClick();
        assertEquals(3, ((ViewPager) pagerView.findViewById(R.id.viewpager)).getCurrentItem());
        pagerView.findViewById(R.id.ll_search).performClick();
        assertEquals(Search_Activity.class.getName(), className(nextStarted(main)));
    }

    @Test
    public void homeMenuRetriesAfterAFailure() throws Exception {
        // offline stops the backend and points the app at its closed port, so the first menu
        // request fails and the retry view appears.
        offline();
        main = MainTest.start();
        View pagerView = waitForFragment(main, Main_ViewPager.class).getView();
        View retry = pagerView.findViewById(R.id.oncemore);
        waitFor("retry view", () -> retry.getVisibility() == View.VISIBLE);
        waitForToast("连接服务器失败");
        // Restarting before the tap lets the retry succeed, and reassigning the field makes
        // stopBackend stop this new instance.
        backend = Backend.start();
        retry.performClick();
        // The retry view hiding again marks the menu as loaded, after which the pager must hold
        // seven pages.
        waitFor("menu", () -> retry.getVisibility() == View.GONE);
        assertEquals(7, ((ViewPager) pagerView.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void featuredFeedPagesAndOpensGoods() throws Exception {
        JinXian_Fragment home = home();
        ListView list = MainTest.list(home);
        // Pages of 20 and then 5 give 25 rows; selecting near the end asks for the next page, and
        // a further scroll after the short page adds nothing, so the count stays 25 once the
        // looper is idle.
        waitFor("first page", () -> rows(list) == 20);
        list.setSelection(list.getCount() - 2);
        waitFor("second page", () -> rows(list) == 25);
        list.setSelection(list.getCount() - 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(25, rows(list));
        assertEquals("没有更多了", ((TextView) list.findViewById(R.id.footer_hint_textview)).getText().toString());
        // a pull from the top (the layout calls its refresh listener) loads page 1 again, and
        // paging starts over
        list.setSelection(0);
        // pull calls the layout's refresh listener, read by reflection, since no touch gesture is
        // simulated.
        pull(home.getView().findViewById(R.id.refresh_all));
        waitFor("first page again", () -> rows(list) == 20);
        assertEquals("上拉加载更多", ((TextView) list.findViewById(R.id.footer_hint_textview)).getText().toString());
        row(list, 0).performClick();
        Intent detail = nextStarted(main);
        assertEquals(GoodsDetailActivity.class.getName(), className(detail));
        // The serialized detail in the intent must carry the same title as the tapped row, showing
        // that the tap passes the goods the row displays.
        assertEquals(text(row(list, 0), R.id.title), ((Shop_Goods_Detail) detail.getSerializableExtra("detail")).getTitle());
    }

    @Test
    public void featuredHeaderStripsAndEntries() {
        View head = home().getView().getRootView();
        HorizontalListView seckill = head.findViewById(R.id.seckilllist);
        // The seckill and coupon strips fill from separate responses, and each is expected to hold
        // three entries.
        waitFor("seckill strip", () -> seckill.getAdapter().getCount() == 3);
        waitFor("countdown", () -> text(head, R.id.endtime).startsWith("距离结束:"));
        HorizontalListView coupons = head.findViewById(R.id.coupon_list);
        waitFor("coupon strip", () -> coupons.getAdapter().getCount() == 3);
        head.findViewById(R.id.seckill).performClick();
        assertEquals(SecKillActivity.class.getName(), className(nextStarted(main)));
        head.findViewById(R.id.rollbtn).performClick();
        assertEquals(RollListActivity.class.getName(), className(nextStarted(main)));
        // the third coupon tab fetches material type 5
        head.findViewById(R.id.coupon_3).performClick();
        // Waiting for a laid-out row of three items, rather than for the adapter count, shows that
        // the new tab's data has reached the strip.
        waitFor("coupon tab 3", () -> coupons.getChildCount() > 0
                && ((ViewGroup) coupons.getChildAt(0)).getChildCount() == 3);
        ((ViewGroup) coupons.getChildAt(0)).getChildAt(0).performClick();
        // Tapping a coupon item must switch MainActivity to tab index 2 and make the coupon pager
        // visible.
        assertEquals(2, MainActivity.id);
        assertTrue(waitForFragment(main, Coupon_ViewPager.class).isVisible());
    }

    @Test
    public void gatedMenuSignsInFirst() {
        View head = home().getView().getRootView();
        head.findViewById(R.id.menu_1).performClick();
        final Intent[] started = new Intent[1];
        // The array holds the intent across lambda calls, and the intent is awaited because it is
        // started only after an asynchronous step.
        waitFor("sign-in screen", () -> (started[0] = nextStarted(main)) != null);
        assertEquals(CreditSystemActivity.class.getName(), className(started[0]));
        assertEquals(0, started[0].getIntExtra("type", -1));
    }

    @Test
    public void foodLinkNeedsTheShopAppAndAsksForLocation() {
        View head = home().getView().getRootView();
        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With GPS on, only the shop app's absence stops the link; with GPS off, a dialog appears
        // whose confirm button must open the location settings.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        head.findViewById(R.id.menu_2).performClick();
        waitForToast("请下载安装淘宝！");
        installShopApp();
        head.findViewById(R.id.menu_2).performClick();
        assertEquals("taobao", nextStarted(main).getData().getScheme());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        head.findViewById(R.id.menu_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmbtn).performClick();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(main).getAction());
    }

    @Test
    public void categorySortsAndOpensSubCategories() {
        home();
        Category_Fragment women = waitForFragment(main, Category_Fragment.class);
        View page = women.getView();
        ListView list = page.findViewById(R.id.load_more_list);
        // the category's goods of shops rated 4.5 or more
        waitFor("category goods", () -> rows(list) == 8);
        GridView subs = page.getRootView().findViewById(R.id.subcategory);
        waitFor("sub-categories", () -> subs.getAdapter().getCount() == 3);
        page.getRootView().findViewById(R.id.ll_volume).performClick();
        // Each sort replaces the rows, so the test waits on row 0 until the new order shows; a
        // second tap on price reverses the order.
        waitFor("by volume", () -> "月售:19237".equals(text(row(list, 0), R.id.volume)));
        page.getRootView().findViewById(R.id.ll_price).performClick();
        waitFor("cheapest first", () -> text(row(list, 0), R.id.title).equals("纯棉圆领短袖T恤"));
        page.getRootView().findViewById(R.id.ll_price).performClick();
        waitFor("dearest first", () -> text(row(list, 0), R.id.title).equals("针织背心裙"));
        page.getRootView().findViewById(R.id.ll_coupon).performClick();
        // Four of the eight goods carry coupons, and each remaining row must show its coupon info.
        waitFor("coupon goods only", () -> rows(list) == 4);
        for (int i = 0; i < rows(list); i++) {
            assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.couponinfo).getVisibility());
        }
        subs.getAdapter().getView(0, null, subs).performClick();
        Intent sub = nextStarted(main);
        assertEquals(SubCategoryActivity.class.getName(), className(sub));
        // The first sub-category's id and name must travel to SubCategoryActivity as intent
        // extras.
        assertEquals(11, sub.getIntExtra("id", 0));
        assertEquals("连衣裙", sub.getStringExtra("name"));
    }

    @Test
    public void subCategoryListsItsGoods() {
        // The screen is built from an explicit intent carrying the extras the category page sends,
        // so no home screen is needed.
        Intent intent = new Intent(context(), SubCategoryActivity.class).putExtra("id", 11).putExtra("name", "连衣裙");
        SubCategoryActivity screen = Robolectric.buildActivity(SubCategoryActivity.class, intent).setup().get();
        assertEquals("连衣裙", text(screen, R.id.title));
        ListView list = waitForFragment(screen, SubCategory_Fragment.class).getView().findViewById(R.id.load_more_list);
        waitFor("sub-category goods", () -> rows(list) == 3);
        screen.findViewById(R.id.ll_coupon).performClick();
        // The coupon filter must cut the three goods down to one.
        waitFor("with coupon", () -> rows(list) == 1);
    }

    @Test
    public void couponTabPagesFollowTheirTabs() {
        home();
        MainTest.tab(2);
        View tab = waitForFragment(main, Coupon_ViewPager.class).getView();
        ViewPager pager = tab.findViewById(R.id.viewpager);
        ListView first = MainTest.list(waitForFragment(main, Coupon_Fragment.class));
        waitFor("material 2 goods", () -> rows(first) == 11);
        // Position 0 is taken without the header offset that row() applies, so the sort control is
        // found in the first adapter view.
        first.getAdapter().getView(0, null, first).findViewById(R.id.ll_price).performClick();
        waitFor("cheapest first", () -> "夏凉被".equals(text(row(first, 0), R.id.title)));
        tab.findViewById(R.id.coupon_2).performClick();
        // Tapping the second coupon tab must move both the pager and the static currIndex to index
        // 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Coupon_ViewPager.currIndex, 1);
    }
}
