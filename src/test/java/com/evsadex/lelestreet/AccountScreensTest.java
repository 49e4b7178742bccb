/*
 * Drives the signed-in account screens in Robolectric against the backend replacement that AppRun
 * starts before each test: messages, promotion, the inviter dialog, income detail, daily sign-in,
 * feedback, the price check and account settings. Most tests call signIn first so that a token is
 * stored, then set up the screen and use waitFor to run the main looper until the screen's network
 * callbacks have filled its views. Assertions read views through AppRun's text, rows and row
 * helpers, which count data rows apart from list headers and footers, and read started screens
 * through nextStarted.
 */
package com.evsadex.lelestreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsadex.lelestreet.activity.AboutActivity;
import com.evsadex.lelestreet.activity.ChaJiaActivity;
import com.evsadex.lelestreet.activity.CreditSystemActivity;
import com.evsadex.lelestreet.activity.Fankui;
import com.evsadex.lelestreet.activity.GeRen_Activity;
import com.evsadex.lelestreet.activity.IncomeDetailActivity;
import com.evsadex.lelestreet.activity.MessageActivity;
import com.evsadex.lelestreet.activity.PromotionAwardActivity;
import com.evsadex.lelestreet.bean.HttpCallback;
import com.evsadex.lelestreet.bean.UserDataInfo;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.HttpUtils;
import com.evsadex.lelestreet.view.InvideInfoDialog;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

