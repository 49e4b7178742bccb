/*
 * Robolectric tests of the prompts MainActivity shows at start: a dialog chosen from the text on
 * the clipboard, and an update offer when the backend reports a newer version. offered sets the
 * clipboard, starts the activity and returns the first shown dialog that is not an AgreeDialog,
 * after a reset so that only that start's dialogs count. find looks up a dialog by type among
 * those still showing, for dialogs that appear only after a network reply.
 */
package com.evsadex.lelestreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evsadex.lelestreet.activity.MainActivity;
import com.evsadex.lelestreet.activity.Search_Activity;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.view.AgreeDialog;
import com.evsadex.lelestreet.view.DownLoadDialog;
import com.evsadex.lelestreet.view.InputInvideCodeDialog;
import com.evsadex.lelestreet.view.InputInvideSearchDialog;
import com.evsadex.lelestreet.view.InputInvideZhuliCodeDialog;
import com.evsadex.lelestreet.view.InputOrderDialog;
import com.evsadex.lelestreet.view.UpdateTipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J4 and J5: what MainActivity offers on its own. */
@RunWith(RobolectricTestRunner.class)
public class PromptTest extends AppRun {

    private static ClipboardManager clipboard() {
        return (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * The label is null; only the text is used.
     */
    private static void copy(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** The dialog that MainActivity offers at start for the copied text (null: as it is), or null. */
    private static Dialog offered(String text) {
        // Reset first so that dialogs from an earlier start are not returned.
        ShadowDialog.reset();
        // Null leaves the clipboard as it is, to check what the app does with whatever it left
        // there.
        if (text != null) {
            copy(text);
        }
        MainTest.start();
        // Dialogs are checked in the order they were shown, and a dismissed one still counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!(d instanceof AgreeDialog)) {
                return d;
            }
        }
        return null;
    }

    private static <T> T find(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, so a closed dialog of the same type is passed
            // over.
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        return null;
    }

    @Test
    public void copiedTextChoosesItsDialog() {
        // Text with ☞…☜ gives the invite dialog, →…← the help code dialog, the 16-digit number the
        // order dialog, and any other text, even the short number 12345, the search dialog.
        assertTrue(offered("【乐乐街】复制此条消息☞MXY2024☜打开") instanceof InputInvideCodeDialog);
        assertTrue(offered("帮我助力→XK9P2Q7←复制打开") instanceof InputInvideZhuliCodeDialog);
        assertTrue(offered("2612160012345678") instanceof InputOrderDialog);
        assertTrue(offered("12345") instanceof InputInvideSearchDialog);
        Dialog search = offered("夏季连衣裙");
        // The search dialog fills its field with the copied text.
        assertEquals("夏季连衣裙", ((TextView) search.findViewById(R.id.codeedit)).getText().toString());
        // what the app copied itself is not offered; a part of it copied elsewhere is
        SPUtils.put(context(), "yaoqingma", ",[红包]复制此条消息☞MQ8K2A7☜");
        assertNull(offered("[红包]复制此条消息☞MQ8K2A7☜"));
        assertTrue(offered("红包") instanceof InputInvideSearchDialog);
    }

    @Test
    public void copiedInviteCodeBindsAndIsNotOfferedAgain() {
        Dialog code = offered("复制此条消息☞MXY2024☜下载乐乐街");
        // The invite dialog shows the whole copied text, not just the code.
        assertEquals("复制此条消息☞MXY2024☜下载乐乐街", ((TextView) code.findViewById(R.id.codeedit)).getText().toString());
        code.findViewById(R.id.submitbtn).performClick();
        waitForToast("邀请码提交成功");
        assertFalse(code.isShowing());
        // Either there is no clip or the clip has no text: the bound code has been taken off the
        // clipboard.
        assertFalse(clipboard().hasPrimaryClip() && clipboard().getPrimaryClip().getItemAt(0).getText() != null);
        // With the clipboard left as the submit left it, nothing is offered.
        assertNull(offered(null));
    }

    @Test
    public void copiedHelpCodeAndOrderNumberReachTheBackend() {
        // The submits below run after a sign-in.
        signIn();
        // a closing arrow before the code's own pair
        Dialog help = offered("←帮我助力→XK9P2Q7←复制打开乐乐街");
        help.findViewById(R.id.submitbtn).performClick();
        waitForToast("助力码提交成功");
        Dialog order = offered("2612160012345678");
        order.findViewById(R.id.submitbtn).performClick();
        waitForToast("订单提交成功");
        // The same order number a second time gets its own refusal toast.
        Dialog again = offered("2612160012345678");
        again.findViewById(R.id.submitbtn).performClick();
        waitForToast("该订单已经提交过了");
        Dialog search = offered("坚果");
        search.findViewById(R.id.submitbtn).performClick();
        // Read from the application's shadow, since the test keeps no reference to the activity
        // behind this dialog.
        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Search_Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("坚果", started.getStringExtra("text"));
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() {
        // A version code of 2 is reported as newer; sameVersionOffersNothing keeps the backend's
        // default.
        backend.latestVersionCode = 2;
        MainActivity main = MainTest.start();
        waitFor("update offer", () -> find(UpdateTipDialog.class) != null);
        UpdateTipDialog update = find(UpdateTipDialog.class);
        assertEquals("新版本1.1：优化了领券和返利体验", ((TextView) update.findViewById(R.id.tip)).getText().toString());
        update.findViewById(R.id.confirmbtn).performClick();
        // The confirm button replaces the offer with a download dialog.
        assertTrue(find(DownLoadDialog.class) != null);
        final Intent[] install = new Intent[1];
        // The lambda assigns through a one-element array because a lambda may only capture
        // effectively final locals; the wait ends once the installer intent has been started.
        waitFor("installer", () -> (install[0] = nextStarted(main)) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The whole download is written to update.apk in the cache directory: 64 × 1024 = 65536
        // bytes.
        assertEquals(64 * 1024, new File(main.getCacheDir(), "update.apk").length());
        // The download dialog is closed once the installer is handed the file.
        assertNull(find(DownLoadDialog.class));
    }

    @Test
    public void sameVersionOffersNothing() {
        MainTest.start();
        // The device record shows that the start-up requests have run.
        waitFor("settled", () -> backend.devices.size() == 1);
        // Runs the main looper a further half second, so that a late update dialog would have had
        // time to appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertNull(find(UpdateTipDialog.class));
    }
}
