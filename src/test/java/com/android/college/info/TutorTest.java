/*
 * Drives the tutor list and detail screens under Robolectric, building each screen by hand from
 * the intent the previous one recorded. The first test goes from a list row to the detail screen.
 * There, a guest's collect tap starts the login screen instead of marking the tutor. The login's
 * result is fed back to the detail screen by hand, after which the mark shows, shows again on a
 * fresh detail screen and clears on a second tap. The second test pages a longer list and then
 * shares a tutor whose detail never loaded.
 */
package com.android.college.info;

import android.content.Intent;
import android.widget.ListView;

import com.android.college.R;
import com.android.college.activity.LoginActivity;
import com.android.college.activity.TutorDetailActivity;
import com.android.college.activity.TutorListActivity;
import com.android.college.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the tutor list opens a tutor's card; collecting it asks for sign-in, then marks and unmarks it. */
public class TutorTest extends InfoTestBase {

    @Test
    public void listOpensTutorWhoIsCollectedOnceSignedIn() throws Exception {
        // setup() runs the activity through create, start and resume, so the list has begun its
        // first load when the wait below starts.
        TutorListActivity tutors = Robolectric.buildActivity(TutorListActivity.class).setup().get();
        ListView list = listIn(tutors.getWindow().getDecorView());
        waitForRows(list);
        // tapRow builds row 0 past any header views and clicks its root layout, and the name is
        // read from that same built row.
        assertEquals("李华", text(tapRow(list, 0, R.id.root_layout), R.id.tutor_name));
        // The tap only records the started intent; building the detail screen from it carries over
        // whatever extras the list set.
        Intent intent = shadowOf(tutors).getNextStartedActivity();
        assertEquals(TutorDetailActivity.class.getName(), intent.getComponent().getClassName());

        TutorDetailActivity guest = Robolectric.buildActivity(TutorDetailActivity.class, intent).setup().get();
        waitForReplies();
        assertEquals("李华", text(guest, R.id.tutor_name));
        assertEquals("创新科技有限公司", text(guest, R.id.tutor_company));
        assertEquals("已申领3个项目", text(guest, R.id.projects_number));
        guest.findViewById(R.id.collect).performClick();
        // A guest's collect is expected to divert to login rather than mark, with the
        // login_collect extra set to true on that start.
        Intent login = shadowOf(guest).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("login_collect", false));
        assertFalse(showsMarked(guest));

        // Signing in there returns to the tutor, whose collect then goes through.
        final LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        type(signIn, R.id.mobile_et, "13800000001");
        type(signIn, R.id.tv_password, "123456");
        signIn.findViewById(R.id.login_layout).performClick();
        waitFor(signIn::isFinishing);
        // A login opened this way finishes without starting another screen and only hands back a
        // result code.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        // Robolectric does not pass results between separately built activities, so the code is
        // delivered by hand with the same request intent, which receiveResult uses to find the
        // request.
        shadowOf(guest).receiveResult(login, shadowOf(signIn).getResultCode(), null);
        waitFor(() -> showsMarked(guest));
        // A second screen on the same intent must show the mark too, so it is not only drawn on
        // the first screen.
        final TutorDetailActivity again = Robolectric.buildActivity(TutorDetailActivity.class, intent).setup().get();
        waitFor(() -> showsMarked(again));
        again.findViewById(R.id.collect).performClick();
        waitFor(() -> !showsMarked(again));
    }

    @Test
    public void listPagesOnAfterAFailedPageAndAnUnloadedTutorIsNotShared() throws Exception {
        // The ten added rows together with the table's own make the 12 the pager must reach: a
        // first page of 10 and then 2 more.
        addRows("tutors", 10);
        TutorListActivity tutors = Robolectric.buildActivity(TutorListActivity.class).setup().get();
        pagesOnAfterAFailedPage((PullToRefreshListView) tutors.findViewById(R.id.refresh_list), 12);

        // With the backend down the detail screen never gets its tutor, so sharing below runs with
        // nothing loaded.
        backendDown();
        Intent intent = new Intent().putExtra(TutorDetailActivity.TUTOR_ID, "1");
        TutorDetailActivity detail = Robolectric.buildActivity(TutorDetailActivity.class, intent).setup().get();
        waitForReplies();
        detail.findViewById(R.id.share).performClick();
        // Choosing the WeChat target must then start no activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
