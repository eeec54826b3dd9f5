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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.ChuangKeActivity;
import com.android.college.activity.ChuangSpaceActivity;
import com.android.college.activity.CommentListActivity;
import com.android.college.activity.LoginActivity;
import com.android.college.activity.NewCourseDetailActivity;
import com.android.college.activity.NewCourseOfflineDetailActivity;
import com.android.college.activity.NewJoinLogActivity;
import com.android.college.activity.NewJoinProjectActivity;
import com.android.college.activity.NewProjectDetailActivity;
import com.android.college.activity.NewProjectListActivity;
import com.android.college.activity.NewSalonDetailActivity;
import com.android.college.activity.SystemNotifyListActivity;
import com.android.college.activity.WebviewActivity;
import com.android.college.base.MainActivity;
import com.android.college.fragment.NewChuangkeLookingFragment;
import com.android.college.fragment.NewChuangkeOverFragment;
import com.android.college.fragment.NewChuangyeCourseFragment;
import com.android.college.fragment.NewChuangyeSalonFragment;
import com.ccwant.photo.selector.activity.CCwantSelectAlbumActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 to J8: home lists, project, salon and course details with their sign-ups, and comments. */
public class HomeJobsTest extends BackendTestBase {

    @Test
    public void homeShowsBannersAndProjectsAndTheFullListPages() throws Exception {
        restartWithProjects(12);
        signIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView home = (RecyclerView) main.findViewById(R.id.list);
        waitFor(() -> rows(home, R.id.pro_name).size() == 10);
        // status 1 and the user's college (1), in the stand-in's order, first page only
        assertEquals(Arrays.asList("校园二手书平台", "智能快递柜", "extra 1", "extra 2"), rows(home, R.id.pro_name).subList(0, 4));
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.point_layout)).getChildCount());

        ViewPager banners = (ViewPager) main.findViewById(R.id.viewpager_home);
        shownPage(banners).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));
        banners.setCurrentItem(banners.getCurrentItem() + 1, false);
        shownPage(banners).performClick();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("http://backend.college.example/uploads/seed.png",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        main.findViewById(R.id.msg_img).performClick();
        final SystemNotifyListActivity inbox = Robolectric.buildActivity(SystemNotifyListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> shows(inbox, "欢迎使用校园服务"));

        main.findViewById(R.id.all_project).performClick();
        NewProjectListActivity all = Robolectric.buildActivity(NewProjectListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) all.findViewById(R.id.list);
        waitFor(() -> rows(list, R.id.pro_name).size() == 10);
        assertEquals("共享自习室", rows(list, R.id.pro_name).get(2));
        scrollToEnd(list);
        waitFor(() -> rows(list, R.id.pro_name).size() == 15);
        assertEquals("extra 12", rows(list, R.id.pro_name).get(14));

        main.findViewById(R.id.chuangke_layout).performClick();
        ChuangKeActivity makers = Robolectric.buildActivity(ChuangKeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView looking = fragmentList(makers, NewChuangkeLookingFragment.class);
        final RecyclerView over = fragmentList(makers, NewChuangkeOverFragment.class);
        waitFor(() -> rows(looking, R.id.pro_name).size() == 10 && rows(over, R.id.pro_name).size() == 1);
        assertEquals("共享自习室", rows(over, R.id.pro_name).get(0));
        assertEquals(2, ((LinearLayout) makers.findViewById(R.id.point_layout)).getChildCount());

        main.findViewById(R.id.space_layout).performClick();
        ChuangSpaceActivity space = Robolectric.buildActivity(ChuangSpaceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView courses = fragmentList(space, NewChuangyeCourseFragment.class);
        final RecyclerView salons = fragmentList(space, NewChuangyeSalonFragment.class);
        waitFor(() -> rows(courses, R.id.title_tv).size() == 2 && rows(salons, R.id.title_tv).size() == 2);
        assertEquals(Arrays.asList("创业融资沙龙", "产品设计沙龙"), rows(salons, R.id.title_tv));
        courses.getChildAt(1).findViewById(R.id.item_layout).performClick();
        assertEquals(NewCourseOfflineDetailActivity.class.getName(),
                shadowOf(space).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void projectLikeCollectAndJoinWithAPhotoShowInTheJoinLog() throws Exception {
        signIn("13800000001", "123456");
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        final NewProjectDetailActivity detail = project("1");
        assertEquals("北京大学", text(detail, R.id.weizhi_tv));
        assertEquals("产品经理、Android开发、运营", text(detail, R.id.position_tv));
        likeAndCollect(detail, R.id.like_layout, R.id.rigth_set);

        detail.findViewById(R.id.collect_layout).performClick();
        Intent toJoin = shadowOf(detail).getNextStartedActivity();
        final NewJoinProjectActivity join = Robolectric.buildActivity(NewJoinProjectActivity.class, toJoin).setup().get();
        waitFor(() -> {
            join.findViewById(R.id.job_layout).performClick();
            return withText(join.getWindow().getDecorView(), "确定") != null;
        });
        withText(join.getWindow().getDecorView(), "确定").performClick();
        assertEquals("产品经理", text(join, R.id.position_tv));
        join.findViewById(R.id.selectImg_layout).performClick();
        Intent toAlbum = shadowOf(join).getNextStartedActivity();
        final CCwantSelectAlbumActivity album = Robolectric.buildActivity(CCwantSelectAlbumActivity.class, toAlbum).setup().get();
        final GridView grid = (GridView) find(album.getWindow().getDecorView(), GridView.class);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        shadowOf(join).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        assertEquals(View.VISIBLE, join.findViewById(R.id.pro_first_img).getVisibility());
        ((EditText) join.findViewById(R.id.name_et)).setText("王明");
        ((EditText) join.findViewById(R.id.phone_et)).setText("13800000001");
        ((EditText) join.findViewById(R.id.result_et)).setText("想参与");
        join.findViewById(R.id.ensure_tv).performClick();
        waitFor(join::isFinishing);
        shadowOf(detail).receiveResult(toJoin, Activity.RESULT_OK, new Intent());
        waitFor(() -> text(detail, R.id.collect_num).equals("待审核(3)"));

        detail.findViewById(R.id.collect_layout).performClick();
        final NewJoinLogActivity log = Robolectric.buildActivity(NewJoinLogActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(() -> ((ViewGroup) log.findViewById(R.id.underline_layout)).getChildCount() == 1);
        assertEquals("提交报名：校园二手书平台，等待审核", text(log.findViewById(R.id.underline_layout), R.id.content_tv));
        assertEquals("待审核", text(log, R.id.state));
        assertEquals("校园二手书平台", text(log, R.id.pro_name));

        final NewProjectDetailActivity again = project("1");
        waitFor(() -> text(again, R.id.collect_num).equals("待审核(3)") && text(again, R.id.like_num).equals("1")
                && rightIcon(again) == R.mipmap.nav_icon_fav_full);
    }

    @Test
    public void salonAndCourseDetailsLikeCollectAndSignUp() throws Exception {
        signIn("13800000001", "123456");
        final NewSalonDetailActivity salon = Robolectric.buildActivity(NewSalonDetailActivity.class,
                new Intent().putExtra("id", "1").putExtra("title", "创业融资沙龙")).setup().get();
        waitFor(() -> text(salon, R.id.collect_num).equals("未报名(50)"));
        assertEquals("图书馆报告厅", text(salon, R.id.salon_addres));
        assertEquals("北京大学", text(salon, R.id.college_name));
        likeAndCollect(salon, R.id.like_layout, R.id.main_right);
        signUp(salon, R.id.join_layout, "待审核(50)");

        final NewCourseOfflineDetailActivity offline = Robolectric.buildActivity(NewCourseOfflineDetailActivity.class,
                new Intent().putExtra("id", "2").putExtra("title", "商业计划书写作（线下）")).setup().get();
        waitFor(() -> text(offline, R.id.collect_num).equals("未报名(40)"));
        assertEquals("教学楼A101", text(offline, R.id.salon_addres));
        assertEquals("李华", text(offline.findViewById(R.id.member_layout), R.id.name_view));
        likeAndCollect(offline, R.id.like_layout, R.id.img_rigth);
        signUp(offline, R.id.collect_layout, "待审核(40)");

        final NewCourseDetailActivity online = Robolectric.buildActivity(NewCourseDetailActivity.class,
                new Intent().putExtra("id", "1").putExtra("title", "创业基础（线上）")).setup().get();
        waitFor(() -> text(online, R.id.collect_num).equals("未报名(200)"));
        assertEquals("王教授", text(online, R.id.author_tv));
        likeAndCollect(online, R.id.like_layout, R.id.collect_item);
        signUp(online, R.id.collect_layout, "待审核(200)");
    }

    @Test
    public void aPostedCommentIsListedAndAnEmptyOneRefused() throws Exception {
        signIn("13800000001", "123456");
        final NewProjectDetailActivity detail = project("2");
        detail.findViewById(R.id.chat_layout).performClick();
        Intent toComments = shadowOf(detail).getNextStartedActivity();
        final CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, toComments).setup().get();
        final RecyclerView list = (RecyclerView) comments.findViewById(R.id.list);
        comments.findViewById(R.id.comment_tv).performClick();
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        ((EditText) comments.findViewById(R.id.comment_et)).setText("好项目");
        comments.findViewById(R.id.comment_tv).performClick();
        waitFor(() -> rows(list, R.id.content_tv).size() == 1);
        assertEquals("好项目", rows(list, R.id.content_tv).get(0));
        assertEquals("小明", rows(list, R.id.name_tv).get(0));
        assertEquals("", text(comments, R.id.comment_et));
        comments.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        shadowOf(detail).receiveResult(toComments, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        waitFor(() -> text(detail, R.id.chat_num).equals("1"));
    }

    @Test
    public void joinIsRefusedWithoutAJobOrWithABadPhoneAndOnlyOnce() throws Exception {
        signIn("13800000001", "123456");
        Intent toJoin = new Intent().putExtra("join_id", "2").putExtra("subject", "project").putExtra("title", "");
        final NewJoinProjectActivity join = Robolectric.buildActivity(NewJoinProjectActivity.class, toJoin).setup().get();
        ((EditText) join.findViewById(R.id.name_et)).setText("王明");
        ((EditText) join.findViewById(R.id.phone_et)).setText("1380000000");
        join.findViewById(R.id.ensure_tv).performClick();
        assertEquals("请选择岗位", ShadowToast.getTextOfLatestToast());
        waitFor(() -> {
            join.findViewById(R.id.job_layout).performClick();
            return withText(join.getWindow().getDecorView(), "确定") != null;
        });
        withText(join.getWindow().getDecorView(), "确定").performClick();
        join.findViewById(R.id.ensure_tv).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) join.findViewById(R.id.phone_et)).setText("13800000001");
        join.findViewById(R.id.ensure_tv).performClick();
        waitFor(join::isFinishing);

        final NewJoinProjectActivity twice = Robolectric.buildActivity(NewJoinProjectActivity.class, toJoin).setup().get();
        ((EditText) twice.findViewById(R.id.name_et)).setText("王明");
        ((EditText) twice.findViewById(R.id.phone_et)).setText("13800000001");
        waitFor(() -> {
            twice.findViewById(R.id.job_layout).performClick();
            return withText(twice.getWindow().getDecorView(), "确定") != null;
        });
        withText(twice.getWindow().getDecorView(), "确定").performClick();
        twice.findViewById(R.id.ensure_tv).performClick();
        waitFor(() -> "您已报名，请勿重复提交".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!twice.isFinishing());
    }

    @Test
    public void aSecondLikeTakesItBackAndASecondCollectIsRefused() throws Exception {
        signIn("13800000001", "123456");
        final NewSalonDetailActivity salon = Robolectric.buildActivity(NewSalonDetailActivity.class,
                new Intent().putExtra("id", "2").putExtra("title", "")).setup().get();
        waitFor(() -> text(salon, R.id.collect_num).equals("未报名(30)"));
        likeAndCollect(salon, R.id.like_layout, R.id.main_right);
        salon.findViewById(R.id.like_layout).performClick();
        waitFor(() -> text(salon, R.id.like_num).equals("0")
                && shadowOf(salon.findViewById(R.id.like_img).getBackground()).getCreatedFromResId() == R.mipmap.detail_icon_like);
        salon.findViewById(R.id.main_right).performClick();
        waitFor(() -> "您已收藏过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.nav_icon_fav_full, rightIcon(salon));
    }

    @Test
    public void loggedOutDetailsShowButLikeAndJoinOpenLogin() throws Exception {
        final NewProjectDetailActivity detail = project("1");
        assertEquals("校园二手书平台", text(detail, R.id.title_tv));
        detail.findViewById(R.id.like_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.collect_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", text(detail, R.id.like_num));
    }

    // ------------------------------------------------------------------ helpers

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGNwa9qCFTEMLQkAA3NfAQ/ZfWEAAAAASUVORK5CYII=";

    private static NewProjectDetailActivity project(String id) throws Exception {
        final NewProjectDetailActivity detail = Robolectric.buildActivity(NewProjectDetailActivity.class,
                new Intent().putExtra("id", id).putExtra("title", "")).setup().get();
        waitFor(() -> text(detail, R.id.collect_num).startsWith("未报名") || text(detail, R.id.collect_num).startsWith("待审核"));
        return detail;
    }

    /** Likes and collects on a detail screen; both show at once and again when the screen reopens. */
    private static void likeAndCollect(final Activity detail, int like, int collect) throws Exception {
        assertEquals("0", text(detail, R.id.like_num));
        assertEquals(R.mipmap.nav_icon_fav, rightIcon(detail));
        detail.findViewById(like).performClick();
        waitFor(() -> text(detail, R.id.like_num).equals("1")
                && shadowOf(detail.findViewById(R.id.like_img).getBackground()).getCreatedFromResId() == R.mipmap.detail_icon_like_hl);
        detail.findViewById(collect).performClick();
        waitFor(() -> rightIcon(detail) == R.mipmap.nav_icon_fav_full);
    }

    /** Signs up from a salon or course detail (no photo) and waits for the state the detail shows. */
    private static void signUp(final Activity detail, int joinButton, final String state) throws Exception {
        detail.findViewById(joinButton).performClick();
        Intent toJoin = shadowOf(detail).getNextStartedActivity();
        final NewJoinProjectActivity join = Robolectric.buildActivity(NewJoinProjectActivity.class, toJoin).setup().get();
        ((EditText) join.findViewById(R.id.name_et)).setText("王明");
        ((EditText) join.findViewById(R.id.phone_et)).setText("13800000001");
        join.findViewById(R.id.ensure_tv).performClick();
        waitFor(join::isFinishing);
        shadowOf(detail).receiveResult(toJoin, Activity.RESULT_OK, new Intent());
        waitFor(() -> text(detail, R.id.collect_num).equals(state));
        detail.findViewById(joinButton).performClick();
        final NewJoinLogActivity log = Robolectric.buildActivity(NewJoinLogActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(() -> ((ViewGroup) log.findViewById(R.id.underline_layout)).getChildCount() == 1);
        assertEquals("待审核", text(log, R.id.state));
    }

    private static int rightIcon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.head_iv_rigth)).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the screen, laid out tall enough for all its rows, shows the text. */
    private static boolean shows(Activity a, String text) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 4000);
        return withText(decor, text) != null;
    }

    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView fragmentList(FragmentActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Restarts the stand-in with n more projects of college 1 ("extra 1".."extra n"). */
    private static void restartWithProjects(int n) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/seed.json").toPath()),
                StandardCharsets.UTF_8));
        JSONArray projects = seed.getJSONArray("projects");
        for (int i = 1; i <= n; i++) {
            projects.put(new JSONObject(projects.getJSONObject(0).toString()).put("id", String.valueOf(100 + i))
                    .put("title", "extra " + i));
        }
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.seed", file.getPath());
        try {
            System.setProperty("http.proxyPort", String.valueOf(BackendServer.start(0)));
        } finally {
            System.clearProperty("backend.seed");
        }
    }

    /** The texts of the given view in every row the list holds (laid out tall enough for all). */
    static List<String> rows(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    private static void scrollToEnd(RecyclerView list) {
        list.layout(0, 0, 480, 800);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 100 && list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static View shownPage(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }
}
