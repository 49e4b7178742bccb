/*
 * Robolectric tests of the seckill screen and of the goods detail opened from it in seckill mode.
 * openFirstGoods fills secKill and list and returns the started intent. That intent is turned into
 * a detail screen and later used to feed the detail's result back to secKill. The first test
 * covers buying in the running slot and the remaining count coming back to the list. The second
 * covers setting a calendar reminder for a later slot.
 */
package com.evsadex.lelestreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.evsadex.lelestreet.activity.GoodsDetailActivity;
import com.evsadex.lelestreet.activity.SecKillActivity;
import com.evsadex.lelestreet.bean.Shop_Goods_Detail_Simple;
import com.evsadex.lelestreet.view.BoughtTipDialog;
import com.evsadex.lelestreet.view.GotDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J15 and the goods detail's seckill mode (J13). */
@RunWith(RobolectricTestRunner.class)
public class SecKillTest extends AppRun {

    /**
     * Both fields are set by openFirstGoods and read by the tests after it returns.
     */
    private SecKillActivity secKill;
    private ListView list;

    /**
     * Runs before each test. The reminder test later expects its reminder to be found in the
     * calendar.
     */
    @Before
    public void device() {
        calendar();
    }

    /** The seckill screen on the slot at the index; the goods of its first row, opened. */
    private ShadowActivity.IntentForResult openFirstGoods(int slot) {
        secKill = Robolectric.setupActivity(SecKillActivity.class);
        GridView slots = secKill.findViewById(R.id.seckillmenu);
        list = secKill.findViewById(R.id.load_more_list);
        // The first slot's goods load with the screen: four slots and six rows.
        waitFor("slots", () -> slots.getAdapter().getCount() == 4 && rows(list) == 6);
        // Slot 0 is already shown when the screen opens, so only a later slot needs a click and a
        // new load.
        if (slot > 0) {
            shadowOf(slots).performItemClick(slot);
            waitFor("slot goods", () -> rows(list) == 6);
        }
        // The click on row 0 starts the detail for a result. The returned record keeps that
        // intent, so the test can later hand the result back to this screen.
        shadowOf(list).performItemClick(0);
        return shadowOf(secKill).getNextStartedActivityForResult();
    }

    /**
     * Each call builds a fresh detail screen from the same intent. This is how the reminder test
     * reopens the goods.
     */
    private GoodsDetailActivity detail(ShadowActivity.IntentForResult started) {
        return Robolectric.buildActivity(GoodsDetailActivity.class, started.intent).setup().get();
    }

    /**
     * In the running slot the first goods shows a stock of 20. Buying it once shows GotDialog, and
     * a second click shows BoughtTipDialog. The detail returns the new stock of 19 to the seckill
     * row.
     */
    @Test
    public void runningSlotBuysOnceAndTheRowComesBack() {
        signIn();
        ShadowActivity.IntentForResult started = openFirstGoods(0);
        assertEquals("仅限：20件", text(row(list, 0), R.id.totalnum));
        // 9.9 of 44.8 yuan
        assertEquals("2.21折", text(row(list, 0), R.id.rebate));
        GoodsDetailActivity detail = detail(started);
        detail.findViewById(R.id.seckillbuy).performClick();
        waitFor("bought", () -> ShadowDialog.getLatestDialog() instanceof GotDialog);
        // the bought state is shown in the detail's own header, not in a second one
        assertEquals(1, ((ListView) detail.findViewById(R.id.load_more_list)).getHeaderViewsCount());
        // three seconds later the dialog leads on to the shop app, which is not installed
        GotDialog got = (GotDialog) ShadowDialog.getLatestDialog();
        waitForToast("请下载安装淘宝！");
        assertEquals(false, got.isShowing());
        // The same goods again, now already bought, must give the other dialog.
        detail.findViewById(R.id.seckillbuy).performClick();
        waitFor("bought already", () -> ShadowDialog.getLatestDialog() instanceof BoughtTipDialog);
        // The result is read after finish: code 1, with the goods carrying a remain of 19.
        detail.finish();
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(1, shadowOf(detail).getResultCode());
        assertEquals(19, ((Shop_Goods_Detail_Simple) result.getSerializableExtra("detail")).getRemain());
        // Delivers that result to the seckill screen, which must update row 0 to 19 without a
        // reload.
        shadowOf(secKill).receiveResult(started.intent, 1, result);
        assertEquals("仅限：19件", text(row(list, 0), R.id.totalnum));
    }

    /**
     * Slot 1 has not started, so its row and the detail both offer 预约抢购 and the countdown reads
     * 即将开始. Clicking sets a reminder that a reopened detail then shows as 已预约.
     */
    @Test
    public void laterSlotSetsACalendarReminder() {
        signIn();
        ShadowActivity.IntentForResult started = openFirstGoods(1);
        assertEquals("预约抢购", text(row(list, 0), R.id.buybtn));
        GoodsDetailActivity detail = detail(started);
        assertEquals("即将开始", text(detail, R.id.countdown));
        assertEquals("预约抢购", text(detail, R.id.seckillbuy));
        detail.findViewById(R.id.seckillbuy).performClick();
        waitForToast("定时提醒设置成功，提前3分钟提醒!");
        // the reminder is found in the calendar the next time the goods is opened
        assertEquals("已预约", text(detail(started), R.id.seckillbuy));
    }
}
