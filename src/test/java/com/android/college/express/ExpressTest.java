/*
 * Robolectric tests of the express features: saving and editing addresses, sending an order
 * between two of them, the order and notice lists, paging after failures and refreshes, and the
 * refusals the screens make. A screen opened for a result is built from the captured intent by
 * result, and its answer is returned by pass. settle waits for every showing dialog to close, so
 * replies are in before the assertions. Several tests redirect the app's traffic by setting
 * http.proxyPort to a local HttpServer, then call backendUp to point it back.
 */
package com.android.college.express;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.ExpressListActivity;
import com.android.college.activity.NewAddaddressActivity;
import com.android.college.activity.NewSelectAddressActivity;
import com.android.college.activity.NewSendExpressActivity;
import com.android.college.activity.NewSendSucessActivity;
import com.android.college.adapter.NewGetExpressAdapter;
import com.android.college.base.MainActivity;
import com.android.college.bean.GetExpress;
import com.android.college.fragment.ExpressNoticesFragment;
import com.android.college.fragment.NewGetExpressFragment;
import com.android.college.fragment.NewSendExpressFragment;
import com.android.college.pulltorefresh.PullToRefreshListView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: addresses, an order sent from two of them, its notice; the refusals the screens make. */
public class ExpressTest extends BackendTestBase {

