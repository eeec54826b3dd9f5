/*
 * Checks the entrepreneurship screens under Robolectric. EntrepreneurshipListActivity shows news,
 * contests or forums depending on the tag in its Intent ("1", "2" or "3"). A forum detail takes an
 * application that is refused while the name or major is empty, and once stored it hides the join
 * bar. News and contest details carry different headings, and a collect on one does not mark the
 * other. The last test pages the news list and the centre fragment's projects after a failed page,
 * then shares a project and checks the link in the shared text.
 */
package com.android.college.info;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.android.college.R;
import com.android.college.activity.ApplyJoinForumActivity;
import com.android.college.activity.EntrepreneurshipDetailActivity;
import com.android.college.activity.EntrepreneurshipForumActivity;
import com.android.college.activity.EntrepreneurshipListActivity;
import com.android.college.activity.ProjectDetailActivity;
import com.android.college.activity.ReleaseSuccessActivity;
import com.android.college.fragment.CenterFragment;
import com.android.college.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J19: entrepreneurship news, contests and forums, with collecting and a forum application. */
public class EntrepreneurshipTest extends InfoTestBase {

    @Test
    public void forumApplicationIsStoredAndEmptyFieldsRefused() throws Exception {
        signIn("13800000001", "123456");
        // Tag "3" lists forums.
        EntrepreneurshipListActivity forums = list("3");
        ListView list = listIn(forums.getWindow().getDecorView());
        waitForRows(list);
        tapRow(list, 0, R.id.item_layout);
        Intent intent = shadowOf(forums).getNextStartedActivity();
        assertEquals(EntrepreneurshipForumActivity.class.getName(), intent.getComponent().getClassName());
        final EntrepreneurshipForumActivity forum = Robolectric.buildActivity(EntrepreneurshipForumActivity.class, intent).setup().get();
        // The join bar becomes visible only once the forum detail has loaded for a user who has
        // not applied.
        waitFor(() -> forum.findViewById(R.id.join_layout).getVisibility() == View.VISIBLE);
        assertEquals("创业论坛：从零到一", text(forum, R.id.project_name));
        assertEquals("已报名0人", text(forum, R.id.number_join));

        forum.findViewById(R.id.join_in).performClick();
        ApplyJoinForumActivity apply = Robolectric.buildActivity(ApplyJoinForumActivity.class,
                shadowOf(forum).getNextStartedActivity()).setup().get();
        // The name is checked before the major, so empty fields are refused one at a time in that
        // order.
        apply.findViewById(R.id.commit).performClick();
        assertEquals("请输入你的名字", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.name, "张三");
        apply.findViewById(R.id.commit).performClick();
        assertEquals("请输入你的专业", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.major, "软件工程");
        apply.findViewById(R.id.commit).performClick();
        // A complete form finishes the screen and starts the success screen.
        waitFor(() -> apply.isFinishing());
        assertEquals(ReleaseSuccessActivity.class.getName(),
                shadowOf(apply).getNextStartedActivity().getComponent().getClassName());

        final EntrepreneurshipForumActivity again = Robolectric.buildActivity(EntrepreneurshipForumActivity.class, intent).setup().get();
        waitFor(() -> "创业论坛：从零到一".equals(text(again, R.id.project_name)));
        // After applying, a new forum instance hides the join bar.
        assertEquals(View.GONE, again.findViewById(R.id.join_layout).getVisibility());
    }

    @Test
    public void newsAndContestAreTitledByKindAndMarkedApart() throws Exception {
        signIn("13800000001", "123456");
        // Tag "1" opens a news list and tag "2" a contest list; the detail heading follows the
        // kind.
        EntrepreneurshipDetailActivity news = openFirst("1", "我校学生获创业大赛金奖");
        assertEquals("新闻详情", text(news, R.id.head_tv_title));
        final EntrepreneurshipDetailActivity contest = openFirst("2", "第五届校园创业大赛报名开始");
        assertEquals("大赛详情", text(contest, R.id.head_tv_title));

        contest.findViewById(R.id.head_collect).performClick();
        waitFor(() -> showsMarked(contest));
        // The mark is read back in a fresh instance built from the same Intent.
        final EntrepreneurshipDetailActivity again = reopen(contest);
        waitFor(() -> showsMarked(again));
        // news 1 is another object than contest 1
        EntrepreneurshipDetailActivity newsAgain = reopen(news);
        // The replies are awaited before asserting no mark on the news item.
        waitForReplies();
        assertFalse(showsMarked(newsAgain));
    }

    /**
     * News, and the projects of the entrepreneurship centre tab (which nothing hosts yet); a
     * project shared from there carries a link to it.
     */
    @Test
    public void newsAndCentreProjectsPageOnAfterAFailedPage() throws Exception {
        addRows("news", 10);
        pagesOnAfterAFailedPage((PullToRefreshListView) list("1").findViewById(R.id.refresh_list), 12);
        addRows("v1projects", 11);
        // No screen hosts CenterFragment, so it is added to a plain FragmentActivity. commitNow
        // attaches it at once, which lets its view be read on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CenterFragment centre = new CenterFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();
        PullToRefreshListView projects = (PullToRefreshListView) centre.getView().findViewById(R.id.refresh_list);
        pagesOnAfterAFailedPage(projects, 12);

        tapRow(projects.getRefreshableView(), 0, R.id.item_layout);
        ProjectDetailActivity project = Robolectric.buildActivity(ProjectDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitForReplies();
        project.findViewById(R.id.head_share).performClick();
        // The share dialog's WeChat button starts a chooser; the shared Intent travels inside it
        // as EXTRA_INTENT.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        Intent shared = shadowOf(project).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String[] lines = shared.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        // The last line of the shared text is a URI whose host is "project.detail".
        assertEquals("project.detail", Uri.parse(lines[lines.length - 1]).getHost());
    }

    /**
     * Opens the list for the tag, taps the first row and checks the detail's title against
     * firstTitle.
     */
    private static EntrepreneurshipDetailActivity openFirst(String tag, String firstTitle) throws Exception {
        EntrepreneurshipListActivity screen = list(tag);
        ListView list = listIn(screen.getWindow().getDecorView());
        waitForRows(list);
        tapRow(list, 0, R.id.item_layout);
        EntrepreneurshipDetailActivity detail = Robolectric.buildActivity(EntrepreneurshipDetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(firstTitle, text(detail, R.id.project_name));
        return detail;
    }

    /**
     * Rebuilds the detail from the Intent it was started with, so it reloads the state stored by
     * the backend.
     */
    private static EntrepreneurshipDetailActivity reopen(EntrepreneurshipDetailActivity detail) {
        return Robolectric.buildActivity(EntrepreneurshipDetailActivity.class, detail.getIntent()).setup().get();
    }

    /**
     * The tag goes into the DIFFERENT_TAG extra that chooses what the list shows.
     */
    private static EntrepreneurshipListActivity list(String tag) {
        Intent intent = new Intent().putExtra(EntrepreneurshipListActivity.DIFFERENT_TAG, tag);
        return Robolectric.buildActivity(EntrepreneurshipListActivity.class, intent).setup().get();
    }
}
