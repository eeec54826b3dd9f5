/*
 * Exercises the flea-market screens under Robolectric: the category menu, a release with album
 * photos, the listing grid, an item's detail, the seller's own items, keyword search and paging.
 * Each test builds activities itself from the intents the previous screen recorded, and results
 * from child screens such as the album are delivered by hand through receiveResult. Items are
 * seeded either through the release screen or by calling the backend directly with call. A page
 * holds 10 items, so 11 seeded items make a second page of one. The last test sets http.proxyPort
 * to a local HTTP server that accepts the upload but refuses the release, then restores the
 * backend and retries.
 */
package com.android.college.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.FleaMarketActivity;
import com.android.college.activity.FleaMarketDetailActivity;
import com.android.college.activity.FleaSalereleaseActivity;
import com.android.college.activity.MyFleaMarketActivity;
import com.android.college.activity.ReleaseSuccessActivity;
import com.android.college.bean.Conditions;
import com.android.college.bean.FleaMarket;
import com.android.college.dropdownmenu.DropDownMenu;
import com.android.college.pulltorefresh.PullToRefreshGridView;
import com.android.college.utils.Sp;
import com.ccwant.photo.selector.activity.CCwantSelectAlbumActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: an item released with photos from the album is listed, shown in detail and under the seller's own items. */
public class FleaMarketTest extends BackendTestBase {

