/*
 * Drives the home screen and the project, salon and course screens reached from it under
 * Robolectric, against the backend that BackendTestBase serves, and asserts on the rows, texts,
 * icons and toasts they show. A test clicks a view, takes the Intent that click started through
 * next(), and builds the target activity from that Intent. Where a screen expects a result, the
 * test hands one back with receiveResult. The helpers keep no state of their own: open waits for a
 * detail's sign-up label, likeAndCollect and signUp drive the like, collect and join flows, and
 * rows lays out a RecyclerView before reading one text per row. Tests that like, collect, join or
 * comment sign in first.
 */
package com.android.college.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.*;
import com.android.college.adapter.ProjectListAdapter;
import com.android.college.base.MainActivity;
import com.android.college.bean.Project;
import com.android.college.fragment.*;
import com.ccwant.photo.selector.activity.CCwantSelectAlbumActivity;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J5 to J8: home lists, project, salon and course details with their sign-ups, and comments. */
public class HomeJobsTest extends BackendTestBase {

    @Test
    public void homeShowsBannersAndListsAndTheFullListPages() throws Exception {
        // Twelve extra college-1 projects give the lists more than one page, so the waits below
        // can expect 10 rows at first and 15 after a load-more.
        restartWithProjects(12);
        signIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = (RecyclerView) main.findViewById(R.id.list);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.point_layout);
        // Two dots means the bar made one dot for each of the two seeded banners.
        waitFor(() -> rows(home, R.id.pro_name).size() == 10 && dots.getChildCount() == 2);
        // status 1 and the user's college (1) in the stand-in's order: not 3 (closed), not 4 (college 3)
        assertEquals(Arrays.asList("校园二手书平台", "智能快递柜", "extra 1"), rows(home, R.id.pro_name).subList(0, 3));
        // The first banner opens the project detail for id 1, and the next one opens a web page
        // showing the uploaded image URL.
        ViewPager banners = (ViewPager) main.findViewById(R.id.viewpager_home);
        shownPage(banners).performClick();
        Intent detail = next(main);
        assertEquals(NewProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));
        // Jumping without a smooth scroll sets the scroll position at once, so shownPage can match
        // the page at the new position.
        banners.setCurrentItem(banners.getCurrentItem() + 1, false);
        shownPage(banners).performClick();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, next(main)).setup().get();
        assertEquals("http://backend.college.example/uploads/seed.png",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        main.findViewById(R.id.msg_img).performClick();
        Activity inbox = Robolectric.buildActivity(SystemNotifyListActivity.class, next(main)).setup().get();
        // The decor view is measured and laid out first, so the notification list has created rows
        // for findText to search.
        waitFor(() -> findText(layOut(inbox.getWindow().getDecorView()), "欢迎使用校园服务") != null);

        main.findViewById(R.id.all_project).performClick();
        RecyclerView all = (RecyclerView) Robolectric.buildActivity(NewProjectListActivity.class, next(main)).setup().get()
                .findViewById(R.id.list);
        // The full project list loads 10 rows first; scrolling to the end loads the second page,
        // bringing it to 15 with "extra 12" last.
        waitFor(() -> rows(all, R.id.pro_name).size() == 10);
        assertEquals("共享自习室", rows(all, R.id.pro_name).get(2));
        scrollToEnd(all);
        waitFor(() -> rows(all, R.id.pro_name).size() == 15);
        assertEquals("extra 12", rows(all, R.id.pro_name).get(14));
        // A pull from the top lists the first page again, and the next load-more the second.
        ((LRecyclerView) all).setRefreshing(true);
        // The wait for 15 rather than 20 after the next load-more shows that the refresh reset the
        // paging to the first page.
        waitFor(() -> rows(all, R.id.pro_name).size() == 10);
        scrollToEnd(all);
        waitFor(() -> rows(all, R.id.pro_name).size() == 15);

        main.findViewById(R.id.chuangke_layout).performClick();
        ChuangKeActivity makers = Robolectric.buildActivity(ChuangKeActivity.class, next(main)).setup().get();
        // The maker screen hosts an ongoing tab and a finished tab, each with its own list.
        // fragmentList finds each list by its fragment's class.
        RecyclerView looking = fragmentList(makers, NewChuangkeLookingFragment.class);
        RecyclerView over = fragmentList(makers, NewChuangkeOverFragment.class);
        waitFor(() -> rows(looking, R.id.pro_name).size() == 10 && rows(over, R.id.pro_name).size() == 1);
        assertEquals("共享自习室", rows(over, R.id.pro_name).get(0));

        main.findViewById(R.id.space_layout).performClick();
        ChuangSpaceActivity space = Robolectric.buildActivity(ChuangSpaceActivity.class, next(main)).setup().get();
        RecyclerView courses = fragmentList(space, NewChuangyeCourseFragment.class);
        RecyclerView salons = fragmentList(space, NewChuangyeSalonFragment.class);
        // Both tabs of the space screen list two items. Clicking the second course row opens the
        // offline course detail.
        waitFor(() -> rows(courses, R.id.title_tv).size() == 2 && rows(salons, R.id.title_tv).size() == 2);
        assertEquals(Arrays.asList("创业融资沙龙", "产品设计沙龙"), rows(salons, R.id.title_tv));
        courses.getChildAt(1).findViewById(R.id.item_layout).performClick();
        assertEquals(NewCourseOfflineDetailActivity.class.getName(), next(space).getComponent().getClassName());
    }

    @Test
    public void projectLikeCollectAndJoinWithAPhotoShowInTheJoinLog() throws Exception {
        signIn("13800000001", "123456");
        // A real image file in DCIM, together with the read permission, lets the album picker list
        // exactly one photo.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        NewProjectDetailActivity detail = open(NewProjectDetailActivity.class, "1", "未报名(3)");
        assertEquals("北京大学", text(detail, R.id.weizhi_tv));
        assertEquals("产品经理、Android开发、运营", text(detail, R.id.position_tv));
        // On this screen the view that collects the project is rigth_set.
        likeAndCollect(detail, R.id.rigth_set);

        // Before the user has joined, collect_layout acts as the sign-up button and starts the
        // join screen.
        detail.findViewById(R.id.collect_layout).performClick();
        Intent toJoin = next(detail);
        NewJoinProjectActivity join = Robolectric.buildActivity(NewJoinProjectActivity.class, toJoin).setup().get();
        pickJob(join);
        assertEquals("产品经理", text(join, R.id.position_tv));
        join.findViewById(R.id.selectImg_layout).performClick();
        Intent toAlbum = next(join);
        CCwantSelectAlbumActivity album = Robolectric.buildActivity(CCwantSelectAlbumActivity.class, toAlbum).setup().get();
        // The album screen's GridView is found by type anywhere in its view tree.
        GridView grid = (GridView) find(album.getWindow().getDecorView(), v -> v instanceof GridView);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        // The test passes the picker's result Intent back to the join screen itself, and the first
        // photo slot becomes visible once the join screen has handled it.
        shadowOf(join).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        assertEquals(View.VISIBLE, join.findViewById(R.id.pro_first_img).getVisibility());
        fill(join, "13800000001").findViewById(R.id.ensure_tv).performClick();
        waitFor(join::isFinishing);
        // RESULT_OK makes the detail refresh. The label changes to 待审核 while the count stays at 3.
        shadowOf(detail).receiveResult(toJoin, Activity.RESULT_OK, new Intent());
        waitFor(() -> text(detail, R.id.collect_num).equals("待审核(3)"));
        // The same button now opens the join log, which names this project.
        assertEquals("校园二手书平台", joinLog(detail, R.id.collect_layout));

        // A fresh detail instance reads back the like count of 1 and the filled collect icon, so
        // both were stored by the backend.
        NewProjectDetailActivity again = open(NewProjectDetailActivity.class, "1", "待审核(3)");
        waitFor(() -> text(again, R.id.like_num).equals("1") && rightIcon(again) == R.mipmap.nav_icon_fav_full);
        // A project whose recruitment has ended says so, whatever the user's sign-up state.
        open(NewProjectDetailActivity.class, "3", "报名结束  5");
    }

    @Test
    public void aRefreshWithFewerBannersMovesTheDotsFromTheFirst() throws Exception {
        // Moving the third banner to the "focus" position makes the first load show three banners;
        // seed() without the change gives two.
        JSONObject seed = seed();
        seed.getJSONArray("banners").getJSONObject(2).put("position", "focus");
        restartWith(seed);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.point_layout);
        waitFor(() -> dots.getChildCount() == 3);
        ViewPager banners = (ViewPager) main.findViewById(R.id.viewpager_home);
        banners.setCurrentItem(3, false); // the third banner: the loop puts an extra page first
        // The backend restarts with the plain seed, so the refresh that follows returns only two
        // banners.
        restartWith(seed());
        ((LRecyclerView) main.findViewById(R.id.list)).setRefreshing(true);
        waitFor(() -> dots.getChildCount() == 2);
        // With the extra looping page at index 0, item 2 is the second banner. The first dot must
        // therefore show as unselected, whatever the earlier position 3 left behind.
        banners.setCurrentItem(2, false);
        assertEquals(R.drawable.circle_noselect, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aRowBoundAgainToAProjectWithoutDescriptionShowsNone() throws Exception {
        // A plain Activity is enough to host the adapter, because the test only creates and binds
        // one view holder.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProjectListAdapter adapter = new ProjectListAdapter(host, false);
        adapter.setDataList(Arrays.asList(new Project(new JSONObject().put("description", "招募成员")), new Project(new JSONObject())));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(row, 0);
        // The same holder is bound to the project with "招募成员" and then to one with no description.
        // The field must end up empty rather than keep the old text.
        adapter.onBindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.pro_desc));
    }

    @Test
    public void salonAndCourseDetailsLikeCollectAndSignUp() throws Exception {
        signIn("13800000001", "123456");
        // Each detail kind uses its own view ids for collecting and for signing up; the test
        // passes those ids to the shared helpers.
        NewSalonDetailActivity salon = open(NewSalonDetailActivity.class, "1", "未报名(50)");
        assertEquals("图书馆报告厅", text(salon, R.id.salon_addres));
        assertEquals("北京大学", text(salon, R.id.college_name));
        likeAndCollect(salon, R.id.main_right);
        signUp(salon, R.id.join_layout, "待审核(50)");

        NewCourseOfflineDetailActivity offline = open(NewCourseOfflineDetailActivity.class, "2", "未报名(40)");
        assertEquals("教学楼A101", text(offline, R.id.salon_addres));
        assertEquals("李华", text(offline, R.id.name_view));
        likeAndCollect(offline, R.id.img_rigth);
        signUp(offline, R.id.collect_layout, "待审核(40)");

        NewCourseDetailActivity online = open(NewCourseDetailActivity.class, "1", "未报名(200)");
        assertEquals("王教授", text(online, R.id.author_tv));
        likeAndCollect(online, R.id.collect_item);
        signUp(online, R.id.collect_layout, "待审核(200)");
    }

    @Test
    public void aPostedCommentIsListedAndAnEmptyOneRefused() throws Exception {
        signIn("13800000001", "123456");
        NewProjectDetailActivity detail = open(NewProjectDetailActivity.class, "2", "未报名(2)");
        detail.findViewById(R.id.chat_layout).performClick();
        Intent toComments = next(detail);
        CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, toComments).setup().get();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.list);
        // Submitting with an empty field only shows a toast.
        comments.findViewById(R.id.comment_tv).performClick();
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        type(comments, R.id.comment_et, "好项目");
        comments.findViewById(R.id.comment_tv).performClick();
        // The posted comment is listed under the signed-in user's name, and the input is cleared
        // afterwards.
        waitFor(() -> rows(list, R.id.content_tv).equals(Arrays.asList("好项目")));
        assertEquals(Arrays.asList("小明"), rows(list, R.id.name_tv));
        assertEquals("", text(comments, R.id.comment_et));
        // Back sets the list's result, which the test hands to the detail so that it refreshes its
        // comment count to 1.
        comments.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        shadowOf(detail).receiveResult(toComments, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        waitFor(() -> text(detail, R.id.chat_num).equals("1"));

        // After a second page, a posted comment lists the first page again and the next load-more the second.
        for (int i = 1; i <= 19; i++) {
            // 19 comments made directly on the backend, plus the one posted above, give 20: two
            // full pages of 10. entity_type is copied from the extra the list screen received.
            call("comment/create", "user_id", "1", "content", "c" + i, "entity_id", "2",
                    "entity_type", toComments.getStringExtra(CommentListActivity.COMMENT_TYPE));
        }
        CommentListActivity paged = Robolectric.buildActivity(CommentListActivity.class, toComments).setup().get();
        RecyclerView all = (RecyclerView) paged.findViewById(R.id.list);
        waitFor(() -> rows(all, R.id.content_tv).size() == 10);
        scrollToEnd(all);
        waitFor(() -> rows(all, R.id.content_tv).size() == 20);
        type(paged, R.id.comment_et, "再评");
        paged.findViewById(R.id.comment_tv).performClick();
        // After a post, the list reloads from page one, newest first, so "再评" comes first and 10
        // rows remain.
        waitFor(() -> rows(all, R.id.content_tv).size() == 10 && rows(all, R.id.content_tv).get(0).equals("再评"));
        scrollToEnd(all);
        waitFor(() -> rows(all, R.id.content_tv).size() == 20);
        // There are 21 comments, newest first: 再评, c19 down to c1, then 好项目. Two pages therefore
        // end at index 19 with c1, which shows the second page was fetched again from its start.
        assertEquals("c1", rows(all, R.id.content_tv).get(19));
    }

    @Test
    public void joinIsRefusedWithoutAJobOrWithABadPhoneAndOnlyTakenOnce() throws Exception {
        signIn("13800000001", "123456");
        // The Intent is built by hand with the join_id and subject extras that the join screen
        // reads.
        Intent toJoin = new Intent().putExtra("join_id", "2").putExtra("subject", "project");
        NewJoinProjectActivity join = Robolectric.buildActivity(NewJoinProjectActivity.class, toJoin).setup().get();
        // "1380000000" has ten digits. The job check comes first, so the first refusal is about
        // the job and the second, once a job is picked, is about the phone.
        fill(join, "1380000000").findViewById(R.id.ensure_tv).performClick();
        assertEquals("请选择岗位", ShadowToast.getTextOfLatestToast());
        pickJob(join).findViewById(R.id.ensure_tv).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        fill(join, "13800000001").findViewById(R.id.ensure_tv).performClick();
        waitFor(join::isFinishing);

        NewJoinProjectActivity twice = Robolectric.buildActivity(NewJoinProjectActivity.class, toJoin).setup().get();
        pickJob(fill(twice, "13800000001")).findViewById(R.id.ensure_tv).performClick();
        // Joining the same project a second time draws the backend's duplicate message, and the
        // screen stays open.
        waitFor(() -> "您已报名，请勿重复提交".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(twice.isFinishing());
    }

    @Test
    public void aSecondLikeTakesItBackAndASecondCollectIsRefused() throws Exception {
        signIn("13800000001", "123456");
        NewSalonDetailActivity salon = open(NewSalonDetailActivity.class, "2", "未报名(30)");
        likeAndCollect(salon, R.id.main_right);
        // A second click on like takes the like back: the count returns to 0 and the plain icon
        // returns.
        salon.findViewById(R.id.like_layout).performClick();
        waitFor(() -> text(salon, R.id.like_num).equals("0") && likeIcon(salon) == R.mipmap.detail_icon_like);
        // A second collect is refused with a toast, and the icon stays filled.
        salon.findViewById(R.id.main_right).performClick();
        waitFor(() -> "您已收藏过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.nav_icon_fav_full, rightIcon(salon));
    }

    // ------------------------------------------------------------------ helpers

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGNwa9qCFTEMLQkAA3NfAQ/ZfWEAAAAASUVORK5CYII=";

    /**
     * The extras are the project id and an empty title. Waiting for the collect_num label to match
     * the expected state confirms that the detail's main reply has arrived.
     */
    private static <T extends Activity> T open(Class<T> type, String id, String state) throws Exception {
        T detail = Robolectric.buildActivity(type, new Intent().putExtra("id", id).putExtra("title", "")).setup().get();
        waitFor(() -> text(detail, R.id.collect_num).equals(state));
        // The detail's other replies (like count, marks) come in any order: let them all land.
        waitForReplies();
        return detail;
    }

    /**
     * This expects a fresh item with 0 likes and the empty collect icon. collect is the id of the
     * view that collects on this kind of screen.
     */
    private static void likeAndCollect(Activity detail, int collect) throws Exception {
        assertEquals("0", text(detail, R.id.like_num));
        assertEquals(R.mipmap.nav_icon_fav, rightIcon(detail));
        detail.findViewById(R.id.like_layout).performClick();
        waitFor(() -> text(detail, R.id.like_num).equals("1") && likeIcon(detail) == R.mipmap.detail_icon_like_hl);
        detail.findViewById(collect).performClick();
        waitFor(() -> rightIcon(detail) == R.mipmap.nav_icon_fav_full);
    }

    /** Signs up (no photo); the detail and the join log show the state. */
    private static void signUp(Activity detail, int joinButton, String state) throws Exception {
        detail.findViewById(joinButton).performClick();
        Intent toJoin = next(detail);
        NewJoinProjectActivity join = Robolectric.buildActivity(NewJoinProjectActivity.class, toJoin).setup().get();
        fill(join, "13800000001").findViewById(R.id.ensure_tv).performClick();
        waitFor(join::isFinishing);
        // RESULT_OK makes the detail reload its sign-up state.
        shadowOf(detail).receiveResult(toJoin, Activity.RESULT_OK, new Intent());
        waitFor(() -> text(detail, R.id.collect_num).equals(state));
        // Clicking the join button again now opens the join log instead of the join form.
        assertFalse(joinLog(detail, joinButton).isEmpty());
    }

    /** The join log opened from the detail shows "待审核" and one line; returns its title. */
    private static String joinLog(Activity detail, int joinButton) throws Exception {
        detail.findViewById(joinButton).performClick();
        NewJoinLogActivity log = Robolectric.buildActivity(NewJoinLogActivity.class, next(detail)).setup().get();
        ViewGroup lines = (ViewGroup) log.findViewById(R.id.underline_layout);
        // Exactly one line is expected, the single sign-up just made.
        waitFor(() -> lines.getChildCount() == 1);
        assertEquals("待审核", text(log, R.id.state));
        String title = text(log, R.id.pro_name);
        // The log's content text is built from the title it shows, so both are checked together.
        assertEquals("提交报名：" + title + "，等待审核", text(log, R.id.content_tv));
        return title;
    }

    /**
     * The name is fixed and only the phone varies, so tests can feed it invalid numbers. It
     * returns the same activity so calls can be chained.
     */
    private static Activity fill(Activity join, String phone) {
        type(join, R.id.name_et, "王明");
        type(join, R.id.phone_et, phone);
        return join;
    }

    /**
     * pick is used on the job selector; the project test expects "产品经理" to be the chosen job.
     */
    private static Activity pickJob(Activity join) throws Exception {
        pick(join, R.id.job_layout);
        return join;
    }

    /**
     * Robolectric removes the Intent from the shadow's queue, so successive calls return
     * successive started activities.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The filled and empty collect icons are told apart by the resource id the drawable was
     * created from.
     */
    private static int rightIcon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.head_iv_rigth)).getDrawable()).getCreatedFromResId();
    }

    private static int likeIcon(Activity a) {
        return shadowOf(a.findViewById(R.id.like_img).getBackground()).getCreatedFromResId();
    }

    /**
     * A depth-first search that tests the root before its children and returns the first match, or
     * null when no view matches.
     */
    private static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * An exact size of 480 by 20000 pixels makes lists lay out many rows as real children, not
     * just a phone screen's worth.
     */
    private static <V extends View> V layOut(V v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 20000);
        return v;
    }

    /**
     * Only laid-out children are read, and children without a TextView for id (such as header or
     * footer views) add nothing.
     */
    private static List<String> rows(RecyclerView list, int id) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Returns the list of the first added fragment of the given class, and fails the test if no
     * such fragment exists.
     */
    private static RecyclerView fragmentList(FragmentActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Idling the main looper first runs pending page updates. The shown page is then the pager's
     * direct child whose left edge equals the pager's scroll offset.
     */
    private static View shownPage(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(pager, v -> v.getParent() == pager && v.getLeft() == pager.getScrollX());
    }

    /** Restarts the stand-in with n more projects of college 1, "extra 1" to "extra n". */
    private static void restartWithProjects(int n) throws Exception {
        JSONObject seed = seed();
        JSONArray projects = seed.getJSONArray("projects");
        for (int i = 1; i <= n; i++) {
            // Each extra project is a copy of the first seeded one, parsed again from its JSON
            // text, with id 100+i (101 to 112 for n = 12) and the title "extra i".
            projects.put(new JSONObject(projects.getJSONObject(0).toString()).put("id", "" + (100 + i)).put("title", "extra " + i));
        }
        restartWith(seed);
    }
}
