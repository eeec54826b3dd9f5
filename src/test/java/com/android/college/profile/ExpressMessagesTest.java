/*
 * Drives the app's screens under Robolectric against the backend that BackendTestBase reaches
 * through signIn and call, and checks both what the screens show and what the backend reports
 * afterwards. The first test sends an express to a courier, finds it in the history and cancels
 * it, then agrees to a tutor's claim message. A second test seeds extra messages and checks that
 * the project message list and the notice list page on past a failed pull. A third test refuses
 * the claim, then reads the tutor's notice as the second user. Both claim tests reach the claim
 * through a real touch on the first row of the message list.
 */
package com.android.college.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.EntreMessageActivity;
import com.android.college.activity.EntreMessageDetailActivity;
import com.android.college.activity.ExpressListActivity;
import com.android.college.activity.ExpressSendActivity;
import com.android.college.activity.MessageDetailActivity;
import com.android.college.activity.ProjectDetailActivity;
import com.android.college.activity.ReleaseSuccessActivity;
import com.android.college.activity.SystemNotifyListActivity;
import com.android.college.bean.Courier;
import com.android.college.pulltorefresh.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J23: an express sent to a working courier, listed and cancelled; a tutor's claim message opened, read and answered. */
public class ExpressMessagesTest extends BackendTestBase {

