/*
 * Robolectric tests of the me tab once signed in: the tool grid, the invite code dialogs,
 * clipboard sharing, the purse with its order filters and ship use, member goods paging,
 * withdrawal checks, collections and order upload. meSignedIn starts MainActivity, dismisses the
 * agreement dialog, opens tab 3 and signs in, and it keeps the activity and the header root in
 * main and head for later lookups. tool taps a grid item made by the adapter and returns the
 * intent that tap started, or null if it started none. Several tests change data on the backend
 * and then read the result back through the app's own screens, often after calling
 * onHiddenChanged(false) to reload.
 */
package com.evsadex.lelestreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evsadex.lelestreet.activity.CollectionActivity;
import com.evsadex.lelestreet.activity.CreditSystemActivity;
import com.evsadex.lelestreet.activity.Fankui;
import com.evsadex.lelestreet.activity.GeRen_Activity;
import com.evsadex.lelestreet.activity.GoodsDetailActivity;
import com.evsadex.lelestreet.activity.IncomeDetailActivity;
import com.evsadex.lelestreet.activity.MainActivity;
import com.evsadex.lelestreet.activity.MenberActivity;
import com.evsadex.lelestreet.activity.MessageActivity;
import com.evsadex.lelestreet.activity.MypurseActivity;
import com.evsadex.lelestreet.activity.RuleActivity;
import com.evsadex.lelestreet.activity.UploadOrderActivity;
import com.evsadex.lelestreet.activity.WithDrawActivity;
import com.evsadex.lelestreet.fragment.JinXian_Fragment;
import com.evsadex.lelestreet.fragment.UserFragment;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.view.InputInvideCodeDialog;
import com.evsadex.lelestreet.view.InvideInfoDialog;
import com.evsadex.lelestreet.view.LoadMoreListView;
import com.evsadex.lelestreet.view.OrderSubmitDialog;
import com.evsadex.lelestreet.view.ShareTipDialog;
import com.evsadex.lelestreet.view.UseShipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import backend.Backend;

