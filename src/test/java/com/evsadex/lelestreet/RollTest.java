/*
 * Robolectric tests of the giveaway screens: open lists the three giveaways on RollListActivity,
 * taps one row and builds RollDetailActivity from the intent that tap started. The tests then join
 * and like a running giveaway, check that joining and reloading both report an unreachable
 * backend, and read the lucky users of an ended giveaway.
 */
package com.evsadex.lelestreet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.evsadex.lelestreet.activity.RollDetailActivity;
import com.evsadex.lelestreet.activity.RollListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J16 and J17: the giveaways. */
@RunWith(RobolectricTestRunner.class)
public class RollTest extends AppRun {

    /**
     * row is the list position; row 0 is the running giveaway, as its state shows, and row 1 has
     * ended.
     */
    private RollDetailActivity open(int row) {
        RollListActivity rolls = Robolectric.setupActivity(RollListActivity.class);
        ListView list = rolls.findViewById(R.id.load_more_list);
        waitFor("giveaways", () -> rows(list) == 3);
        assertEquals("进行中", text(row(list, 0), R.id.state));
        // performItemClick goes through the list's item click listener, as a tap would.
        shadowOf(list).performItemClick(row);
        Intent started = nextStarted(rolls);
        assertEquals(RollDetailActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric does not create started activities, so the detail screen is built from the
        // intent here.
        return Robolectric.buildActivity(RollDetailActivity.class, started).setup().get();
    }

    @Test
    public void runningGiveawayIsJoinedAndLiked() {
        RollDetailActivity detail = open(0);
        waitFor("giveaway", () -> "新人专享 0元领零食".equals(text(detail, R.id.title)));
        GridView joined = detail.findViewById(R.id.joinuser_list);
        // Two joined users before joining and three after.
        assertEquals(2, joined.getAdapter().getCount());
        assertEquals("7", text(detail, R.id.unrollnum));
        ViewPager goods = detail.findViewById(R.id.viewpager);
        // Moved off page 0 so that the reload's return to page 0 can be seen.
        goods.setCurrentItem(1);
        detail.findViewById(R.id.joinbtn).performClick();
        waitForToast("参加成功");
        waitFor("joined", () -> "已参加".equals(text(detail, R.id.joinbtn)));
        assertEquals(3, joined.getAdapter().getCount());
        // the reloaded goods pager is back on its first page, and its first goods opens
        assertEquals(0, goods.getCurrentItem());
        // installShopApp makes the goods tap start an intent whose data is the item URI checked
        // below.
        installShopApp();
        GridView firstPage = (GridView) goods.getChildAt(0);
        // Calls the grid's item click for position 0 directly, with a null view.
        firstPage.performItemClick(null, 0, 0);
        assertEquals("taobao://item.taobao.com/item.htm?id=600000000012", nextStarted(detail).getData().toString());
        detail.findViewById(R.id.like).performClick();
        waitForToast("点赞成功");
        // After the like, the count reads 13.
        assertEquals("13", text(detail, R.id.likenum));
    }

    @Test
    public void joinAndDetailOutOfReachSaySo() {
        signIn();
        RollDetailActivity detail = open(0);
        waitFor("giveaway", () -> "新人专享 0元领零食".equals(text(detail, R.id.title)));
        offline();
        detail.findViewById(R.id.joinbtn).performClick();
        waitForToast("连接服务器失败");
        // Reset so that the wait below needs a new toast, one from the reloaded screen.
        ShadowToast.reset();
        // A second detail screen built from the same intent loads while offline and reports the
        // failure as it loads.
        Robolectric.buildActivity(RollDetailActivity.class, detail.getIntent()).setup();
        waitForToast("连接服务器失败");
    }

    @Test
    public void endedGiveawayShowsItsLuckyUsers() {
        RollDetailActivity detail = open(1);
        waitFor("giveaway", () -> "已结束".equals(text(detail, R.id.joinbtn)));
        ListView lucky = detail.findViewById(R.id.load_more_list);
        // The ended giveaway's single lucky user is already loaded with the giveaway, so no wait
        // is needed.
        assertEquals(1, rows(lucky));
        assertEquals("1天前免费获得商品蓝牙无线耳机", text(row(lucky, 0), R.id.desc));
    }
}