    /** The list once it has laid out a row. */
    private static ListView shownList(final Activity screen) throws Exception {
        // The platform id is used, so this fits any screen whose list uses android.R.id.list. The
        // wait is for a laid-out child, not just adapter data, because callers read getChildAt(0).
        final ListView list = (ListView) screen.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** Taps the list's first row with a finger, so a click listener on the row itself would take it. */
    private static Intent tapFirstRow(Activity screen) throws Exception {
        ListView list = shownList(screen);
        View row = list.getChildAt(0);
        // Rows start at the list's left edge, so half the row's width is its middle in list
        // coordinates. y adds the row's top offset inside the list.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Both events share the same down time, and the up is stamped 50 ms later, matching the 50
        // ms the looper is moved between them, so the list sees a short tap.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The list handles a tap through posted work, so the looper is moved 500 ms forward before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // This is null if the tap started no activity.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** From the project message list to the answer shown on the claim. */
    private static EntreMessageDetailActivity answerClaim(int control, String shown) throws Exception {
        // Opens the project message list as whoever is signed in. The detail screen is then built
        // from the intent that the first row's tap started.
        EntreMessageActivity messages = Robolectric.buildActivity(EntreMessageActivity.class).setup().get();
        final EntreMessageDetailActivity claim = Robolectric.buildActivity(EntreMessageDetailActivity.class,
                tapFirstRow(messages)).setup().get();
        // The claim text and name are checked before answering, so a wrong first row fails here
        // and not at the answer.
        View root = claim.getWindow().getDecorView();
        assertEquals("李华申请担任您的项目《校园外卖平台》的导师", text(root, R.id.msg_tv));
        assertEquals("李华", text(root, R.id.name_tv));
        // In these tests, control is R.id.agree or R.id.refuse, and shown is the state text the
        // screen must display once the answer is stored.
        claim.findViewById(control).performClick();
        waitFor(() -> shown.equals(text(claim.getWindow().getDecorView(), R.id.tv_state)));
        return claim;
    }

    @Test
    public void expressSentListedCancelledAndClaimAnswered() throws Exception {
        signIn("13800000001", "123456");
        // The courier comes from the backend, so the name checked on the send screen comes from
        // that same data.
        Courier courier = new Courier(call("v1/express/getcourier&user_id=1"));
        final ExpressSendActivity send = Robolectric.buildActivity(ExpressSendActivity.class,
                new Intent().putExtra(ExpressSendActivity.COURIER_ITEM, courier)).setup().get();
        assertEquals("赵快递", text(send.getWindow().getDecorView(), R.id.name_express));
        // Three taps on send check the form's order of checks: the address is asked for first,
        // then the pickup time, and only with both does the send go through.
        send.findViewById(R.id.send).performClick();
        assertEquals("请输入取件地址", ShadowToast.getTextOfLatestToast());
        type(send, R.id.express_address, "3号楼201");
        send.findViewById(R.id.send).performClick();
        assertEquals("请选择取件时间", ShadowToast.getTextOfLatestToast());
        pick(send, R.id.time);
        send.findViewById(R.id.send).performClick();
        // A send that succeeds finishes the screen and starts the success screen. Its category
        // extra names the kind of release it reports.
        waitFor(send::isFinishing);
        Intent success = shadowOf(send).getNextStartedActivity();
        assertEquals(ReleaseSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("express", success.getStringExtra("category"));

        ExpressListActivity history = Robolectric.buildActivity(ExpressListActivity.class).setup().get();
        // The history's first row, read right after load, is taken to be the express just sent.
        final View row = shownList(history).getChildAt(0);
        assertEquals("3号楼201", text(row, R.id.address_tv));
        assertEquals("等待取件", text(row, R.id.status_tv));
        row.findViewById(R.id.cancel_tv).performClick();
        // The first row is looked up again on each poll, since the list may rebuild its rows after
        // the cancel.
        waitFor(() -> "已取消".equals(text(shownList(history).getChildAt(0), R.id.status_tv)));
        // A new history screen loads from the backend again, which shows the cancelled status was
        // stored and not only set on the old screen.
        ExpressListActivity again = Robolectric.buildActivity(ExpressListActivity.class).setup().get();
        assertEquals("已取消", text(shownList(again).getChildAt(0), R.id.status_tv));

        answerClaim(R.id.agree, "已同意申领");
        // After its detail was opened and answered, the backend must report the first project
        // message as read.
        assertEquals("1", call("v1/message/project&user_id=1").getJSONArray("lists").getJSONObject(0).getString("is_read"));
        final ProjectDetailActivity project = Robolectric.buildActivity(ProjectDetailActivity.class,
                new Intent().putExtra("project_id", "1")).setup().get();
        // After the agree, project 1's detail must show the claiming tutor's name in its tutor
        // field.
        waitFor(() -> "李华".equals(text(project.getWindow().getDecorView(), R.id.name_tutor)));
    }

    @Test
    public void messageListsLoadOnAfterAFailedPage() throws Exception {
        JSONObject seed = seed();
        // The second seeded message is copied 21 times with ids 101 to 121, and the backend
        // restarts on that seed before anyone signs in.
        ProfileTest.add21(seed, "messages", "id", seed.getJSONArray("messages").getJSONObject(1));
        restartWith(seed);
        signIn("13800000001", "123456");
        EntreMessageActivity projectMessages = Robolectric.buildActivity(EntreMessageActivity.class).setup().get();
        // 22 and 23 are the totals this seed is expected to give each list. They are reached by
        // pages of 10, then 20, then the rest.
        ProfileTest.loadsOnAfterAFailedPage((PullToRefreshBase<?>) projectMessages.findViewById(R.id.refresh_list), 22);
        SystemNotifyListActivity notices = Robolectric.buildActivity(SystemNotifyListActivity.class,
                new Intent().putExtra(SystemNotifyListActivity.TITLE, "系统消息")).setup().get();
        ProfileTest.loadsOnAfterAFailedPage((PullToRefreshBase<?>) notices.findViewById(R.id.refresh_list), 23);
    }

    @Test
    public void refusedClaimIsToldToTheTutor() throws Exception {
        signIn("13800000001", "123456");
        // User 1 refuses the claim. The notice of that refusal is then read by the second account.
        answerClaim(R.id.refuse, "已拒绝申领");

        signIn("13800000002", "654321");
        SystemNotifyListActivity notices = Robolectric.buildActivity(SystemNotifyListActivity.class,
                new Intent().putExtra(SystemNotifyListActivity.TITLE, "系统消息")).setup().get();
        // Here the row view is clicked directly, not tapped through the list.
        shownList(notices).getChildAt(0).performClick();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        assertEquals("您对项目《校园外卖平台》的申领被拒绝", text(detail.getWindow().getDecorView(), R.id.title_tv));
    }
}