/** J14, J23, J24, J25, J27, J29, J30: the account screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppRun {

    @Test
    public void messagesListTheUsersMessages() {
        // Signs in before the screen is created, so the screen starts with a stored token already
        // in place.
        signIn();
        MessageActivity screen = Robolectric.setupActivity(MessageActivity.class);
        ListView list = screen.findViewById(R.id.load_more_list);
        // The list fills asynchronously, so the test waits until exactly two data rows are
        // present, with headers and footers subtracted by rows().
        waitFor("messages", () -> rows(list) == 2);
        // Passing null as the convertView inflates a fresh row, so the check sees only what the
        // adapter binds for position 0.
        assertEquals("您的订单返利5.20元已到账", text(list.getAdapter().getView(0, null, list), R.id.title));
    }

    @Test
    public void promotionShowsInvitationsAndOpensIncomeDetail() {
        signIn();
        PromotionAwardActivity screen = Robolectric.setupActivity(PromotionAwardActivity.class);
        // The share code and the invited count are each awaited on their own, since the fields may
        // fill at different times.
        waitFor("share code", () -> "MQ8K2A7".equals(text(screen, R.id.sharecode)));
        waitFor("invited users", () -> "2".equals(text(screen, R.id.advicenum)));
        // No wait here: once the invited count shows, the arrived amount is expected to be set as
        // well.
        assertEquals("5元", text(screen, R.id.arrivednum));
        // the last row's rounded bottom goes when its view is reused for another row
        ListView invited = screen.findViewById(R.id.load_more_list);
        waitFor("invited rows", () -> rows(invited) == 2);
        // Passing row 1's view, the last of two, as convertView makes the adapter rebind it for
        // the first data row (offset by the header count), so a rounded-bottom background left
        // over from the last row would show up here.
        View reused = invited.getAdapter().getView(invited.getHeaderViewsCount(), row(invited, 1), invited);
        assertEquals(null, reused.findViewById(R.id.bottonbg).getBackground());
        screen.findViewById(R.id.ll_num).performClick();
        // nextStarted takes the most recent started intent from the activity's shadow, so each
        // check reads the intent of the tap just before it.
        assertEquals(IncomeDetailActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void inviterDialogShowsTheInviterAndOpensPromotion() {
        // The dialog needs a hosting activity for its window and for starting the next screen; no
        // sign-in is needed, because the inviter data is passed in directly.
        GeRen_Activity host = Robolectric.setupActivity(GeRen_Activity.class);
        UserDataInfo.ObjBean inviter = new UserDataInfo.ObjBean();
        inviter.setRecommendName("小鱼");
        inviter.setRecommendCode("MQ8K2A7");
        InvideInfoDialog dialog = new InvideInfoDialog(host);
        dialog.InitView(inviter);
        dialog.show();
        // getRootView climbs from the tip view to the dialog window's root, so the text helper
        // searches the dialog's own view tree rather than the activity's.
        assertEquals("邀请码：MQ8K2A7", text(dialog.findViewById(R.id.tip1).getRootView(), R.id.tip1));
        dialog.findViewById(R.id.submitbtn).performClick();
        // Confirming must both start PromotionAwardActivity from the host and dismiss the dialog.
        assertEquals(PromotionAwardActivity.class.getName(), nextStarted(host).getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void incomeDetailShowsIncomeThenWithdrawals() throws Exception {
        // The token is kept because the withdrawal later in this test is sent straight through
        // HttpUtils and must carry it.
        String token = signIn();
        IncomeDetailActivity screen = Robolectric.setupActivity(IncomeDetailActivity.class);
        ListView list = screen.findViewById(R.id.load_more_list);
        waitFor("income", () -> rows(list) == 2);
        assertEquals("+5.2元", text(list.getAdapter().getView(0, null, list), R.id.cash));
        screen.findViewById(R.id.tab_withdraw).performClick();
        // Both tabs share one ListView, so the count dropping from 2 to 1 shows that the adapter
        // now holds the withdrawal records.
        waitFor("withdrawals", () -> rows(list) == 1);
        assertEquals("-20元", text(list.getAdapter().getView(0, null, list), R.id.cash));
        // Returning to the income tab before the withdrawal means the next switch must fetch the
        // withdrawals again rather than show the earlier single row.
        screen.findViewById(R.id.tab_income).performClick();
        // a withdrawal made meanwhile: back on the tab, each record shows once, the new one first
        CompletableFuture<Integer> cashOut = new CompletableFuture<>();
        HttpUtils.inithttp_data("https://m.shop.example/Rebate/Servers!userCashOut.action", "{\"token\":\"" + token
                + "\",\"obj\":{\"cash\":\"10\",\"account\":\"13800000000\",\"realName\":\"乐乐\",\"cashType\":\"0\"}}", new HttpCallback() {
            @Override
            public void onResponse(int code, String res) {
                cashOut.complete(code);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                cashOut.completeExceptionally(e);
            }
        });
        // A response code of 0 counts as success here; a failure completes the future
        // exceptionally, so get rethrows it, and no answer within ten seconds ends in a
        // TimeoutException.
        assertEquals(0, (int) cashOut.get(10, TimeUnit.SECONDS));
        screen.findViewById(R.id.tab_withdraw).performClick();
        // One earlier record plus the new one gives 2 rows, and the 10 withdrawal on top shows the
        // new record comes first and nothing was listed twice.
        waitFor("withdrawals again", () -> rows(list) == 2 && "-10元".equals(text(row(list, 0), R.id.cash)));
    }

    @Test
    public void signInOncePerDay() {
        signIn();
        CreditSystemActivity screen = Robolectric.setupActivity(CreditSystemActivity.class);
        // Each test gets a fresh backend, so the streak is expected to start at zero days.
        waitFor("sign info", () -> "已连续签到0天".equals(text(screen, R.id.signdays)));
        ListView tasks = screen.findViewById(R.id.tasklist);
        waitFor("tasks", () -> tasks.getAdapter().getCount() == 3);
        screen.findViewById(R.id.signbtn).performClick();
        waitFor("signed", () -> "已连续签到1天".equals(text(screen, R.id.signdays)));
        // After a successful sign-in the button must be disabled, so the same day cannot be signed
        // twice.
        assertFalse(screen.findViewById(R.id.signbtn).isEnabled());
        // The first task's state must change once signing completes, so the sign-in also counts
        // toward that task.
        waitFor("task done", () -> "已完成".equals(text(tasks.getAdapter().getView(0, null, tasks), R.id.state)));
    }

    @Test
    public void feedbackRefusesBlankTextAndSendsText() {
        signIn();
        Fankui screen = Robolectric.setupActivity(Fankui.class);
        // Submitting with the content still blank must only raise a toast; waitForToast compares
        // against the latest toast, so the later success toast is checked on its own.
        screen.findViewById(R.id.submitbtn).performClick();
        waitForToast("请输入反馈内容");
        ((TextView) screen.findViewById(R.id.content)).setText("希望多一些数码商品");
        screen.findViewById(R.id.submitbtn).performClick();
        waitForToast("反馈提交成功");
        // isFinishing shows that the screen closes itself after the successful submit.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void priceCheckDrawsTheHistoryOfAGoodsUrl() {
        signIn();
        ChaJiaActivity screen = Robolectric.setupActivity(ChaJiaActivity.class);
        ((TextView) screen.findViewById(R.id.tv_content)).setText("item.taobao.com/item.htm?id=600000000001");
        screen.findViewById(R.id.chajiabtn).performClick();
        // A link without a scheme is refused with a toast; the same link with https is then
        // accepted.
        waitForToast("请输入有效网址!");
        ((TextView) screen.findViewById(R.id.tv_content)).setText("https://item.taobao.com/item.htm?id=600000000001");
        screen.findViewById(R.id.chajiabtn).performClick();
        LineChart chart = screen.findViewById(R.id.priceCurves);
        // The chart stays hidden until the price history arrives, so its visibility marks the end
        // of the request.
        waitFor("chart", () -> chart.getVisibility() == View.VISIBLE);
        // a point a day from the first record (2026-11-20) to today, the days of a change twice
        assertEquals(4 + ChronoUnit.DAYS.between(LocalDate.of(2026, 11, 20), LocalDate.now()), chart.getData().getDataSets().get(0).getValues().size());
    }

    @Test
    public void accountSettingsShowTheStoredUserAndItsEntries() {
        // The nickname is written to shared preferences before the screen is created, so no
        // sign-in or request is needed for it to show.
        SPUtils.put(context(), "nickeName", "乐乐用户");
        GeRen_Activity screen = Robolectric.setupActivity(GeRen_Activity.class);
        assertEquals("乐乐用户", text(screen, R.id.nickname));
        screen.findViewById(R.id.ll_chajia).performClick();
        // Each tap is checked right after it, because nextStarted removes the intent it returns
        // and leaves the next tap's intent to be read on its own.
        assertEquals(ChaJiaActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        screen.findViewById(R.id.ll_about).performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }
}