/** J19, J20, J21, J22, J26, J28: the me tab, signed in. */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppRun {

    /**
     * Set by meSignedIn or directly by a test; tool and every header lookup need both main and
     * head to be set first.
     */
    private MainActivity main;
    private View head;

    /** The app started, the me tab chosen and signed in from its login button. */
    private void meSignedIn() {
        main = MainTest.start();
        waitForFragment(main, JinXian_Fragment.class);
        // At this point the latest dialog is the agreement; it is dismissed so that it does not
        // cover the me tab.
        ShadowDialog.getLatestDialog().dismiss();
        MainTest.tab(3);
        head = waitForFragment(main, UserFragment.class).getView().getRootView();
        head.findViewById(R.id.bt_denglu).performClick();
        // The share code replacing the placeholder shows that the wallet has loaded.
        waitFor("wallet", () -> "MQ8K2A7".equals(text(head, R.id.sharecode)));
    }

    private Intent tool(int index) {
        GridView tools = head.findViewById(R.id.toolsgrid);
        // A null convertView makes the adapter build a fresh item view, so the click goes through
        // whatever listener the adapter attaches to it.
        tools.getAdapter().getView(index, null, tools).performClick();
        // Returns null if the tap started no activity, as with index 5, which shows a dialog
        // instead.
        return nextStarted(main);
    }

    private static void installWeChat() {
        // Registers a launcher activity under that package name; the shadow package manager needs
        // both the activity and a MAIN/LAUNCHER intent filter before a launcher lookup will find
        // it.
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void toolsOpenTheirScreensAndTheInviteCodeBinds() {
        meSignedIn();
        // Index 5 is left out of this run because it shows a dialog instead of starting a screen.
        assertEquals(CreditSystemActivity.class.getName(), name(tool(0)));
        assertEquals(UploadOrderActivity.class.getName(), name(tool(1)));
        assertEquals(MenberActivity.class.getName(), name(tool(2)));
        assertEquals(MessageActivity.class.getName(), name(tool(3)));
        assertEquals(CollectionActivity.class.getName(), name(tool(4)));
        assertEquals(Fankui.class.getName(), name(tool(6)));
        assertEquals(GeRen_Activity.class.getName(), name(tool(7)));
        // no inviter yet: the code dialog; a pasted ☞M…☜ text is cut to the code, whatever marks
        // stand before it
        tool(5);
        Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(code instanceof InputInvideCodeDialog);
        ((EditText) code.findViewById(R.id.codeedit)).setText("☜复制此条消息☞MXY2024☜下载乐乐街");
        code.findViewById(R.id.submitbtn).performClick();
        waitForToast("邀请码提交成功");
        // back on the tab, the profile now has the inviter
        fragment(main, UserFragment.class).onHiddenChanged(false);
        waitFor("inviter", () -> UserFragment.userData.isRecommend());
        tool(5);
        Dialog inviter = ShadowDialog.getLatestDialog();
        assertTrue(inviter instanceof InvideInfoDialog);
        // The inviter dialog now shows the code that was just bound.
        assertEquals("邀请码：MXY2024", text(inviter.findViewById(R.id.tip1).getRootView(), R.id.tip1));
    }

    @Test
    public void withoutTheProfileAndWalletTheirToolsWait() {
        // Signed in beforehand and then cut off, so the tab opens for a user but has no profile or
        // wallet data.
        signIn();
        offline();
        main = MainTest.start();
        MainTest.tab(3);
        head = waitForFragment(main, UserFragment.class).getView().getRootView();
        // Share and copy need the share code; without a wallet these clicks must not throw, or the
        // test would fail here.
        head.findViewById(R.id.sharebtn).performClick();
        head.findViewById(R.id.copybtn).performClick();
        // Without the profile, tool 2 starts no screen, and tool 5 shows no dialog either.
        assertNull(tool(2));
        tool(5);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareAndCopyPutTheShareCodeOnTheClipboard() {
        meSignedIn();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        head.findViewById(R.id.copybtn).performClick();
        // Copy puts the bare code on the clipboard; share puts a longer text on it, with the code
        // between ☞ and ☜.
        assertEquals("MQ8K2A7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitForToast("已成功复制");
        head.findViewById(R.id.sharebtn).performClick();
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("☞MQ8K2A7☜"));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareTipDialog);
        share.findViewById(R.id.share).performClick();
        // No package has been registered the way installWeChat does it, so the share button only
        // shows a toast.
        waitForToast("请下载安装微信应用！");
        // The shared text is also saved under yaoqingma; PromptTest shows that this stored text
        // stops the app from offering its own copied text again.
        assertTrue(SPUtils.getString(main, "yaoqingma").contains("☞MQ8K2A7☜"));
        // the goods below show their shop's name
        ListView goods = MainTest.list(fragment(main, UserFragment.class));
        waitFor("goods", () -> rows(goods) > 0);
        // Goods rows on the me tab show their shop's name.
        assertEquals("数码之家", text(row(goods, 0), R.id.shoptitle));
    }

    @Test
    public void purseFiltersOrdersUsesShipsAndLeadsOn() {
        meSignedIn();
        head.findViewById(R.id.ll_num).performClick();
        // Robolectric does not create the activities that a click starts, so the purse is built
        // from the intent that ll_num started.
        MypurseActivity purse = Robolectric.buildActivity(MypurseActivity.class, nextStarted(main)).setup().get();
        ListView orders = purse.findViewById(R.id.load_more_list);
        // Three orders in all; the lost filter then keeps one of them, and the coming filter keeps
        // one as well.
        waitFor("orders", () -> rows(orders) == 3);
        purse.findViewById(R.id.ll_lostCash).performClick();
        waitFor("lost orders", () -> rows(orders) == 1);
        assertEquals("已失效", text(row(orders, 0), R.id.statusTips));
        purse.findViewById(R.id.ll_comingCash).performClick();
        // The row count and the status text are checked together, so the wait ends only on the
        // coming list and not on the lost row still shown from before.
        waitFor("orders on the way", () -> rows(orders) == 1 && "待返现".equals(text(row(orders, 0), R.id.statusTips)));
        // Two ships before use and one after, and the row then reports two ships used on it.
        assertEquals("2", text(purse, R.id.tv_shipNum));
        row(orders, 0).findViewById(R.id.shipbtn).performClick();
        Dialog ship = ShadowDialog.getLatestDialog();
        assertTrue(ship instanceof UseShipDialog);
        ship.findViewById(R.id.confirmbtn).performClick();
        waitFor("ship used", () -> "1".equals(text(purse, R.id.tv_shipNum)));
        assertEquals("已使用2艘友谊小船", text(row(orders, 0), R.id.assistTips));
        // the row's help request is shared in WeChat; back from it, the share is reported
        installWeChat();
        row(orders, 0).findViewById(R.id.sharebtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        // The shadow records the startActivityForResult call; handing its intent back with
        // RESULT_OK calls the purse's onActivityResult.
        shadowOf(purse).receiveResult(shadowOf(purse).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitForToast("分享完成");
        // The remaining buttons each start one screen, and each is read from the purse's own
        // started intents in turn.
        purse.findViewById(R.id.detail).performClick();
        assertEquals(IncomeDetailActivity.class.getName(), name(nextStarted(purse)));
        purse.findViewById(R.id.rule).performClick();
        assertEquals(RuleActivity.class.getName(), name(nextStarted(purse)));
        purse.findViewById(R.id.withdrawbtn).performClick();
        assertEquals(WithDrawActivity.class.getName(), name(nextStarted(purse)));
    }

    @Test
    public void memberScreenShowsTheLevelFigures() {
        meSignedIn();
        tool(2);
        // Built from a new explicit intent; tool(2) above only shows that the tool starts
        // something once signed in.
        MenberActivity member = Robolectric.buildActivity(MenberActivity.class, new Intent(main, MenberActivity.class)).setup().get();
        // Waits for the whole sentence, so the figure and the wording are checked at once.
        waitFor("member figures", () -> "再乐购244.0元升级会员".equals(text(member, R.id.updateinfo)));
        assertEquals("356.0元", text(member, R.id.totalmoney));
        ListView goods = member.findViewById(R.id.load_more_list);
        waitFor("goods", () -> rows(goods) > 0);
    }

    @Test
    public void memberGoodsPageOnAfterAFailureAndARefresh() throws Exception {
        meSignedIn();
        MenberActivity member = Robolectric.buildActivity(MenberActivity.class, new Intent(main, MenberActivity.class)).setup().get();
        LoadMoreListView goods = member.findViewById(R.id.load_more_list);
        // Pages hold 10 goods: the counts go 10, then 20, then 25, and the last page is short.
        waitFor("goods", () -> rows(goods) == 10);
        // the second page fails: the next scroll asks for it again
        offline();
        // The failed request leaves the count at 10 and shows the connection toast.
        loadMore(goods);
        waitForToast("连接服务器失败");
        backend = Backend.start();
        loadMore(goods);
        waitFor("second page", () -> rows(goods) == 20);
        loadMore(goods);
        waitFor("last page", () -> rows(goods) == 25);
        // the last page stopped paging; a refresh starts it again
        pull(member.findViewById(R.id.refresh_all));
        // The refresh replaces the rows with the first page instead of appending to them.
        waitFor("first page again", () -> rows(goods) == 10);
        loadMore(goods);
        waitFor("second page again", () -> rows(goods) == 20);
    }

    @Test
    public void withdrawChecksItsFieldsThenCashesOut() {
        meSignedIn();
        head.findViewById(R.id.ll_num).performClick();
        MypurseActivity purse = Robolectric.buildActivity(MypurseActivity.class, nextStarted(main)).setup().get();
        purse.findViewById(R.id.withdrawbtn).performClick();
        WithDrawActivity withdraw = Robolectric.buildActivity(WithDrawActivity.class, nextStarted(purse)).setup().get();
        // The balance is 12.5; amount choice 1 is more than that, while choice 0 fits and leaves
        // 2.5, so choice 0 is 10 (12.5 − 10 = 2.5).
        assertEquals("¥12.5", text(withdraw, R.id.cash));
        GridView amounts = withdraw.findViewById(R.id.amount_list);
        assertEquals(4, amounts.getAdapter().getCount());
        View submit = withdraw.findViewById(R.id.withdrawbtn);
        // The checks run in order: account, then name, then amount, then balance; each click shows
        // only the first check that fails.
        submit.performClick();
        waitForToast("请输入淘宝账号！");
        ((EditText) withdraw.findViewById(R.id.acountedit)).setText("13800000000");
        submit.performClick();
        waitForToast("请输入真实名字！");
        ((EditText) withdraw.findViewById(R.id.nameedit)).setText("乐乐");
        submit.performClick();
        waitForToast("请选择提现金额！");
        amounts.getAdapter().getView(1, null, amounts).performClick();
        submit.performClick();
        waitForToast("零钱余额不足");
        amounts.getAdapter().getView(0, null, amounts).performClick();
        submit.performClick();
        waitForToast("提现申请提交成功，等待审核中...");
        // the change is lower by the amount
        fragment(main, UserFragment.class).onHiddenChanged(false);
        waitFor("new balance", () -> "2.5".equals(text(head, R.id.cash)));
    }

    @Test
    public void collectionListsCollectedGoods() {
        meSignedIn();
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class, tool(4)).setup().get();
        ListView goods = collection.findViewById(R.id.load_more_list);
        // The backend holds one collected goods for this user.
        waitFor("collected goods", () -> rows(goods) == 1);
        assertEquals("针织背心裙", text(row(goods, 0), R.id.title));
        row(goods, 0).performClick();
        // Tapping a collected row opens its goods detail.
        assertEquals(GoodsDetailActivity.class.getName(), name(nextStarted(collection)));
    }

    @Test
    public void uploadOrderChecksTheNumberAndKeepsTheHistory() {
        meSignedIn();
        UploadOrderActivity upload = Robolectric.buildActivity(UploadOrderActivity.class, tool(1)).setup().get();
        upload.findViewById(R.id.uploadbtn).performClick();
        // An empty field and the short 123 fail with different toasts; the 16-digit
        // 2612160012345678 passes.
        waitForToast("亲~ 请输入正确的订单号");
        EditText number = upload.findViewById(R.id.tv_content);
        number.setText("123");
        upload.findViewById(R.id.uploadbtn).performClick();
        waitForToast("订单号格式不正确");
        number.setText("2612160012345678");
        upload.findViewById(R.id.uploadbtn).performClick();
        waitFor("submitted", () -> ShadowDialog.getLatestDialog() instanceof OrderSubmitDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.closebtn).performClick();
        // Closing the submit dialog leaves the history block showing, with the new number as its
        // only row.
        assertEquals(View.VISIBLE, upload.findViewById(R.id.historyinfo).getVisibility());
        ListView history = upload.findViewById(R.id.load_more_list);
        waitFor("history", () -> rows(history) == 1);
        assertEquals("2612160012345678", text(row(history, 0), R.id.orderid));
    }
}
