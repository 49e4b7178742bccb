/*
 * Robolectric tests that start MainActivity against the backend field inherited from AppRun,
 * switch its bottom tabs and wait for list rows, dialogs, started intents and stored values. The
 * static helpers start, tab and list are also used by MeTest and PromptTest. Each waitFor gets a
 * label and a condition, and the tests rely on it returning only once the condition holds, so the
 * network loads that start begins have finished before anything is asserted.
 */
package com.evsadex.lelestreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.evsadex.lelestreet.activity.MainActivity;
import com.evsadex.lelestreet.activity.RuleActivity;
import com.evsadex.lelestreet.fragment.Coupon_Fragment;
import com.evsadex.lelestreet.fragment.JinXian_Fragment;
import com.evsadex.lelestreet.fragment.Main_ViewPager;
import com.evsadex.lelestreet.fragment.Ten_Fragment;
import com.evsadex.lelestreet.fragment.Ten_ViewPager;
import com.evsadex.lelestreet.fragment.UserFragment;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.mob.pushsdk.MobPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** J1, J2, J3, J10, J18: the app from its start. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppRun {

    /**
     * setup runs the whole create, start, resume and visible sequence, so the activity's start-up
     * requests have been issued when this returns.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Acts through the static MainActivity.mainRg, so it reaches whichever group that field last
     * holds; as these tests use them, indexes 0 to 3 are the home, ten-yuan, coupon and me tabs.
     */
    static void tab(int index) {
        ((RadioButton) MainActivity.mainRg.getChildAt(index)).setChecked(true);
    }

    /**
     * The fragment must already have a view, which is why callers pass in what waitForFragment
     * returns.
     */
    static ListView list(android.support.v4.app.Fragment fragment) {
        return fragment.getView().findViewById(R.id.load_more_list);
    }

    @Test
    public void eachTabShowsItsPageWithBackendRows() {
        MainActivity main = start();
        // A single device record shows that the start-up registration reached the backend.
        waitFor("device record", () -> backend.devices.size() == 1);
        ListView home = list(waitForFragment(main, JinXian_Fragment.class));
        // Waits for exactly 20 rows, not just for some rows.
        waitFor("home feed", () -> rows(home) == 20);
        tab(1);
        ListView ten = list(waitForFragment(main, Ten_Fragment.class));
        waitFor("ten-yuan rows", () -> rows(ten) > 0);
        // MainActivity.id follows the chosen tab: it is 1 after tab(1).
        assertEquals(1, MainActivity.id);
        tab(2);
        ListView coupons = list(waitForFragment(main, Coupon_Fragment.class));
        waitFor("coupon rows", () -> rows(coupons) > 0);
        tab(3);
        ListView me = list(waitForFragment(main, UserFragment.class));
        waitFor("me tab goods", () -> rows(me) > 0);
        // The me tab hides the pager fragment instead of removing it, so fragment still finds it
        // and can report it hidden.
        assertTrue(fragment(main, Main_ViewPager.class).isHidden());
        assertFalse(fragment(main, UserFragment.class).isHidden());
    }

    @Test
    public void agreementShowsOnTheFirstHomeViewOnly() {
        MainActivity main = start();
        waitForFragment(main, JinXian_Fragment.class);
        // The agreement dialog is the latest one shown once the home fragment exists.
        Dialog agree = ShadowDialog.getLatestDialog();
        assertTrue(agree.isShowing());
        agree.findViewById(R.id.secinfo).performClick();
        // The link opens RuleActivity while the dialog stays up; only the confirm button closes
        // it.
        assertEquals(RuleActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        agree.findViewById(R.id.confirmbtn).performClick();
        assertFalse(agree.isShowing());
        // Reset so the null check below sees only dialogs from the second start.
        ShadowDialog.reset();
        // The confirmation carries over to a second start in the same test, so that start offers
        // no agreement.
        waitForFragment(start(), JinXian_Fragment.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * A sandbox of its own (no other test names that package), so that the failed sign-in's toast
     * is the first of its run.
     */
    @Test
    @Config(instrumentedPackages = "com.evsadex.lelestreet.firstrun")
    public void loginFromTheMeTabShowsTheUserAndHidesTheOverlays() throws Exception {
        MainActivity main = start();
        waitForFragment(main, JinXian_Fragment.class);
        tab(1);
        // Visiting the ten-yuan tab creates Ten_ViewPager, whose static login view is checked at
        // the end of the test.
        waitForFragment(main, Ten_ViewPager.class);
        tab(3);
        UserFragment me = waitForFragment(main, UserFragment.class);
        // The header fields are looked up from the root of the fragment's view hierarchy.
        View head = me.getView().getRootView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_denglu).getVisibility());
        // While signed out, the share code shows the placeholder XXXXXX.
        assertEquals("XXXXXX", text(main, R.id.sharecode));
        assertEquals(View.VISIBLE, Main_ViewPager.login.getVisibility());
        // the backend out of reach: the sign-in fails with a toast from OkHttp's thread
        offline();
        main.findViewById(R.id.bt_denglu).performClick();
        waitForToast("登录失败");
        // A failed sign-in stores no token.
        assertTrue(SPUtils.getString(main, "token").isEmpty());
        // A new backend replaces the one that offline() cut off, so the second click can succeed.
        backend = Backend.start();
        main.findViewById(R.id.bt_denglu).performClick();
        // Profile and wallet arrive separately, so each has its own wait.
        waitFor("profile", () -> "乐乐用户".equals(text(head, R.id.nickname)));
        waitFor("wallet", () -> "42.5".equals(text(head, R.id.totalCash)));
        assertEquals("MQ8K2A7", text(head, R.id.sharecode));
        assertEquals("3", text(head, R.id.levelnum));
        assertFalse(SPUtils.getString(main, "token").isEmpty());
        // After sign-in, both static login overlays are gone, on the home pager and on the
        // ten-yuan pager.
        assertEquals(View.GONE, Main_ViewPager.login.getVisibility());
        assertEquals(View.GONE, Ten_ViewPager.login.getVisibility());
        // The push alias is set to 10001 after a successful sign-in.
        assertEquals("10001", MobPush.getAlias());
    }

    @Test
    public void tenYuanPagesListTheirCategorysCheapGoods() {
        MainActivity main = start();
        tab(1);
        ListView list = list(waitForFragment(main, Ten_Fragment.class));
        // Exactly two goods of the category pass the limit.
        waitFor("ten-yuan rows", () -> rows(list) == 2);
        // 女装 under ten yuan after the coupon: 纯棉圆领短袖T恤 8.8 and 宽松印花T恤
        assertEquals("纯棉圆领短袖T恤", text(row(list, 0), R.id.title));
    }
}
