package com.android.college;

import android.os.Looper;
import android.widget.EditText;

import com.android.college.activity.LoginActivity;
import com.android.college.utils.Sp;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free port for each test and sends the app's HTTP to it through
 * the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    @Before
    public void startBackend() throws Exception {
        // Glide keeps its instance in a static across tests; each test is a new app, so a new one.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        int port = BackendServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /** Runs the main looper until the condition holds: replies arrive from worker threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /** Signs in through LoginActivity, as a user does before the jobs that need an account. */
    protected static void signIn(String mobile, String password) throws Exception {
        Sp.putUserId("");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile_et)).setText(mobile);
        ((EditText) login.findViewById(R.id.tv_password)).setText(password);
        login.findViewById(R.id.login_layout).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !UtilTools.isEmpty(Sp.getUserId());
            }
        });
    }
}
