/*
 * Robolectric tests that drive the login screen and the main screen's tabs against the test
 * backend. They check what ends up in Sp, which screen starts next and which requests were logged.
 * assertSentWithout is shared with RegisterTest and reads the request URLs the app writes to the
 * log.
 */
package com.android.college.account;

import android.content.Intent;
import android.view.KeyEvent;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.LoginActivity;
import com.android.college.base.MainActivity;
import com.android.college.utils.Sp;
import com.android.college.view.AnimationTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: log in, the main tabs and leaving the app. */
public class LoginTest extends BackendTestBase {

    /** Asserts the app sent the route and none of the keys in its URL (NetWorkActivity logs each URL). */
    public static void assertSentWithout(String route, String... keys) throws Exception {
        // Set by any matching URL; every matching one is checked, so a later request that leaks a
        // key still fails.
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NetWorkActivity")) {
            // Logged URLs are percent-encoded, so decoding first lets the route and key checks
            // match plain text.
            String url = URLDecoder.decode(item.msg, "UTF-8");
            if (url.startsWith("请求url: ") && url.contains(route)) {
                sent = true;
                for (String key : keys) {
                    // Each key is matched as a query parameter following an ampersand, with the
                    // whole URL as the failure message.
                    assertFalse(url, url.contains("&" + key + "="));
                }
            }
        }
        assertTrue(route + " not sent", sent);
    }

    @Test
    public void registeredUserLogsInToTheHomeTabAndBackAsksBeforeLeaving() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mobile_et, "13800000001");
        type(login, R.id.tv_password, "123456");
        login.findViewById(R.id.login_layout).performClick();
        // The activity finishes only after the sign-in reply has been handled, so waiting on it
        // puts the Sp and request checks after the round trip.
        waitFor(login::isFinishing);
        assertEquals("1", Sp.getUserId());
        assertEquals("13800000001", Sp.getUserInfo("telphone"));
        assertSentWithout("student/signin", "passwd");
        // getNextStartedActivity takes the intent off the shadow's queue, so it is read once and
        // reused to build MainActivity.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("home", ((AnimationTabHost) main.findViewById(R.id.tab_host)).getCurrentTabTag());

        // Back on the main screen does not finish at once; it opens a confirm dialog, and only
        // that dialog's ensure button finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ensure).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheBackendMessageAndEmptyFieldsAreRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mobile_et, "13800000001");
        // No password was typed; the refusal toast is checked without waiting, so it must be
        // raised before any request.
        login.findViewById(R.id.login_layout).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.tv_password, "wrong");
        login.findViewById(R.id.login_layout).performClick();
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in leaves the stored user id empty and starts no screen.
        assertEquals("", Sp.getUserId());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void userAndExpressTabsOpenLoginWhileLoggedOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nobody is signed in, so each of these buttons starts LoginActivity instead of switching
        // tab.
        main.findViewById(R.id.calander_button).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.home_button).performClick();
        main.findViewById(R.id.chat_button).performClick();
        // The first intent was already taken off the queue, so this one comes from the chat
        // button.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Neither refused tab became current; home stays selected.
        assertEquals("home", ((AnimationTabHost) main.findViewById(R.id.tab_host)).getCurrentTabTag());
    }
}
