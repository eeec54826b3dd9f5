package com.android.college;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.college.activity.LoginActivity;
import com.android.college.pickerview.lib.WheelView;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshListView;
import com.android.college.utils.Sp;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free port for each test and sends the app's HTTP to it through
 * the JVM's proxy settings. Also holds the small helpers the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    private static int port;

    @Before
    public void startBackend() throws Exception {
        // Glide keeps its instance in a static across tests; each test is a new app, so a new one.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        port = BackendServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Until backendUp, the app's requests go to a closed port and fail as on a lost network. */
    protected static void backendDown() {
        System.setProperty("http.proxyPort", "1");
    }

    protected static void backendUp() {
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Drags up at the end of the list, as a user loads the next page. */
    protected static void pullUp(PullToRefreshBase<?> refresh) {
        AbsListView list = refresh.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 250, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 50, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 10, 50, 0));
    }

    /** A pull-up while the stand-in is down: waits until the failed load-more has ended its refresh. */
    protected static void failedPullUp(PullToRefreshBase<?> refresh) throws Exception {
        backendDown();
        pullUp(refresh);
        waitFor(() -> refresh.getChildAt(2).getVisibility() == View.GONE); // the loading footer
        backendUp();
    }

    /** Scrolls the recycler list from its first row to its last, as a user does for the next page. */
    protected static void scrollToEnd(RecyclerView list) {
        list.layout(0, 0, 480, 300);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int frame = 0; frame < 100 && list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The stand-in's seed data, for a test to change and hand to restartWith. */
    protected static JSONObject seed() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
    }

    /** Restarts the stand-in, on the port the app's requests go to, with the seed given. */
    protected static void restartWith(JSONObject seed) throws Exception {
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.seed", file.getPath());
        try {
            BackendServer.start(port);
        } finally {
            System.clearProperty("backend.seed");
        }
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

    /**
     * Waits until the latest screen's progress dialog closes: the requests that showed it are all
     * answered (NetWorkActivity closes it with the last of them).
     */
    protected static void waitForReplies() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog == null || !dialog.isShowing();
            }
        });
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

    /** A request to the stand-in, as another screen would send it (values need no escaping). */
    protected static JSONObject call(String route, String... kv) throws Exception {
        StringBuilder url = new StringBuilder("http://backend.college.example/frontend/web/index.php?r=" + route);
        for (int i = 0; i < kv.length; i += 2) {
            url.append('&').append(kv[i]).append('=').append(kv[i + 1]);
        }
        try (InputStream in = new URL(url.toString()).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The views of the type under the root, in layout order. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The last shown view with the text: a picker or sheet lies over the screen's own views. */
    protected static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens a picker with the control (again, until its "确定" shows), turns its wheels to the items
     * given (first wheel first) and confirms.
     */
    protected static void pick(final Activity activity, final int control, int... items) throws Exception {
        final View screen = activity.getWindow().getDecorView();
        waitFor(() -> {
            activity.findViewById(control).performClick();
            return findText(screen, "确定") != null;
        });
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        List<WheelView> wheels = views(content.getChildAt(content.getChildCount() - 1), WheelView.class);
        for (int i = 0; i < items.length; i++) {
            wheels.get(i).setCurrentItem(items[i]);
        }
        findText(screen, "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the pull-to-refresh view under root. */
    protected static ListView listIn(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.refresh_list)).getRefreshableView();
    }

    /** Waits until the list shows at least one item besides its headers and footers. */
    protected static ListView waitForRows(final ListView list) throws Exception {
        waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    /** Whether the screen's collect icon shows the full heart. */
    protected static boolean showsMarked(Activity activity) {
        ImageView icon = (ImageView) activity.findViewById(R.id.head_collect);
        return icon.getDrawable() != null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.nav_icon_fav_full;
    }
}
