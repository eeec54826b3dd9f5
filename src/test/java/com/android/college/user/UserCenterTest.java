package com.android.college.user;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.NewMyProjectListActivity;
import com.android.college.base.MainActivity;
import com.android.college.fragment.UserCenterFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends BackendTestBase {

    static JSONObject call(String route, String... kv) throws Exception {
        StringBuilder url = new StringBuilder("http://backend.college.example/frontend/web/index.php?r=" + route);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        InputStream in = c.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JSONObject(body);
    }

    @Test
    public void userCentreShowsTheUserAndMyLists() throws Exception {
        signIn("13800000001", "123456");
        call("user/partin", "user_id", "1", "entity_type", "project", "entity_id", "1", "job", "运营", "name", "王明", "telphone", "13800000001");
        call("mark/create", "user_id", "1", "entity_type", "project", "entity_id", "2");

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.calander_button)).setChecked(true);
        shadowOf(main.getMainLooper()).idle();
        final Fragment centre = main.getSupportFragmentManager().findFragmentByTag("center");
        System.out.println("centre " + centre);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "小明".equals(((TextView) centre.getView().findViewById(R.id.user_name)).getText().toString());
            }
        });
        System.out.println(((TextView) centre.getView().findViewById(R.id.user_job)).getText());
        Thread.sleep(1500);
        shadowOf(main.getMainLooper()).idle();
        android.widget.ImageView icon = (android.widget.ImageView) centre.getView().findViewById(R.id.user_icon);
        android.graphics.drawable.Drawable d = icon.getDrawable();
        System.out.println("icon " + d + " " + d.getIntrinsicWidth() + " " + shadowOf(d).getCreatedFromResId());
        centre.getView().findViewById(R.id.project_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        final NewMyProjectListActivity list = Robolectric.buildActivity(NewMyProjectListActivity.class, next).setup().get();
        final ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getChildCount() == 2;
            }
        });
        Thread.sleep(2000);
        shadowOf(main.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            RecyclerView rv = (RecyclerView) pager.getChildAt(i).findViewById(R.id.list);
            System.out.println("page " + i + " count " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
            for (int j = 0; j < rv.getChildCount(); j++) {
                android.view.View row = rv.getChildAt(j);
                TextView name = (TextView) row.findViewById(R.id.pro_name);
                System.out.println("  row " + row + " " + (name == null ? null : name.getText()));
            }
        }
    }
}
