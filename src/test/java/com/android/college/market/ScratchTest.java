package com.android.college.market;

import com.android.college.BackendTestBase;
import com.android.college.activity.*;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ScratchTest extends BackendTestBase {
    @Test
    public void t() throws Exception {
        System.err.println("MARK signin");
        signIn("13800000001", "123456");
        System.err.println("MARK points");
        Robolectric.buildActivity(MyPointsActivity.class).setup().get();
        waitFor(() -> false == true || System.currentTimeMillis() % 1 == 0);
        System.err.println("MARK mall");
        Robolectric.buildActivity(MallListActivity.class).setup().get();
        System.err.println("MARK exchanged");
        Robolectric.buildActivity(HasExchargedGiftlistActivity.class).setup().get();
        System.err.println("MARK end");
    }
}
