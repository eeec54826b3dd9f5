/*
 * Drives the wallet screens under Robolectric against the backend that BackendTestBase sets up,
 * signed in as an account whose wallet the tests expect to start at 300.0. Robolectric only
 * records the intents an activity starts, so each test takes the next started intent, builds the
 * target activity from it by hand, and passes results back with receiveResult. Views that fill
 * only after a backend reply are polled with waitFor, while checks the screens make locally are
 * asserted straight after the click. Steps within a test share state only through the backend: a
 * bound card and a lowered balance are read back by later screens.
 */
package com.android.college.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.EditBankcarkActivity;
import com.android.college.activity.MyWalletActivity;
import com.android.college.activity.RechargeActivity;
import com.android.college.activity.SelectBankActivity;
import com.android.college.activity.WithdrawalsActivity;
import com.android.college.activity.WithdrawalsSucessActivity;
import com.android.college.bean.Bank;
import com.android.college.bean.BankCard;
import com.android.college.pulltorefresh.PullToRefreshListView;
import com.android.college.utils.Sp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.android.college.account.LoginTest.assertSentWithout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: the wallet's balance, a withdrawal to a newly bound card, and a recharge left unpaid. */
public class WalletTest extends BackendTestBase {

    /**
     * Each call builds a fresh wallet activity and so reads the balance from the backend again. It
     * returns only once the total has been shown, so callers can assert on it at once.
     */
    private static MyWalletActivity openWallet() throws Exception {
        final MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty total means the balance reply has not been shown yet.
                return ((TextView) wallet.findViewById(R.id.all_total)).length() > 0;
            }
        });
        return wallet;
    }

    @Test
    public void withdrawalBindsACardAndLowersTheBalance() throws Exception {
        signIn("13800000001", "123456");
        MyWalletActivity wallet = openWallet();
        // The 200.0 expected after the withdrawal below depends on this starting balance.
        assertEquals("300.0", text(wallet, R.id.all_total));

        wallet.findViewById(R.id.cash).performClick();
        // This intent is kept because the second withdrawal screen further down is built from it
        // as well.
        Intent toWithdraw = shadowOf(wallet).getNextStartedActivity();
        final WithdrawalsActivity withdraw = Robolectric.buildActivity(WithdrawalsActivity.class, toWithdraw).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The holder's name field is editable only while no card is bound, as the locked
                // field below shows, so this waits for the card state to load.
                return withdraw.findViewById(R.id.name_et).isEnabled();
            }
        });

        // 500 is above the 300.0 balance, so the screen refuses it locally and the toast can be
        // asserted without waiting.
        type(withdraw, R.id.money_et, "500");
        withdraw.findViewById(R.id.ensure).performClick();
        assertEquals("提现金额不可多于总余额", ShadowToast.getTextOfLatestToast());

        withdraw.findViewById(R.id.select_bank).performClick();
        Intent toBanks = shadowOf(withdraw).getNextStartedActivity();
        assertEquals(SelectBankActivity.class.getName(), toBanks.getComponent().getClassName());
        final SelectBankActivity banks = Robolectric.buildActivity(SelectBankActivity.class, toBanks).setup().get();
        final ListView bankList = (ListView) banks.findViewById(R.id.bank_lv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bankList.getCount() > 0;
            }
        });
        // The first bank's name is read before the click so it can be compared once the result
        // comes back.
        String bankName = (String) bankList.getItemAtPosition(0);
        bankList.performItemClick(null, 0, 0);
        assertTrue(banks.isFinishing());
        // The result that the bank screen set is handed to the withdrawal screen by hand, since
        // Robolectric does not deliver it between these activities.
        shadowOf(withdraw).receiveResult(toBanks, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        assertEquals(bankName, text(withdraw, R.id.banknname_et));

        type(withdraw, R.id.name_et, "张三");
        type(withdraw, R.id.bankbrach_et, "海淀支行");
        type(withdraw, R.id.bankcode_et, "6222020200001234567");
        // 100 fits within the 300.0 balance, and the other fields bind a new card along with this
        // withdrawal.
        type(withdraw, R.id.money_et, "100");
        withdraw.findViewById(R.id.ensure).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finishing is the sign that the backend accepted the withdrawal.
                return withdraw.isFinishing();
            }
        });
        assertEquals(WithdrawalsSucessActivity.class.getName(),
                shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());

        MyWalletActivity after = openWallet();
        // 300.0 minus the 100 withdrawn gives 200.0.
        assertEquals("200.0", text(after, R.id.all_total));
        ListView log = (ListView) after.findViewById(android.R.id.list);
        // The test asks for more than one item, so a list holding a single item does not pass.
        assertTrue(log.getAdapter().getCount() > 1);

        // With the card bound, the next withdrawal shows it locked and asks only for the amount.
        final WithdrawalsActivity again = Robolectric.buildActivity(WithdrawalsActivity.class, toWithdraw).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A filled card number shows that the bound card has loaded.
                return ((TextView) again.findViewById(R.id.bankcode_et)).length() > 0;
            }
        });
        assertFalse(again.findViewById(R.id.name_et).isEnabled());
        assertEquals("张三", text(again, R.id.name_et));

        // Editing the card stores the new branch, which the withdrawal screen then shows.
        again.findViewById(R.id.right_layout).performClick();
        Intent toEdit = shadowOf(again).getNextStartedActivity();
        final EditBankcarkActivity edit = Robolectric.buildActivity(EditBankcarkActivity.class, toEdit).setup().get();
        // An empty branch is refused locally with a toast, before any request is sent.
        type(edit, R.id.bankbrach_et, "");
        edit.findViewById(R.id.edit_back_bank_tv).performClick();
        assertEquals("请输入开户支行", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.bankbrach_et, "五道口支行");
        edit.findViewById(R.id.edit_back_bank_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The editor finishes only after its save succeeds.
                return edit.isFinishing();
            }
        });
        shadowOf(again).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The new branch may appear only after a reply, so it is polled rather than asserted.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "五道口支行".equals(text(again, R.id.bankbrach_et));
            }
        });
    }

    @Test
    public void rechargeMakesAPrepayOrderThatStaysUnpaid() throws Exception {
        signIn("13800000001", "123456");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // With no amount entered, the click gives a toast straight away.
        recharge.findViewById(R.id.recharge_btn).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

        type(recharge, R.id.money_et, "50");
        recharge.findViewById(R.id.recharge_btn).performClick();
        // The order request goes through, but payment never completes, so the screen ends with
        // this toast.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "支付未完成".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The app keeps the prepay id from the order reply in Sp, and the test expects it to begin
        // with "wx".
        assertTrue(Sp.getWxPrepayId().startsWith("wx"));
        // An unpaid recharge leaves the balance at 300.0.
        assertEquals("300.0", text(openWallet(), R.id.all_total));
    }

    @Test
    public void cardHolderAndNumberStayOutOfTheUrlWhenACardIsBoundOrEdited() throws Exception {
        signIn("13800000001", "123456");
        // The screen is given the balance directly through the amountTotal extra, skipping the
        // wallet screen.
        final WithdrawalsActivity withdraw = Robolectric.buildActivity(WithdrawalsActivity.class,
                new Intent().putExtra("amountTotal", 300.0)).setup().get();
        waitForReplies();
        withdraw.findViewById(R.id.select_bank).performClick();
        // A Bank built from JSON is returned under bank_item, which stands in for picking one from
        // the bank list.
        Bank bank = new Bank(new JSONObject().put("id", "1").put("name", "中国工商银行"));
        shadowOf(withdraw).receiveResult(shadowOf(withdraw).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("bank_item", bank));
        type(withdraw, R.id.name_et, "张三");
        type(withdraw, R.id.bankbrach_et, "海淀支行");
        type(withdraw, R.id.bankcode_et, "6222020200001234567");
        type(withdraw, R.id.money_et, "100");
        withdraw.findViewById(R.id.ensure).performClick();
        waitFor(withdraw::isFinishing);

        // The bound card is read back through call from v1/user/bank and wrapped in a BankCard to
        // open the editor.
        BankCard card = new BankCard(call("v1/user/bank", "user_id", "1"));
        final EditBankcarkActivity edit = Robolectric.buildActivity(EditBankcarkActivity.class,
                new Intent().putExtra("bank_card", card)).setup().get();
        // Only the card number changes, so the check below shows that the edit reached the
        // backend.
        type(edit, R.id.bankcode_et, "6222020200007654321");
        edit.findViewById(R.id.edit_back_bank_tv).performClick();
        waitFor(edit::isFinishing);
        assertEquals("6222020200007654321", new BankCard(call("v1/user/bank", "user_id", "1")).getCard_no());
        // The test's name says the holder's name and card number must stay out of the URL. This
        // checks the v1/user/addbank requests against those two keys.
        assertSentWithout("v1/user/addbank", "name", "card_no");
    }

    /** The wallet's next page ends its loading, a failed one can be pulled again, and coming back lists from the first page. */
    @Test
    public void walletLoadsMoreAndComesBackToTheFirstPage() throws Exception {
        signIn("13800000001", "123456");
        // The card is bound through call, ahead of the eleven withdrawals.
        call("v1/user/addbank", "user_id", "1", "name", "Zhang", "branch_bank", "Haidian", "card_no", "6222020200001234567", "bank_id", "1");
        // Eleven records are one more than a page of 10, so page two holds a single record: 11
        // items become 12 after loading more.
        for (int i = 0; i < 11; i++) {
            call("v1/user/withdrawcash", "user_id", "1", "amount", "1");
        }
        ActivityController<MyWalletActivity> controller = Robolectric.buildActivity(MyWalletActivity.class).setup();
        PullToRefreshListView refresh = (PullToRefreshListView) controller.get().findViewById(R.id.refresh_list);
        ListView log = refresh.getRefreshableView();
        waitFor(() -> log.getCount() == 11); // the total's header and 10 records
        // A failed load comes first, so the successful pull that follows shows a failed page can
        // be pulled again.
        failedPullUp(refresh);
        pullUp(refresh);
        waitFor(() -> log.getCount() == 12);
        // Once the last page has arrived, the child at index 2 of the refresh view must be hidden.
        // This is how the test checks that loading ended.
        assertEquals(View.GONE, refresh.getChildAt(2).getVisibility());

        // Leaving and coming back must list from the first page again, which brings the count back
        // to the header plus 10 records.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> log.getCount() == 11);
    }
}
