/*
 * Checks that the launcher opens the guide, which marks itself seen and hands over to login once
 * its start view is pressed. It also checks that the guide's pages are rebuilt after the activity
 * is recreated.
 */
package com.android.college;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.college.activity.LoginActivity;
import com.android.college.utils.Sp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher shows the guide until its start view is pressed, then opens login directly. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void guideShowsOnceThenTheLauncherOpensLogin() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.android.college");
        // The guide must be the activity the launcher intent resolves to.
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // One indicator dot per page.
        assertEquals(3, ((LinearLayout) guide.findViewById(R.id.point_layout)).getChildCount());
        // The flag stays false until the start view is pressed.
        assertFalse(Sp.isGuideFirst());

        // Jumps to the last page without animation, then runs the looper so the page is laid out
        // before its view is looked up.
        pager.setCurrentItem(2, false);
        shadowOf(guide.getMainLooper()).idle();
        View start = guide.findViewById(R.id.gudie_text);
        ((View) start.getParent()).performClick();
        assertTrue(Sp.isGuideFirst());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // A second launch with the flag set goes straight to login and finishes without showing
        // pages.
        ActivityController<GuideActivity> again = Robolectric.buildActivity(GuideActivity.class, launch).setup();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.get().isFinishing());
    }

    /** After a rotation the framework makes the guide's pages again, each with its own picture. */
    @Test
    public void guidePagesSurviveRecreation() throws Exception {
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        // recreate stands in for a configuration change such as a rotation.
        ViewPager pager = (ViewPager) guide.recreate().get().findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // With the pager on page 0, its first child is the first page's image.
        ImageView first = (ImageView) pager.getChildAt(0);
        assertEquals(R.mipmap.welcome1, shadowOf(first.getDrawable()).getCreatedFromResId());
    }
}
