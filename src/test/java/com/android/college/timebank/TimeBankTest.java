/*
 * Exercises the time-bank screens under Robolectric against the backend reached through
 * BackendTestBase. It covers the list and its filter menus, and a release through the form, the
 * album picker and the crop result. It also covers joining and commenting as a second user,
 * collecting, and paging in the list, the comments and the user's own tabs. Test data is made
 * either by driving the release screen or by calling the backend's timebank endpoints directly.
 * The helpers count data rows without headers and footers, open screens and wait until they show
 * data, and pull a list up past a failed request until it reports its end.
 */
package com.android.college.timebank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.BankTimeActivity;
import com.android.college.activity.BanktimeDetailActivity;
import com.android.college.activity.LoginActivity;
import com.android.college.activity.MyBanktimeActivity;
import com.android.college.activity.ReleaseRequirementsActivity;
import com.android.college.activity.ReleaseSuccessActivity;
import com.android.college.bean.BankTime;
import com.android.college.bean.Comment;
import com.android.college.dropdownmenu.DropDownMenu;
import com.android.college.pulltorefresh.PullToRefreshListView;
import com.android.college.utils.Sp;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: the time bank list and its filters, a release, joining, commenting and the user's own tabs. */
public class TimeBankTest extends BackendTestBase {

    private static int rows(ListView list) {
        // ListView counts header and footer views as items, so they are taken off. For example, 1
        // header, 10 items and 1 footer give 12 - 1 - 1 = 10.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Opens a filter menu of the list once the conditions have come, and gives its rows. */
    private static ListView openMenu(BankTimeActivity bank, final int index) throws Exception {
        // The menu's first child holds the tab buttons, and its second child holds the list of
        // choices.
        final DropDownMenu menu = (DropDownMenu) bank.findViewById(R.id.menu_drop);
        final ListView menuList = (ListView) menu.getChildAt(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ((ViewGroup) ((ViewGroup) menu.getChildAt(0)).getChildAt(index)).getChildAt(0).performClick();
                return menuList.getCount() > 0;
            }
        });
        return menuList;
    }

    private static ReleaseRequirementsActivity openRelease(BankTimeActivity bank) throws Exception {
        // The release screen is built from the intent the header button started, so it gets
        // whatever extras the list passes.
        bank.findViewById(R.id.head_iv_ok).performClick();
        Intent toRelease = shadowOf(bank).getNextStartedActivity();
        return Robolectric.buildActivity(ReleaseRequirementsActivity.class, toRelease).setup().get();
    }

    @Test
    public void releasedRequirementIsListedJoinedAndCommented() throws Exception {
        signIn("13800000001", "123456");
        // owner keeps user 1's id for reading the owner's tabs later, after user 2 has signed in.
        final String owner = Sp.getUserId();
        BankTimeActivity bank = Robolectric.buildActivity(BankTimeActivity.class).setup().get();
        // The second entry of menu 1 and the third entry of menu 2 are checked, one per menu.
        assertEquals("男", openMenu(bank, 1).getItemAtPosition(1).toString());
        assertEquals("价格最高", openMenu(bank, 2).getItemAtPosition(2).toString());

        final ReleaseRequirementsActivity release = openRelease(bank);
        ((TextView) release.findViewById(R.id.title_release)).setText("辅导高数");
        pick(release, R.id.select_style);
        pick(release, R.id.select_time);
        ((TextView) release.findViewById(R.id.address_release)).setText("图书馆");
        pick(release, R.id.select_number);
        // The pay ways come with no sign on the screen until their picker opens.
        Field field = ReleaseRequirementsActivity.class.getDeclaredField("paywayCond");
        // Reflection reads the private list. The test waits until it has entries, so the pay-way
        // pick below has choices.
        field.setAccessible(true);
        final List<?> payways = (List<?>) field.get(release);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !payways.isEmpty();
            }
        });
        assertEquals("[现金, 积分, 免费]", payways.toString());
        pick(release, R.id.select_payway);
        release.findViewById(R.id.add).performClick();
        release.findViewById(R.id.add).performClick();
        choosePhoto(release);
        ((TextView) release.findViewById(R.id.content_desc)).setText("期末复习两小时");
        // The first confirm runs with the backend down and must show the failure string. The
        // second, with the backend up, must go through with the same filled form.
        backendDown();
        release.findViewById(R.id.ensure).performClick();
        waitFor(() -> release.getString(R.string.result_failure).equals(ShadowToast.getTextOfLatestToast()));
        backendUp();
        release.findViewById(R.id.ensure).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return release.isFinishing();
            }
        });
        // The success screen is built from the intent that the release started.
        Intent toSuccess = shadowOf(release).getNextStartedActivity();
        ReleaseSuccessActivity success = Robolectric.buildActivity(ReleaseSuccessActivity.class, toSuccess).setup().get();
        assertEquals("时间银行发布成功", text(success, R.id.name_tv));

        BankTimeActivity listed = Robolectric.buildActivity(BankTimeActivity.class).setup().get();
        // A new list screen is loaded, and the new requirement is expected in the first data row,
        // after any header.
        ListView rows = waitForRows(listIn(listed.getWindow().getDecorView()));
        BankTime item = (BankTime) rows.getItemAtPosition(rows.getHeaderViewsCount());
        assertEquals("辅导高数", item.getTitle());
        assertEquals("2", item.getPrice());
        // An icon path containing /uploads/ shows that the chosen photo went up with the release.
        assertTrue(item.getIcon(), item.getIcon().contains("/uploads/"));
        // performItemClick with no view and id 0 runs the item listener for the first data row.
        // The detail intent it starts is kept for user 2.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent toDetail = shadowOf(listed).getNextStartedActivity();
        // Tab 0 of the owner's own items must list the new requirement first.
        assertEquals(item.getId(), firstRow(openMine(owner, 0)).getId());

        signIn("13800000002", "654321");
        final BanktimeDetailActivity detail = openDetail(toDetail);
        // For user 2, who did not release the item, the detail offers to join.
        assertEquals("我要赴约", text(detail, R.id.ensure_button));
        assertEquals("积分", text(detail, R.id.payway));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.refresh_list).getVisibility());
        detail.findViewById(R.id.stat_layout).performClick();
        // The join dialog is the latest dialog shown. Its text is filled in, then confirmed.
        Dialog join = ShadowDialog.getLatestDialog();
        ((TextView) join.findViewById(R.id.join_content)).setText("我可以辅导");
        join.findViewById(R.id.ensure_join).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "您已申请赴约，请稍等！".equals(text(detail, R.id.ensure_button));
            }
        });
        // A new detail screen reads the item again, and after the join its button must show
        // another text.
        assertEquals("已满额", text(openDetail(toDetail), R.id.ensure_button));
        // The item must now come first in user 2's tab 3 and in the owner's tab 1. Each tab is
        // read from a new MyBanktimeActivity.
        assertEquals(item.getId(), firstRow(openMine(Sp.getUserId(), 3)).getId());
        assertEquals(item.getId(), firstRow(openMine(owner, 1)).getId());

        detail.findViewById(R.id.add_comment).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reply_layout).getVisibility());
        ((TextView) detail.findViewById(R.id.content_reply)).setText("几点开始？");
        detail.findViewById(R.id.send_view).performClick();
        // After the send, the comment list is waited on until it has rows, and it must hold only
        // this one comment.
        ListView comments = waitForRows(listIn(detail.getWindow().getDecorView()));
        assertEquals(1, rows(comments));
        assertEquals("几点开始？", ((Comment) comments.getItemAtPosition(comments.getHeaderViewsCount())).getContent());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.head_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        // The share starts a chooser. The intent it wraps is read from EXTRA_INTENT and must carry
        // the description in its text.
        Intent shared = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("期末复习两小时"));
    }

    /** Picks a photo through the album and the crop screen, as ReleaseRequirementsActivity asks. */
    private static void choosePhoto(ReleaseRequirementsActivity release) throws Exception {
        // An 8 by 8 PNG is written to a temp file, to be returned as the album's pick.
        File photo = File.createTempFile("bank", ".png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // External storage is reported as mounted before the photo control is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        release.findViewById(R.id.user_img).performClick();
        ArrayList<View> found = new ArrayList<>();
        // The album option is found by its text among the dialog's views, and the first match is
        // clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "从相册上传", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent album = shadowOf(release).getNextStartedActivity();
        // The album result returns the file's URI. The looper is idled so the screen handles it
        // and starts its next activity before that activity is answered.
        shadowOf(release).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
        // The next started activity is answered with RESULT_OK and no data.
        shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void releaseRefusesMissingFields() throws Exception {
        BankTimeActivity bank = Robolectric.buildActivity(BankTimeActivity.class).setup().get();
        // Nobody has signed in yet. openMenu only waits here for the conditions to come before the
        // release screen opens.
        openMenu(bank, 0);
        ReleaseRequirementsActivity release = openRelease(bank);
        // Logged out, confirm opens the login screen and checks nothing further.
        release.findViewById(R.id.ensure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(release).getNextStartedActivity().getComponent().getClassName());
        // No toast came before the login was shown.
        assertNull(ShadowToast.getTextOfLatestToast());
        signIn("13800000001", "123456");
        TextView title = (TextView) release.findViewById(R.id.title_release);
        // Each confirm below fills one more field, so the toasts check the form's order: title,
        // title length, type, then time.
        release.findViewById(R.id.ensure).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        // A single character is below the 2 to 20 range that the toast states.
        title.setText("辅");
        release.findViewById(R.id.ensure).performClick();
        assertEquals("请输入标题为2-20个字符", ShadowToast.getTextOfLatestToast());
        title.setText("辅导高数");
        release.findViewById(R.id.ensure).performClick();
        assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
        pick(release, R.id.select_style);
        release.findViewById(R.id.ensure).performClick();
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        // A cnt of 0 shows that none of the refused confirms created an item.
        assertEquals(0, call("v1/timebank/list").getInt("cnt"));
    }

    /** A stand-in seeded with no categories: the sex and sort menus still fill. */
    @Test
    public void conditionsWithoutCategoriesStillFillTheOtherMenus() throws Exception {
        // The categories are replaced by an empty array, and the rest of the seed stays as it is.
        restartWith(seed().put("timebank_categories", new JSONArray()));
        BankTimeActivity bank = Robolectric.buildActivity(BankTimeActivity.class).setup().get();
        assertEquals("男", openMenu(bank, 1).getItemAtPosition(1).toString());
    }

    /**
     * The list and an item's comments page on with a pull-up, also after a failed one; a new comment
     * lists them from the first page. Before the detail came, its author and share do nothing.
     */
    @Test
    public void listAndCommentsLoadMoreAfterAFailedPull() throws Exception {
        // Items are dated today. 11 items and 11 comments are one more than a page of 10.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String id = "";
        for (int i = 1; i <= 11; i++) {
            // id ends as the last item's id, and all comments go to that item.
            id = call("v1/timebank/create", "user_id", "1", "title", "item" + i, "category_id", "1", "appointment_time", today).getString("id");
        }
        for (int i = 1; i <= 11; i++) {
            call("v1/timebank/addcomment", "bank_id", id, "user_id", "1", "content", "comment" + i);
        }
        BankTimeActivity bank = Robolectric.buildActivity(BankTimeActivity.class).setup().get();
        // A null failure means the failed pull on this list must show no toast.
        loadMoreAfterAFailedPull((PullToRefreshListView) bank.findViewById(R.id.refresh_list), null);

        Intent intent = new Intent().putExtra(BanktimeDetailActivity.BANKTIME_ID, id);
        backendDown();
        // The detail is built with the backend down. waitForReplies lets the failed load reach it
        // before the backend comes back, so this screen never gets its data.
        BanktimeDetailActivity failed = Robolectric.buildActivity(BanktimeDetailActivity.class, intent).setup().get();
        waitForReplies();
        backendUp();
        // A click on the author icon and a share on the screen with no data must start no
        // activity.
        failed.findViewById(R.id.icon_banktime).performClick();
        failed.findViewById(R.id.head_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        assertNull(shadowOf(failed).getNextStartedActivity());

        signIn("13800000002", "654321");
        BanktimeDetailActivity detail = openDetail(intent);
        loadMoreAfterAFailedPull((PullToRefreshListView) detail.findViewById(R.id.refresh_list), null);
        ListView comments = listIn(detail.getWindow().getDecorView());
        type(detail, R.id.content_reply, "new");
        detail.findViewById(R.id.send_view).performClick();
        // The new comment must come first, and the list must hold 10 rows again, so the comment
        // reloads the list from its first page.
        waitFor(() -> "new".equals(((Comment) comments.getItemAtPosition(comments.getHeaderViewsCount())).getContent()));
        assertEquals(10, rows(comments));
    }

    /** Each tab of the user's own items pages on with a pull-up, also after a failed one. */
    @Test
    public void myTabsLoadMoreAfterAFailedPull() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (int i = 1; i <= 11; i++) {
            // Each round makes three items for user 1: one dated today, one dated 2000-01-01, and
            // one for a single person that user 2 then applies to. That gives 11 of each kind.
            call("v1/timebank/create", "user_id", "1", "title", "doing" + i, "category_id", "1", "appointment_time", today);
            call("v1/timebank/create", "user_id", "1", "title", "overdue" + i, "category_id", "1", "appointment_time", "2000-01-01");
            String full = call("v1/timebank/create", "user_id", "1", "title", "done" + i, "category_id", "1", "number", "1",
                    "appointment_time", today).getString("id");
            call("v1/timebank/apply", "tb_id", full, "user_id", "2", "msg", "ok");
        }
        // These tabs must show the failure string on a failed pull.
        String failure = RuntimeEnvironment.getApplication().getString(R.string.result_failure);
        // Tabs 0 to 2 are opened for user 1. Tab 3 is opened for user 2, who applied to 11 items.
        for (int tab = 0; tab < 3; tab++) {
            loadMoreAfterAFailedPull(mine("1", tab), failure);
        }
        loadMoreAfterAFailedPull(mine("2", 3), failure);
    }

    /**
     * Pulls up at a list of 11 with the stand-in down (the screen shows the failure given, if any),
     * then with it up: the 11th row comes, and the next pull finds the end.
     */
    private static void loadMoreAfterAFailedPull(PullToRefreshListView refresh, String failure) throws Exception {
        ListView list = refresh.getRefreshableView();
        waitFor(() -> rows(list) == 10);
        // Old toasts are cleared, so the check below sees only what this pull shows. With a null
        // failure, no toast may be shown.
        ShadowToast.reset();
        failedPullUp(refresh);
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        pullUp(refresh);
        // Example: 11 rows make one full page of 10 and a page of 1. The third pull finds nothing
        // left and must show the end-of-data toast.
        waitFor(() -> rows(list) == 11);
        pullUp(refresh);
        waitFor(() -> "数据已加载完".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void collectIsStoredAndLoggedOutActionsAskToSignIn() throws Exception {
        // The request is one query string, with the title percent-encoded, two places and today's
        // date.
        String id = call("v1/timebank/create&user_id=1&title=%E5%8D%A0%E5%BA%A7&category_id=1&number=2&appointment_time="
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getString("id");
        Intent intent = new Intent().putExtra(BanktimeDetailActivity.BANKTIME_ID, id);
        BanktimeDetailActivity loggedOut = openDetail(intent);
        // Signed out, the collect control opens the login screen with login_collect set, instead
        // of collecting.
        loggedOut.findViewById(R.id.head_collect).performClick();
        Intent login = shadowOf(loggedOut).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("login_collect", false));

        signIn("13800000002", "654321");
        final BanktimeDetailActivity detail = openDetail(intent);
        detail.findViewById(R.id.head_collect).performClick();
        waitForCollectIcon(detail, R.mipmap.nav_icon_fav_full);
        // The full icon on a new detail screen shows the collect was stored on the backend, not
        // only drawn.
        waitForCollectIcon(openDetail(intent), R.mipmap.nav_icon_fav_full);
        // A second click uncollects, and the backend's mark check for type 2 must then return stat
        // 0.
        detail.findViewById(R.id.head_collect).performClick();
        waitForCollectIcon(detail, R.mipmap.nav_icon_fav);
        assertEquals("0", call("v1/mark/check&user_id=" + Sp.getUserId() + "&obj_id=" + id + "&type=2").getString("stat"));
    }

    private static void waitForCollectIcon(final Activity detail, final int icon) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageView view = (ImageView) detail.findViewById(R.id.head_collect);
                // Compares the resource id the icon's drawable was made from.
                return shadowOf(view.getDrawable()).getCreatedFromResId() == icon;
            }
        });
    }

    private static BanktimeDetailActivity openDetail(Intent intent) throws Exception {
        final BanktimeDetailActivity detail = Robolectric.buildActivity(BanktimeDetailActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-empty title is taken as the sign that the detail's data has arrived.
                return text(detail, R.id.title_banktime).length() > 0;
            }
        });
        return detail;
    }

    /** The list of one tab of MyBanktimeActivity opened for the user, once it has rows. */
    private static ListView openMine(String userId, int tab) throws Exception {
        return waitForRows(mine(userId, tab).getRefreshableView());
    }

    /** The pull-to-refresh list of one tab of MyBanktimeActivity opened for the user. */
    private static PullToRefreshListView mine(String userId, int tab) {
        Intent intent = new Intent().putExtra(MyBanktimeActivity.USER_ID, userId);
        MyBanktimeActivity mine = Robolectric.buildActivity(MyBanktimeActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) mine.findViewById(R.id.pager);
        // The tab switches without animation, and the looper is idled so its fragment has a view.
        // The fragment is then taken from the pager adapter by position.
        pager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        View root = ((MyBanktimeActivity.MyPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return (PullToRefreshListView) root.findViewById(R.id.refresh_list);
    }

    private static BankTime firstRow(ListView rows) {
        // The first item after the list's header views.
        return (BankTime) rows.getItemAtPosition(rows.getHeaderViewsCount());
    }
}