    @Test
    public void addressesAndAnOrderFromTheExpressTab() throws Exception {
        signIn("13800000001", "123456");
        // The controller is kept so the same main screen can be recreated later; checking the
        // radio button below is what switches to the express tab.
        ActivityController<MainActivity> tabs = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = tabs.get();
        ((RadioButton) main.findViewById(R.id.chat_button)).setChecked(true);
        settle();
        main.findViewById(R.id.send_express).performClick();
        NewSendExpressActivity send = Robolectric.buildActivity(NewSendExpressActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settle();

        NewSelectAddressActivity select = openAddresses(send, R.id.send_layout);
        addAddress(select, "张三", "13900000001", "海淀路1号", 0);
        addAddress(select, "李四", "13900000002", "天河路2号", 1);
        // An address row shows the province and city names before the street, so the second
        // address, saved with province item 1, reads with that prefix.
        assertEquals("广东省广州市天河路2号", text(rows(select).get(1), R.id.address_tv));

        rows(select).get(1).findViewById(R.id.edit_tv).performClick();
        NewAddaddressActivity edit = result(select, NewAddaddressActivity.class);
        assertEquals("李四", ((EditText) edit.findViewById(R.id.name_et)).getText().toString());
        assertEquals("天河路2号", ((EditText) edit.findViewById(R.id.address_et)).getText().toString());
        type(edit, "李四", "13900000003", "天河路3号");
        edit.findViewById(R.id.ensure).performClick();
        settle();
        // Once the edit result is returned, row 1 must show the new phone and street.
        pass(select, edit);
        assertEquals("13900000003", text(rows(select).get(1), R.id.tel_tv));
        assertEquals("广东省广州市天河路3号", text(rows(select).get(1), R.id.address_tv));

        // Clicking a row finishes the select screen with that address as its result, and pass
        // hands it to the send screen.
        rows(select).get(0).performClick();
        pass(send, select);
        select = openAddresses(send, R.id.receive_layout);
        rows(select).get(1).performClick();
        pass(send, select);
        assertEquals("北京市北京市海淀路1号", text(send, R.id.send_addr));
        assertEquals("广东省广州市天河路3号", text(send, R.id.receive_addr));
        pick(send, R.id.station_layout, 1);
        pick(send, R.id.company_layout, 0);
        assertEquals("北大东门快递站", text(send, R.id.station_addr));
        send.findViewById(R.id.ensure).performClick();
        settle();
        Intent done = shadowOf(send).getNextStartedActivity();
        // The success screen gets the new order id through this extra and repeats it in its
        // message.
        String orderId = done.getStringExtra(NewSendSucessActivity.SUCESS_MSG);
        NewSendSucessActivity success = Robolectric.buildActivity(NewSendSucessActivity.class, done).setup().get();
        assertEquals("订单编号" + orderId + ",请在24小时内去站点寄快递", text(success, R.id.sucess_msg));

        ((RadioButton) main.findViewById(R.id.home_button)).setChecked(true);
        // Home is checked before recreating because the checked state is restored, and
        // setChecked(true) on a button already checked does nothing. Checking the express tab on
        // the recreated screen is then a change its listener sees.
        main = tabs.recreate().get();
        ((RadioButton) main.findViewById(R.id.chat_button)).setChecked(true);
        settle();
        View orders = refresh(main, NewSendExpressFragment.class);
        // Exactly one order exists, the one just sent, and the single notice refers to it by id.
        assertEquals(1, rows(orders).size());
        assertEquals("订单编号" + orderId, text(rows(orders).get(0), R.id.order_id));
        assertEquals("张三（13900000001)北京市北京市海淀路1号", text(rows(orders).get(0), R.id.send_add));
        assertTrue(text(rows(orders).get(0), R.id.receive_add).startsWith("李四（13900000003)广东省广州市"));
        View notices = refresh(main, ExpressNoticesFragment.class);
        assertEquals(1, rows(notices).size());
        assertTrue(text(rows(notices).get(0), R.id.msg_content).contains(orderId));

        // The send screen is still alive, so its address row can be opened again for a delete;
        // afterwards only the first address remains.
        select = openAddresses(send, R.id.send_layout);
        rows(select).get(1).findViewById(R.id.delete_tv).performClick();
        settle();
        assertEquals(1, rows(select).size());
        assertEquals("张三", text(rows(select).get(0), R.id.name_tv));
    }

    @Test
    public void theSameAddressForSenderAndReceiverIsRefused() throws Exception {
        signIn("13800000001", "123456");
        NewSendExpressActivity send = Robolectric.buildActivity(NewSendExpressActivity.class).setup().get();
        settle();
        NewSelectAddressActivity select = openAddresses(send, R.id.send_layout);
        addAddress(select, "张三", "13900000001", "海淀路1号", 0);
        rows(select).get(0).performClick();
        pass(send, select);
        select = openAddresses(send, R.id.receive_layout);
        // Picking the sender's address again as receiver is refused with a toast and leaves the
        // receiver field empty.
        rows(select).get(0).performClick();
        pass(send, select);
        assertEquals("寄件地址和收件地址不可是同一个", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(send, R.id.receive_addr));
        pick(send, R.id.station_layout, 0);
        pick(send, R.id.company_layout, 0);
        // Station and company are set, so the missing receiver is the only thing left to refuse.
        send.findViewById(R.id.ensure).performClick();
        settle();
        assertEquals("请选择收件人地址", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());

        send = Robolectric.buildActivity(NewSendExpressActivity.class).setup().get();
        settle();
        // On a fresh screen the receiver is picked first, so the same refusal now falls on the
        // sender step and the sender stays empty.
        for (int row : new int[]{R.id.receive_layout, R.id.send_layout}) {
            select = openAddresses(send, row);
            rows(select).get(0).performClick();
            pass(send, select);
        }
        send.findViewById(R.id.ensure).performClick();
        // There is no settle before this check, so the refusal must come before any request.
        assertEquals("请选择寄件人地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAddressFormRefusesWhatIsMissingOrWrong() throws Exception {
        // Restarting with an extra area whose parent id is 0 and that has no cities lets the form
        // be tried with a province that offers no city.
        restartWithACitylessProvince();
        signIn("13800000001", "123456");
        NewAddaddressActivity add = Robolectric.buildActivity(NewAddaddressActivity.class).setup().get();
        settle();
        // The form shows only its first failing check; each call fills everything ahead of the
        // field under test, so the toasts fix the order: name, phone, phone format, province,
        // city, street.
        assertRefused(add, "", "13900000001", "海淀路1号", "请输入姓名");
        assertRefused(add, "张三", "", "海淀路1号", "请输入电话");
        // Ten digits, one short of an eleven-digit mobile number.
        assertRefused(add, "张三", "1390000000", "海淀路1号", "请输入正确的电话号码");
        assertRefused(add, "张三", "13900000001", "海淀路1号", "请选择省份");
        pick(add, R.id.province_layout, 2);
        assertEquals("江苏省南京市", text(add, R.id.province_addr));
        pick(add, R.id.province_layout, 3);
        // Item 3 is the added area; it shows no city, and saving then asks for one.
        assertEquals("台湾省", text(add, R.id.province_addr));
        assertRefused(add, "张三", "13900000001", "海淀路1号", "请选择城市");
        pick(add, R.id.province_layout, 2);
        assertRefused(add, "张三", "13900000001", "", "请输入详细地址");

        // With no active network the save does not go through; the screen stays open and the
        // backend lists no address for user 1.
        network(false);
        type(add, "张三", "13900000001", "海淀路1号");
        add.findViewById(R.id.ensure).performClick();
        settle();
        assertFalse(add.isFinishing());
        assertEquals(0, call("address/list", "user_id", "1").getInt("cnt"));
    }

    @Test
    public void theExpressListsPageOnAfterAFailureOrARefresh() throws Exception {
        signIn("13800000001", "123456");
        // Eleven addresses and eleven orders make each list one row longer than its first page of
        // ten.
        ordersFromElevenAddresses();
        NewSelectAddressActivity select = Robolectric.buildActivity(NewSelectAddressActivity.class).setup().get();
        settle();
        RecyclerView addresses = (RecyclerView) select.findViewById(R.id.list);
        // Two loads reach the end of the eleven addresses; after the refresh one more load must
        // bring the list past ten again, so paging restarts from the first page.
        loadMore(addresses);
        loadMore(addresses);
        ((LRecyclerView) addresses).setRefreshing(true);
        settle();
        loadMore(addresses);
        assertTrue(items(addresses) > 10);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.chat_button)).setChecked(true);
        settle();
        pagesOn((RecyclerView) refresh(main, NewSendExpressFragment.class));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // NewGetExpressFragment is hosted alone in a plain FragmentActivity, and its list is found
        // by id in the host.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewGetExpressFragment()).commitNow();
        settle();
        pagesOn((RecyclerView) host.findViewById(R.id.list));

        RecyclerView notices = (RecyclerView) refresh(main, ExpressNoticesFragment.class);
        assertEquals(10, items(notices));
        // With no network, the load-more leaves the ten rows as they were.
        network(false);
        loadMore(notices);
        network(true);
        assertEquals(10, items(notices));
        HttpServer portal = portal();
        // Here the reply is a web page instead of JSON; the footer must then be back in its Normal
        // state, so later scrolls can still load.
        loadMore(notices);
        portal.stop(0);
        backendUp();
        assertEquals(LoadingFooter.State.Normal, RecyclerViewStateUtils.getFooterViewState((LRecyclerView) notices));
        // Two more scrolls on the restored backend bring the eleventh notice, and the list is
        // still shown.
        loadMore(notices);
        loadMore(notices);
        assertTrue(notices.isShown());
        assertEquals(11, items(notices));
    }

