/*
 * Robolectric tests of the about screen: each builds the activity on the JVM, taps a row, reads
 * the Intent the shadow recorded instead of launching it, and checks it targets RuleActivity with
 * the expected title.
 */
package com.evsadex.lelestreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsadex.lelestreet.activity.AboutActivity;
import com.evsadex.lelestreet.activity.RuleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J31 and J32: the about screen and the documents it opens. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsVersionAndOpensTheAgreement() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.userinfo).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(RuleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("用户协议", intent.getStringExtra("title"));
    }

    @Test
    public void ruleShowsItsTitleAndLoadsTheBackendPage() {
        // RuleActivity builds its page address from this property, as the expected URL shows; it
        // must be set before the activity is created.
        System.setProperty("lelestreet.server", "http://127.0.0.1:8089");
        try {
            AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
            about.findViewById(R.id.secinfo).performClick();
            Intent intent = shadowOf(about).getNextStartedActivity();
            // The recorded Intent is fed to a real build of RuleActivity, and setup runs it
            // through create, start and resume.
            RuleActivity rule = Robolectric.buildActivity(RuleActivity.class, intent).setup().get();
            assertEquals("隐私政策", ((TextView) rule.findViewById(R.id.title)).getText().toString());
            assertEquals("http://127.0.0.1:8089/about/yinsizhengce.html",
                    shadowOf((WebView) rule.findViewById(R.id.webview)).getLastLoadedUrl());
            rule.findViewById(R.id.iv_finish).performClick();
            assertTrue(rule.isFinishing());
        } finally {
            // Cleared in finally so the server setting can't leak into other tests in the same
            // JVM, even when an assertion fails.
            System.clearProperty("lelestreet.server");
        }
    }
}