    @Test
    public void releasedItemIsListedShownAndAmongMyItems() throws Exception {
        // Releasing and the seller's own list both need a signed-in account.
        signIn("13800000001", "123456");
        // Two small .png files are written to external storage so the album has exactly two
        // entries; the album wait below expects 2, so no other images may be in that directory.
        File dir = Environment.getExternalStorageDirectory();
        for (String name : new String[]{"a.png", "b.png"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
            out.close();
        }

        final FleaMarketActivity market = Robolectric.buildActivity(FleaMarketActivity.class).setup().get();
        final DropDownMenu menu = (DropDownMenu) market.findViewById(R.id.menu_drop);
        // The drop-down's first ListView is taken as the category list.
        final ListView menuList = views(menu, ListView.class).get(0);
        // The tab is clicked on every poll, not once, so a click made before the menu could open
        // is repeated until the list is visible.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                views(menu, TextView.class).get(0).performClick();
                return menuList.getVisibility() == View.VISIBLE;
            }
        });
        // Names come from the adapter's items through String.valueOf in adapter order, and are
        // kept to check the category the release screen picks.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menuList.getAdapter().getCount(); i++) {
            names.add(String.valueOf(menuList.getAdapter().getItem(i)));
        }
        assertEquals("[书籍教材, 数码产品, 生活用品, 其他]", names.toString());

        // The market's head_right starts the release screen, and its recorded intent is reused so
        // any extras the market set reach the release.
        market.findViewById(R.id.head_right).performClick();
        Intent toRelease = shadowOf(market).getNextStartedActivity();
        final FleaSalereleaseActivity release = Robolectric.buildActivity(FleaSalereleaseActivity.class, toRelease).setup().get();
        type(release, R.id.title, "二手台灯");
        type(release, R.id.input_price, "30");
        type(release, R.id.price_origin, "80");
        ((TextView) release.findViewById(R.id.desc_sale)).setText("九成新");
        // With no photo the release stops at a toast, even though every text field is filled.
        release.findViewById(R.id.to_release_tv).performClick();
        assertEquals("请选择物品图片", ShadowToast.getTextOfLatestToast());

        // pick takes a choice from the ll_category chooser, and whatever it takes must be one of
        // the menu's names.
        pick(release, R.id.ll_category);
        String category = text(release, R.id.category_tv);
        assertTrue(names.contains(category));

        GridView photos = (GridView) release.findViewById(R.id.grv_content);
        // Clicking position 0 of the photo grid starts the album screen.
        photos.performItemClick(null, 0, 0);
        Intent toAlbum = shadowOf(release).getNextStartedActivity();
        final Activity album = Robolectric.buildActivity(CCwantSelectAlbumActivity.class, toAlbum).setup().get();
        final GridView albumGrid = views(album.getWindow().getDecorView(), GridView.class).get(0);
        // Waiting for 2 cells makes sure both files written above are listed before any is
        // selected.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return albumGrid.getCount() == 2;
            }
        });
        // Both cells are selected and the album's first Button confirms; its result intent is then
        // handed to the release screen, which must count 2 photos.
        albumGrid.performItemClick(null, 0, 0);
        albumGrid.performItemClick(null, 1, 1);
        views(album.getWindow().getDecorView(), Button.class).get(0).performClick();
        shadowOf(release).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        assertEquals("2", text(release, R.id.number_photo));

        // The second tap, now with a category and photos, must finish the screen and start
        // ReleaseSuccessActivity.
        release.findViewById(R.id.to_release_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return release.isFinishing();
            }
        });
        Intent done = shadowOf(release).getNextStartedActivity();
        assertEquals(ReleaseSuccessActivity.class.getName(), done.getComponent().getClassName());

        // A fresh market screen must list the released item from the backend, and one cell means
        // it is the only item.
        FleaMarketActivity again = Robolectric.buildActivity(FleaMarketActivity.class).setup().get();
        final GridView grid = ((PullToRefreshGridView) again.findViewById(R.id.refresh_list)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getCount() == 1;
            }
        });
        grid.performItemClick(null, 0, 0);
        Intent toDetail = shadowOf(again).getNextStartedActivity();
        final FleaMarketDetailActivity detail = Robolectric.buildActivity(FleaMarketDetailActivity.class, toDetail).setup().get();
        // The title is filled in only after the detail has loaded, so its first text marks the
        // point where the other fields can be read.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail, R.id.title).length() > 0;
            }
        });
        assertEquals("二手台灯", text(detail, R.id.title));
        // The price typed as 30 is shown with the currency sign, and the phone is the signed-in
        // account's.
        assertEquals("￥30", text(detail, R.id.price_now));
        assertEquals("13800000001", text(detail, R.id.tel_number));
        // point_layout is expected to hold one child per image, so 2 matches the two photos
        // released.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.point_layout)).getChildCount());

        // Sp.getUserId() is passed as USER_ID so the seller's list is for the account that
        // released the item.
        Intent mine = new Intent(again, MyFleaMarketActivity.class).putExtra(MyFleaMarketActivity.USER_ID, Sp.getUserId());
        MyFleaMarketActivity my = Robolectric.buildActivity(MyFleaMarketActivity.class, mine).setup().get();
        final GridView myGrid = ((PullToRefreshGridView) my.findViewById(R.id.refresh_list)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return myGrid.getCount() == 1;
            }
        });
    }

    /** The list's keyword and page reach the backend; a keyword after a load-more lists from the first page. */
    @Test
    public void keywordNarrowsTheListAndLoadMoreAddsTheNextPage() throws Exception {
        // Ten phone items and one bike go straight to the backend, 11 in all, so the first page of
        // 10 leaves one item for the next page.
        for (int i = 1; i <= 10; i++) {
            call("v1/fleamarket/create", "user_id", "1", "title", "phone" + i, "sale_price", "5", "cat_id", "2");
        }
        call("v1/fleamarket/create", "user_id", "1", "title", "bike", "sale_price", "9", "cat_id", "1");
        FleaMarketActivity market = Robolectric.buildActivity(FleaMarketActivity.class).setup().get();
        PullToRefreshGridView refresh = (PullToRefreshGridView) market.findViewById(R.id.refresh_list);
        final GridView grid = refresh.getRefreshableView();
        waitFor(() -> grid.getCount() == 10);

        // Typing the keyword alone reloads the grid, with no search tap, and only the bike
        // matches.
        type(market, R.id.search_et, "bike");
        waitFor(() -> grid.getCount() == 1);
        assertEquals("bike", ((FleaMarket) grid.getItemAtPosition(0)).getTitle());
        // Clearing the search must bring back the unfiltered first page of 10.
        market.findViewById(R.id.clear_search).performClick();
        waitFor(() -> grid.getCount() == 10);

        // pullUp asks for the next page, which adds the eleventh item; the set of ids then proves
        // page 2 repeated nothing from page 1.
        pullUp(refresh);
        waitFor(() -> grid.getCount() == 11);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add(((FleaMarket) grid.getItemAtPosition(i)).getId());
        }
        assertEquals(11, ids.size());

        // After a load-more a keyword lists from the first page; no match shows the no-data view,
        // and a match after it brings the grid back.
        type(market, R.id.search_et, "bike");
        // 1 rather than 11: the keyword request must start from the first page again, not from the
        // page reached by the pull.
        waitFor(() -> grid.getCount() == 1);
        type(market, R.id.search_et, "nothing");
        // No match hides the whole refresh view, not just its grid, and shows nothing_laout in its
        // place.
        waitFor(() -> refresh.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, market.findViewById(R.id.nothing_laout).getVisibility());
        type(market, R.id.search_et, "bike");
        waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, market.findViewById(R.id.nothing_laout).getVisibility());
        assertEquals("bike", ((FleaMarket) grid.getItemAtPosition(0)).getTitle());
    }

    /** The market and the seller's own items end loading their next page; a failed one is told and can be pulled again. */
    @Test
    public void marketsLoadTheNextPageAndTellAFailedOne() throws Exception {
        // 11 items give a first page of 10 and a second page of 1 on both screens.
        for (int i = 1; i <= 11; i++) {
            call("v1/fleamarket/create", "user_id", "1", "title", "phone" + i, "sale_price", "5", "cat_id", "2");
        }
        // One intent serves both screens, and user 1 made all 11 items, so both lists expect the
        // same counts.
        Intent mine = new Intent().putExtra(MyFleaMarketActivity.USER_ID, "1");
        for (Class<? extends Activity> screen : Arrays.asList(FleaMarketActivity.class, MyFleaMarketActivity.class)) {
            PullToRefreshGridView refresh = (PullToRefreshGridView) Robolectric.buildActivity(screen, mine).setup().get()
                    .findViewById(R.id.refresh_list);
            GridView grid = refresh.getRefreshableView();
            waitFor(() -> grid.getCount() == 10);
            // Toasts are reset for each screen so the check below sees this screen's failure, not
            // the previous loop's.
            ShadowToast.reset();
            failedPullUp(refresh);
            assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
            pullUp(refresh);
            waitFor(() -> grid.getCount() == 11);
            // Child 2 of the refresh layout must be GONE once the page has loaded, so the
            // load-more indicator does not stay up after the earlier failure.
            assertEquals(View.GONE, refresh.getChildAt(2).getVisibility());
        }
    }

    /**
     * The upload sends its time as a parameter of its own; a release the server refused and that is
     * tried again sends only the images of the new upload.
     */
    @Test
    public void aReleaseTriedAgainSendsOnlyItsNewUpload() throws Exception {
        signIn("13800000001", "123456");
        File photo = new File(Environment.getExternalStorageDirectory(), "a.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        // The intent carries one category, so pick has a single entry to take.
        Intent toRelease = new Intent().putExtra(FleaSalereleaseActivity.CONDITION_LIST,
                new ArrayList<>(Arrays.asList(new Conditions("1", "书籍教材"))));
        FleaSalereleaseActivity release = Robolectric.buildActivity(FleaSalereleaseActivity.class, toRelease).setup().get();
        type(release, R.id.title, "旧书");
        type(release, R.id.input_price, "10");
        type(release, R.id.price_origin, "20");
        ((TextView) release.findViewById(R.id.desc_sale)).setText("九成新");
        pick(release, R.id.ll_category);
        ((GridView) release.findViewById(R.id.grv_content)).performItemClick(null, 0, 0);
        shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result", new ArrayList<>(Arrays.asList(photo.getPath()))));

        // A server that takes the upload and refuses the release, recording the queries.
        List<String> queries = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back for the proxy property.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler drains each body and records its raw query. The first request gets a success
        // carrying one image URL, and every later one gets a stat 0 refusal.
        refusing.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] reply = (queries.size() == 1 ? "{\"stat\":\"1\",\"data\":[\"http://backend.college.example/uploads/old.png\"]}"
                    : "{\"stat\":\"0\",\"msg\":\"稍后再试\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        refusing.start();
        // The test relies on this property to route the release's requests to the refusing server.
        System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
        release.findViewById(R.id.to_release_tv).performClick();
        // Two queries mean the upload and the release both went out; waitForReplies lets the app
        // handle the refusal before the server stops.
        waitFor(() -> queries.size() == 2);
        waitForReplies();
        refusing.stop(0);
        // The upload query must begin with the upload route followed at once by apptime, so the
        // time is a query parameter of its own; the query doubles as the failure message.
        assertTrue(queries.get(0), queries.get(0).startsWith("r=v1/fleamarket/imageupload/&apptime="));

        backendUp();
        // The retry goes to the real backend, and a stored item with 1 image shows the first
        // attempt's uploaded image was not sent again.
        release.findViewById(R.id.to_release_tv).performClick();
        waitFor(release::isFinishing);
        JSONObject item = call("v1/my/fleamarket", "user_id", "1").getJSONArray("lists").getJSONObject(0);
        assertEquals(1, item.getJSONArray("images").length());
    }
}
