/*
 * Robolectric tests of the goods search screen. Every test calls open first, which builds
 * Search_Activity and keeps it in screen; results, search and historyTag all read views from that
 * field, so calling them before open throws a NullPointerException. Results arrive after the click
 * rather than at once, so each check that follows an action waits for something visible, such as a
 * row count, a toast or the button's state.
 */
package com.evsadex.lelestreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evsadex.lelestreet.activity.GoodsDetailActivity;
import com.evsadex.lelestreet.activity.Search_Activity;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.view.TagListView;
import com.evsadex.lelestreet.view.TagView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Backend;

/** J12: searching goods. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppRun {

    /**
     * Set by open and read by every helper.
     */
    private Search_Activity screen;

    /**
     * Runs the activity through its setup lifecycle. The intent carries the search word under
     * "text" only when one is given, so null opens the screen with an empty box.
     */
    private Search_Activity open(String text) {
        Intent intent = new Intent(context(), Search_Activity.class);
        if (text != null) {
            intent.putExtra("text", text);
        }
        // The assignment both stores the activity for the helpers and returns it.
        return screen = Robolectric.buildActivity(Search_Activity.class, intent).setup().get();
    }

    private ListView results() {
        return screen.findViewById(R.id.load_more_list);
    }

    /**
     * Types the word into the box and clicks the button, as a user would; the caller still has to
     * wait for the rows.
     */
    private void search(String word) {
        ((EditText) screen.findViewById(R.id.tv_content)).setText(word);
        screen.findViewById(R.id.bt_search).performClick();
    }

    /**
     * Takes the child at the index of the history tag list. Index 0 is the first tag shown.
     */
    private String historyTag(int index) {
        return ((TagView) ((TagListView) screen.findViewById(R.id.tagview)).getChildAt(index)).getText().toString();
    }

    /**
     * A word in the intent starts a search on creation, with no click. Tapping a row must start
     * GoodsDetailActivity.
     */
    @Test
    public void textExtraSearchesAtOnceAndARowOpensTheGoods() {
        // Taobao (and Tmall) goods are searched first
        open("耳机");
        ListView list = results();
        waitFor("results", () -> rows(list) == 3);
        row(list, 0).performClick();
        // The intent of the activity that the screen started after the row click.
        Intent detail = nextStarted(screen);
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /**
     * A search made while offline must fail with a toast and leave the button usable. A second
     * search, after a new backend starts, must then give rows. Finally, position 0 of the list
     * view itself must start nothing.
     */
    @Test
    public void aFailedSearchCanBeRepeatedAndTheHeaderOpensNothing() throws Exception {
        open(null);
        // Taken offline before the first search, so that search fails.
        offline();
        search("耳机");
        waitForToast("连接服务器失败");
        // If the button stayed disabled after the failure, the retry click below would do nothing.
        assertTrue(screen.findViewById(R.id.bt_search).isEnabled());
        // Replaces the backend, so the retry can reach a server.
        backend = Backend.start();
        search("耳机");
        ListView list = results();
        waitFor("results", () -> rows(list) == 3);
        // Lets one second of queued main-thread work run before the click, so the click doesn't
        // race delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A list-level click at position 0 with id 0, using a view that the adapter builds.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNull(nextStarted(screen));
    }

    /**
     * Eight hot-word tags are expected to load. With focus in the box, one typed character shows a
     * visible tip list of five entries. Clicking the third hot word both searches and fills the
     * box.
     */
    @Test
    public void typingSuggestsAndHotWordsSearch() {
        open(null);
        TagListView hot = screen.findViewById(R.id.hottagview);
        waitFor("hot words", () -> hot.getChildCount() == 8);
        EditText box = screen.findViewById(R.id.tv_content);
        box.requestFocus();
        box.setText("耳");
        ListView tips = screen.findViewById(R.id.tiplist);
        waitFor("suggestions", () -> tips.getVisibility() == View.VISIBLE && tips.getAdapter().getCount() == 5);
        // Child 2 is the third hot word. The last assertion expects it to be 耳机.
        hot.getChildAt(2).performClick();
        waitFor("hot word results", () -> rows(results()) == 3);
        assertEquals("耳机", box.getText().toString());
    }

    /**
     * An empty box gives a toast and no search. After a real search, the price tab and then the JD
     * tab each start a new query, and the rows are checked again.
     */
    @Test
    public void emptyBoxToastsAndSortsAndSourcesRequery() {
        open(null);
        screen.findViewById(R.id.bt_search).performClick();
        waitForToast("搜索内容为空");
        search("耳机");
        ListView list = results();
        waitFor("results", () -> rows(list) == 3);
        // Row 0 stays the same before and after sorting. Only the wait on row 1 can therefore tell
        // that the sorted list has arrived.
        screen.findViewById(R.id.ll_price).performClick();
        // 9.9, 49, 59 yuan: the second row differs from the catalogue's own order
        waitFor("cheapest first", () -> text(row(list, 1), R.id.title).equals("运动挂耳耳机"));
        assertEquals("蓝牙无线耳机", text(row(list, 0), R.id.title));
        // Narrows the results to JD goods. One row is expected, with a different title.
        screen.findViewById(R.id.ll_jd).performClick();
        waitFor("JD only", () -> rows(list) == 1);
        assertEquals("京东自营 蓝牙无线耳机 长续航", text(row(list, 0), R.id.title));
    }

    /**
     * Each row's badge is identified by the resource id its drawable was created from, not by
     * comparing images.
     */
    @Test
    public void tmallGoodsShowTheTmallBadge() {
        open("耳机");
        ListView list = results();
        waitFor("results", () -> rows(list) == 3);
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            int badge = shadowOf(((ImageView) row.findViewById(R.id.shoptype)).getDrawable()).getCreatedFromResId();
            // 运动挂耳耳机 is sold by a Tmall shop
            assertEquals(text(row, R.id.title), i == 2 ? R.drawable.shoptitle_tmall : R.drawable.shoptitle_taobao, badge);
        }
    }

    /**
     * Ten searches in order: a1 to a9, then a3 again. Keeping the newest eight drops a1 and leaves
     * a9 down to a2. Repeating a3 then moves it to the front instead of adding a copy, giving a3,
     * a9, a8, …, a4, a2. So index 0 is a3, index 1 is a9 and index 7 is a2.
     */
    @Test
    public void historyKeepsTheNewestEightWithoutRepeats() {
        open(null);
        for (String word : new String[]{"a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9", "a3"}) {
            search(word);
            // Waiting for the button to come back lets each search finish before the next is
            // typed, so the history records them in this order.
            waitFor("search " + word, () -> screen.findViewById(R.id.bt_search).isEnabled());
        }
        TagListView history = screen.findViewById(R.id.tagview);
        assertEquals(8, history.getChildCount());
        assertEquals("a3", historyTag(0));
        assertEquals("a9", historyTag(1));
        assertEquals("a2", historyTag(7));
        // Deleting all must empty the stored "search" value and hide the whole tag area.
        screen.findViewById(R.id.deleteall).performClick();
        assertEquals("", SPUtils.getString(screen, "search"));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_tag).getVisibility());
    }
}
