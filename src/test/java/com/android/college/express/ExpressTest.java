package com.android.college.express;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.NewAddaddressActivity;
import com.android.college.activity.NewSelectAddressActivity;
import com.android.college.activity.NewSendExpressActivity;
import com.android.college.activity.NewSendSucessActivity;
import com.android.college.base.MainActivity;
import com.android.college.fragment.ExpressNoticesFragment;
import com.android.college.fragment.NewSendExpressFragment;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: addresses, an order sent from two of them, its notice; the refusals the screens make. */
public class ExpressTest extends BackendTestBase {

    @Test
    public void addressesAndAnOrderFromTheExpressTab() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.chat_button)).setChecked(true);
        settle();
        main.findViewById(R.id.send_express).performClick();
        NewSendExpressActivity send = Robolectric.buildActivity(NewSendExpressActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settle();

        NewSelectAddressActivity select = openAddresses(send, R.id.send_layout);
        addAddress(select, "张三", "13900000001", "海淀路1号", 0);
        addAddress(select, "李四", "13900000002", "天河路2号", 1);
        assertEquals("广东省广州市天河路2号", text(rows(select).get(1), R.id.address_tv));

        rows(select).get(1).findViewById(R.id.edit_tv).performClick();
        NewAddaddressActivity edit = result(select, NewAddaddressActivity.class);
        assertEquals("李四", ((EditText) edit.findViewById(R.id.name_et)).getText().toString());
        fillAndSave(edit, "李四", "13900000003", "天河路3号", 1);
        pass(select, edit);
        assertEquals("13900000003", text(rows(select).get(1), R.id.tel_tv));
        assertEquals("广东省广州市天河路3号", text(rows(select).get(1), R.id.address_tv));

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
        String orderId = done.getStringExtra(NewSendSucessActivity.SUCESS_MSG);
        NewSendSucessActivity success = Robolectric.buildActivity(NewSendSucessActivity.class, done).setup().get();
        assertEquals("订单编号" + orderId + ",请在24小时内去站点寄快递", text(success, R.id.sucess_msg));

        View orders = refresh(main, NewSendExpressFragment.class);
        assertEquals(1, rows(orders).size());
        assertEquals("订单编号" + orderId, text(rows(orders).get(0), R.id.order_id));
        assertEquals("张三（13900000001)北京市北京市海淀路1号", text(rows(orders).get(0), R.id.send_add));
        assertTrue(text(rows(orders).get(0), R.id.receive_add).startsWith("李四（13900000003)广东省广州市"));
        View notices = refresh(main, ExpressNoticesFragment.class);
        assertEquals(1, rows(notices).size());
        assertTrue(text(rows(notices).get(0), R.id.msg_content).contains(orderId));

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
        rows(select).get(0).performClick();
        pass(send, select);
        assertEquals("寄件地址和收件地址不可是同一个", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(send, R.id.receive_addr));
        pick(send, R.id.station_layout, 0);
        pick(send, R.id.company_layout, 0);
        send.findViewById(R.id.ensure).performClick();
        settle();
        assertEquals("请选择收件人地址", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
    }

    @Test
    public void theAddressFormRefusesWhatIsMissingOrWrong() throws Exception {
        signIn("13800000001", "123456");
        NewAddaddressActivity add = Robolectric.buildActivity(NewAddaddressActivity.class).setup().get();
        settle();
        assertRefused(add, "", "13900000001", "海淀路1号", "请输入姓名");
        assertRefused(add, "张三", "", "海淀路1号", "请输入电话");
        assertRefused(add, "张三", "1390000000", "海淀路1号", "请输入正确的电话号码");
        assertRefused(add, "张三", "13900000001", "海淀路1号", "请选择省份");
        pick(add, R.id.province_layout, 2);
        assertEquals("江苏省南京市", text(add, R.id.province_addr));
        assertRefused(add, "张三", "13900000001", "", "请输入详细地址");
    }

    private static void assertRefused(NewAddaddressActivity add, String name, String phone, String addr, String toast) {
        type(add, name, phone, addr);
        add.findViewById(R.id.ensure).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** Waits until every progress dialog the screens showed is gone: their replies have arrived. */
    private static void settle() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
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
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next.intent).setup().get();
        settle();
        return screen;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void pass(Activity to, Activity from) throws Exception {
        assertTrue(from.isFinishing());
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

    /** Pulls the list of the express tab's fragment of that type to refresh, as a user does. */
    private static View refresh(MainActivity main, Class<? extends Fragment> type) throws Exception {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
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
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (child.findViewById(R.id.name_tv) != null || child.findViewById(R.id.order_id) != null
                    || child.findViewById(R.id.msg_content) != null) {
                rows.add(child);
            }
        }
        return rows;
    }
}