    @Test
    public void theSentExpressHistoryPagesOnAfterAFailure() throws Exception {
        signIn("13800000001", "123456");
        // Twenty-one orders are sent for user 1 through the backend directly, without the UI.
        for (int i = 0; i < 21; i++) {
            call("v1/express/send", "user_id", "1", "courier_id", "101", "address", "b" + i, "fetchtime", "t");
        }
        ExpressListActivity history = Robolectric.buildActivity(ExpressListActivity.class).setup().get();
        PullToRefreshListView refresh = (PullToRefreshListView) history.findViewById(R.id.refresh_list);
        ListView list = waitForRows(refresh.getRefreshableView());
        pullUp(refresh);
        settle();
        backendDown();
        pullUp(refresh);
        settle();
        assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The toast count is taken so the portal's HTML reply can be shown to raise exactly one
        // more toast.
        int toasts = ShadowToast.shownToastCount();
        HttpServer portal = portal();
        pullUp(refresh);
        settle();
        portal.stop(0);
        backendUp();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        pullUp(refresh);
        settle();
        // All 21 orders are listed after the final pull, so neither failed pull lost a page;
        // header and footer views are left out of the count.
        assertEquals(21, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void aParcelWithoutLogsShowsNoLogRows() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        NewGetExpressAdapter adapter = new NewGetExpressAdapter(screen);
        adapter.setDataList(Arrays.asList(new GetExpress(new JSONObject("{\"logs\":[{\"msg\":\"已签收\"}]}")),
                new GetExpress(new JSONObject("{}"))));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        // One holder is bound to a parcel with a log and then to one without, as when a row is
        // recycled; the log row must then be hidden, not left over from the first bind.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.log1_layout).getVisibility());
    }

    @Test
    public void aReplyThatArrivesAfterTheScreenIsGoneIsDropped() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewSendExpressFragment orders = new NewSendExpressFragment();
        // Run once for the order fragment, removed from its host, and once for the address screen,
        // destroyed through its controller.
        lateReplyIsDropped(() -> {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, orders).commitNow();
            return (RecyclerView) orders.getView().findViewById(R.id.list);
        }, () -> host.getSupportFragmentManager().beginTransaction().remove(orders).commitNow());
        ActivityController<NewSelectAddressActivity> addresses = Robolectric.buildActivity(NewSelectAddressActivity.class);
        lateReplyIsDropped(() -> (RecyclerView) addresses.setup().get().findViewById(R.id.list), addresses::destroy);
    }

    /**
     * The list's first load is answered (two rows) only once the screen is gone, a refresh sent
     * meanwhile (one row) at once: the late reply must not reach the list.
     */
    private static void lateReplyIsDropped(Callable<RecyclerView> open, Runnable destroy) throws Exception {
        // gone is released once the screen is torn down, freeing the held first reply; answered
        // tells the test that reply has been written or has failed.
        CountDownLatch gone = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        // Counts requests so that the first one, the list's initial load, can be held back.
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The thread pool lets the refresh be answered while the first exchange blocks on gone; on
        // the server's default dispatcher thread it would queue behind it.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            boolean first = requests.getAndIncrement() == 0;
            try {
                if (first) {
                    gone.await();
                }
                // The first reply lists two empty rows and later replies list one, so the row
                // count shows which reply reached the list.
                byte[] reply = ("{\"stat\":\"1\",\"cnt\":2,\"data\":{\"lists\":[{}" + (first ? ",{}" : "") + "]}}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
            } catch (Exception hungUp) {
                // the app dropped the request
            } finally {
                // The exchange is closed and answered counted down even when writing failed, so
                // the test need not run out its 15-second wait.
                exchange.close();
                if (first) {
                    answered.countDown();
                }
            }
        });
        server.start();
        // Pointing http.proxyPort at this server sends the app's requests to it.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            RecyclerView list = open.call();
            ((LRecyclerView) list).setRefreshing(true);
            waitFor(() -> items(list) == 1);
            destroy.run();
            gone.countDown();
            // After the late reply is out, the sleep and the main looper idle give any callback it
            // posted time to run before the count is checked.
            answered.await(15, TimeUnit.SECONDS);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, items(list));
        } finally {
            server.stop(0);
            // Runs even when an assertion fails, so later tests do not send to the stopped server.
            backendUp();
        }
    }

    /**
     * Eleven rows on the list: a failed next page is asked again, and after a refresh the next
     * page follows the first.
     */
    private static void pagesOn(RecyclerView list) throws Exception {
        assertEquals(10, items(list));
        backendDown();
        // The load with the backend down adds nothing; the next load, after backendUp, must bring
        // row 11, so the failure did not move the page on.
        loadMore(list);
        backendUp();
        loadMore(list);
        assertEquals(11, items(list));
        ((LRecyclerView) list).setRefreshing(true);
        settle();
        assertEquals(10, items(list));
        // The refresh resets to ten rows; this load gives 11 only if paging restarted from the
        // first page, since a page counter left past it would ask for an empty page.
        loadMore(list);
        assertEquals(11, items(list));
    }

    /** Eleven addresses of the signed-in user, each the sender of an order to the next. */
    private static void ordersFromElevenAddresses() throws Exception {
        // Each address is created for user 1 with the same province and city, and the id from the
        // reply is kept for the orders.
        String[] ids = new String[11];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = call("address/create", "user_id", "1", "user_name", "a" + i, "telphone", "13900000001",
                    "province", "1", "city", "101", "addr", "a" + i).getJSONObject("data").getString("id");
        }
        for (int i = 0; i < ids.length; i++) {
            // Order i goes from address i to address i+1, and the last, i = 10, wraps to address
            // 0, so every address is a sender once and a receiver once.
            call("express/create", "user_id", "1", "sender_addr", ids[i], "receive_addr", ids[(i + 1) % ids.length],
                    "expresssite_id", "1", "expresscompany_id", "1");
        }
    }

    /** Scrolls the list from its first row to its last, as a user does for the next page, and waits for it. */
    private static void loadMore(RecyclerView list) throws Exception {
        scrollToEnd(list);
        settle();
    }

    /** The rows of the list, its footer left out. */
    private static int items(RecyclerView list) {
        // Subtracts one for the footer row, so ten rows plus the footer count as 10.
        return list.getAdapter().getItemCount() - 1;
    }

    /** Whether the device reports a network: the screens check it before they send. */
    private static void network(boolean up) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo reports a network; null leaves no active network.
        shadowOf(connectivity).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Until it stops, the app's requests get a web page instead of a reply, as behind a sign-in portal. */
    private static HttpServer portal() throws Exception {
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets status 200 with an HTML body, so only the body differs from a real
        // reply.
        portal.createContext("/", exchange -> {
            byte[] page = "<html>sign in</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        // The caller must stop the portal and call backendUp to send requests back to the backend.
        System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
        return portal;
    }

    /** Restarts the stand-in with one more province, 台湾省, that has no cities. */
    private static void restartWithACitylessProvince() throws Exception {
        JSONObject seed = seed();
        // The added area has parent id 0 and ord 4, and is appended after the seeded areas.
        seed.getJSONArray("areas").put(new JSONObject().put("id", "4").put("name", "台湾省").put("ord", "4").put("parentid", "0"));
        restartWith(seed);
    }

    private static void assertRefused(NewAddaddressActivity add, String name, String phone, String addr, String toast) {
        type(add, name, phone, addr);
        add.findViewById(R.id.ensure).performClick();
        // The toast is read without settle, so the refusal must come from the screen's own checks,
        // before any request.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** Waits until every progress dialog the screens showed is gone: their replies have arrived. */
    private static void settle() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getShownDialogs covers every dialog shown so far; any one still showing, not
                // only a progress dialog, keeps the wait going.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private static NewSelectAddressActivity openAddresses(Activity send, int row) throws Exception {
        send.findViewById(row).performClick();
        return result(send, NewSelectAddressActivity.class);
    }

    /** Builds the screen the activity started for a result. */
    private static <T extends Activity> T result(Activity from, Class<T> type) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // The class is asserted so that a wrong screen fails here rather than at a cast; settle
        // then lets the new screen's first load finish.
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next.intent).setup().get();
        settle();
        return screen;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void pass(Activity to, Activity from) throws Exception {
        assertTrue(from.isFinishing());
        // from.getIntent() is the intent the child was built from, which receiveResult matches to
        // find the original request.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    private static void addAddress(NewSelectAddressActivity select, String name, String phone, String addr, int province)
            throws Exception {
        select.findViewById(R.id.add_layout).performClick();
        NewAddaddressActivity add = result(select, NewAddaddressActivity.class);
        fillAndSave(add, name, phone, addr, province);
        pass(select, add);
    }

    private static void fillAndSave(NewAddaddressActivity add, String name, String phone, String addr, int province)
            throws Exception {
        type(add, name, phone, addr);
        pick(add, R.id.province_layout, province);
        add.findViewById(R.id.ensure).performClick();
        settle();
    }

    private static void type(NewAddaddressActivity add, String name, String phone, String addr) {
        type(add, R.id.name_et, name);
        type(add, R.id.phone_et, phone);
        type(add, R.id.address_et, addr);
    }

    /** Pulls the list of the express tab's shown fragment of that type to refresh, as a user does. */
    private static View refresh(MainActivity main, Class<? extends Fragment> type) throws Exception {
        // Child fragments are appended while the loop runs by index, so nested fragments at any
        // depth are searched too.
        List<Fragment> fragments = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        for (Fragment f : fragments) {
            // Only a fragment whose view is shown counts, so a fragment belonging to a tab that is
            // not on screen is passed over.
            if (type.isInstance(f) && f.getView().isShown()) {
                LRecyclerView list = (LRecyclerView) f.getView().findViewById(R.id.list);
                list.setRefreshing(true);
                settle();
                return list;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static List<View> rows(Activity screen) {
        return rows(screen.findViewById(R.id.list));
    }

    /** The list's item rows (its footer left out), laid out as the screen would. */
    private static List<View> rows(View list) {
        RecyclerView rv = (RecyclerView) list;
        // In a test the RecyclerView has no row views until it is laid out; measuring and laying
        // it out at 1080 by 8000 pixels attaches them, with height to spare for the rows these
        // tests load.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            // Address, order and notice rows are each recognised by one of their text views, which
            // leaves the footer out.
            if (child.findViewById(R.id.name_tv) != null || child.findViewById(R.id.order_id) != null
                    || child.findViewById(R.id.msg_content) != null) {
                rows.add(child);
            }
        }
        return rows;
    }
}
