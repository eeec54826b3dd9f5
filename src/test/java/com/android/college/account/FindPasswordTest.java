/*
 * Walks the forgotten-password path from login to the code screen and the new-password screen,
 * then checks that only the new password signs in. A second test shows that a wrong code and three
 * kinds of bad password are refused.
 */
package com.android.college.account;

import android.content.Intent;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.FindPwActivity;
import com.android.college.activity.FindPwEnsureActivity;
import com.android.college.activity.LoginActivity;
import com.android.college.utils.Sp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static com.android.college.account.LoginTest.assertSentWithout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J4: a forgotten password is replaced after the SMS code is checked. */
public class FindPasswordTest extends BackendTestBase {

    private static final String MOBILE = "13800000001";

    @Test
    public void codeThenNewPasswordLogsInAndTheOldOneFails() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_pw).performClick();
        // The code screen is started from the intent that login fired.
        final FindPwActivity find = Robolectric.buildActivity(FindPwActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(find, R.id.mobile_et, MOBILE);
        find.findViewById(R.id.send_precode).performClick();
        waitFor(() -> BackendServer.lastCode(MOBILE) != null);
        type(find, R.id.captcha_code, BackendServer.lastCode(MOBILE));
        find.findViewById(R.id.ensure).performClick();
        // The code screen finishes once the code is accepted. Its next intent must carry the
        // number on to the new-password screen.
        waitFor(find::isFinishing);
        Intent next = shadowOf(find).getNextStartedActivity();
        assertEquals(MOBILE, next.getStringExtra(FindPwEnsureActivity.TELEPHONE_));

        final FindPwEnsureActivity ensure = Robolectric.buildActivity(FindPwEnsureActivity.class, next).setup().get();
        type(ensure, R.id.tv_password, "newpass88");
        type(ensure, R.id.tv_password_agian, "newpass88");
        ensure.findViewById(R.id.ensure).performClick();
        waitFor(ensure::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertSentWithout("student/setpasswd", "passwd");

        // Login is still open; the old password must now be refused, and no user id is stored.
        type(login, R.id.mobile_et, MOBILE);
        type(login, R.id.tv_password, "123456");
        login.findViewById(R.id.login_layout).performClick();
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Sp.getUserId());
        // signIn clears the user id before logging in, so the check below proves a fresh login.
        signIn(MOBILE, "newpass88");
        assertEquals("1", Sp.getUserId());
    }

    @Test
    public void wrongCodeAndWeakPasswordsAreRefused() throws Exception {
        final FindPwActivity find = Robolectric.buildActivity(FindPwActivity.class).setup().get();
        type(find, R.id.mobile_et, MOBILE);
        find.findViewById(R.id.send_precode).performClick();
        waitFor(() -> BackendServer.lastCode(MOBILE) != null);
        // A leading 9 makes the code differ from the one issued.
        type(find, R.id.captcha_code, "9" + BackendServer.lastCode(MOBILE));
        find.findViewById(R.id.ensure).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(find).getNextStartedActivity());

        // The new-password screen is started directly, with only the number as extra.
        Intent intent = new Intent().putExtra(FindPwEnsureActivity.TELEPHONE_, MOBILE);
        FindPwEnsureActivity ensure = Robolectric.buildActivity(FindPwEnsureActivity.class, intent).setup().get();
        // Each row holds the password, its repeat and the expected toast: a mismatch, under 8
        // characters, and all digits.
        String[][] refused = {{"newpass88", "newpass89", "两次输入的密码不一致"},
                {"pass8", "pass8", "密码不可以少于8位"}, {"12345678", "12345678", "密码不可以是纯数字"}};
        for (String[] c : refused) {
            type(ensure, R.id.tv_password, c[0]);
            type(ensure, R.id.tv_password_agian, c[1]);
            ensure.findViewById(R.id.ensure).performClick();
            // Checked with no wait, so each refusal must appear on the click itself.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }
}
