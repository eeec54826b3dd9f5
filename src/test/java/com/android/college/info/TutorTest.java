package com.android.college.info;

import android.content.Intent;
import android.widget.ListView;

import com.android.college.R;
import com.android.college.activity.LoginActivity;
import com.android.college.activity.TutorDetailActivity;
import com.android.college.activity.TutorListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the tutor list opens a tutor's card; collecting it asks for sign-in, then marks and unmarks it. */
public class TutorTest extends InfoTestBase {

    @Test
    public void listOpensTutorWhoIsCollectedOnceSignedIn() throws Exception {
        TutorListActivity tutors = Robolectric.buildActivity(TutorListActivity.class).setup().get();
        ListView list = listIn(tutors.getWindow().getDecorView());
        waitForRows(list);
        assertEquals("李华", text(tapRow(list, 0, R.id.root_layout), R.id.tutor_name));
        Intent intent = shadowOf(tutors).getNextStartedActivity();
        assertEquals(TutorDetailActivity.class.getName(), intent.getComponent().getClassName());

        TutorDetailActivity guest = Robolectric.buildActivity(TutorDetailActivity.class, intent).setup().get();
        waitForReplies();
        assertEquals("李华", text(guest, R.id.tutor_name));
        assertEquals("创新科技有限公司", text(guest, R.id.tutor_company));
        assertEquals("已申领3个项目", text(guest, R.id.projects_number));
        guest.findViewById(R.id.collect).performClick();
        Intent login = shadowOf(guest).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("login_collect", false));
        assertFalse(showsMarked(guest));

        signIn("13800000001", "123456");
        final TutorDetailActivity detail = Robolectric.buildActivity(TutorDetailActivity.class, intent).setup().get();
        waitForReplies();
        assertFalse(showsMarked(detail));
        detail.findViewById(R.id.collect).performClick();
        waitFor(() -> showsMarked(detail));
        final TutorDetailActivity again = Robolectric.buildActivity(TutorDetailActivity.class, intent).setup().get();
        waitFor(() -> showsMarked(again));
        again.findViewById(R.id.collect).performClick();
        waitFor(() -> !showsMarked(again));
    }
}
