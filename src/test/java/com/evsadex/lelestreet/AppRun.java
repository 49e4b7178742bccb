package com.evsadex.lelestreet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.evsadex.lelestreet.bean.LoginCallBack;
import com.evsadex.lelestreet.fragment.UserFragment;
import com.evsadex.lelestreet.utils.AndroidUtils.SPUtils;
import com.evsadex.lelestreet.utils.Utils;
import com.evsadex.lelestreet.view.LoadMoreListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.CalendarStandIn;

/**
 * Base of the app's tests: the backend replacement runs for each test, and the main looper runs
 * the network callbacks that the screens post.
 */
public abstract class AppRun {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // a new run of the app: no one signed in to the trade stand-in, no user loaded
        Field signIn = AlibcLogin.class.getDeclaredField("instance");
        signIn.setAccessible(true);
        signIn.set(null, null);
        UserFragment.userData = null;
        UserFragment.userWallet = null;
        Field lastTap = Utils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.set(null, -10000L);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The backend out of reach: requests fail as with no network, until backend = Backend.start(). */
    protected void offline() {
        backend.stop();
        System.setProperty("lelestreet.server", "http://127.0.0.1:" + backend.port());
    }

    /** The list scrolled to its end, as a user asks for the next page. */
    protected static void loadMore(LoadMoreListView list) {
        list.onScroll(list, 0, list.getCount(), list.getCount());
    }

    /** A pull to refresh: the view's listener runs, as when the user lets go. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The shop app installed, so that the app's shop links open in it. */
    protected static void installShopApp() {
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        shadowOf(context().getPackageManager()).installPackage(taobao);
    }

    /** The device's calendar, with the access that the seckill reminders ask for. */
    protected static void calendar() {
        Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in as the app does (UserFragment.getLogin): the trade stand-in, then Users!Login. */
    protected static String signIn() {
        final boolean[] done = new boolean[1];
        UserFragment.getLogin(new LoginCallBack() {
            @Override
            public void onSuccess(String token) {
                done[0] = true;
            }

            @Override
            public void onFailure() {
                throw new AssertionError("sign-in failed");
            }
        }, context());
        waitFor("sign-in", () -> done[0]);
        return SPUtils.getString(context(), "token");
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The first fragment of the class among the activity's fragments and theirs. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    /** Runs the main looper until the activity holds a fragment of the class with its view. */
    protected static <T extends Fragment> T waitForFragment(FragmentActivity activity, Class<T> type) {
        waitFor(type.getSimpleName(), () -> fragment(activity, type) != null && fragment(activity, type).getView() != null);
        return fragment(activity, type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The rows of a list, headers and footers aside. */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of a list's data row. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }
}
