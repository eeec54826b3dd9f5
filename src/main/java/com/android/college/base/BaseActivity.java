/*
 * Abstract base for the app's activities. It reports each resume and pause to JPush, resets the
 * resource configuration to defaults whenever getResources is called, and offers helpers that
 * control a shared title bar. Those helpers look up fixed ids such as head_iv_left, head_tv_title
 * and head_bg, so the subclass's content view has to contain that header or the lookups return
 * null. Each helper shows or hides one header element and sets its image, text or colour.
 */
package com.android.college.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.college.R;
import com.android.college.utils.SystemStatusManager;

public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells JPush each time an activity comes to the foreground; together with the onPause
        // call below, this gives every subclass the reporting without calls of its own.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * On API levels above KitKat the translucent flags are cleared, content is laid out under the
     * status bar and the window draws the bar itself in black; the SystemStatusManager tint step
     * after the block runs on every API level.
     */
    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();

            //使这两个属性的值失效
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // LAYOUT_STABLE combined with LAYOUT_FULLSCREEN lets content extend under the status
            // bar while keeping the insets constant when the system bars show or hide.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true); //激活状态栏设置

        tintManager.setStatusBarTintResource(0);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    protected void setLeftIC(boolean show, int resid) {
        ImageView imageView = (ImageView) findViewById(R.id.head_iv_left);
        if (show) {
            // Hiding uses INVISIBLE, which keeps the icon's space so the other header items do not
            // shift.
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(resid);
        } else
            imageView.setVisibility(View.INVISIBLE);
    }

    protected void setRigthIC(boolean show, int resid) {
        ImageView imageView = (ImageView) findViewById(R.id.head_iv_rigth);
        if (show) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(resid);
        } else
            imageView.setVisibility(View.INVISIBLE);
    }

    protected void setLeftText(boolean show, String s) {
        TextView view = (TextView) findViewById(R.id.head_tv_left);
        if (show) {
            view.setVisibility(View.VISIBLE);
            view.setText(s);
        } else
            view.setVisibility(View.INVISIBLE);
    }

    protected void setLeftText(boolean show, String s, int color) {
        TextView view = (TextView) findViewById(R.id.head_tv_left);
        if (show) {
            view.setVisibility(View.VISIBLE);
            view.setText(s);
            view.setTextColor(color);
        } else
            view.setVisibility(View.INVISIBLE);
    }

    protected void setRightText(boolean show, String s) {
        // Passes -1 to mean "no colour", which keeps the text's current colour.
        setRightText(show, s, -1);
    }

    protected void setRightText(boolean show, String s, int color) {
        TextView view = (TextView) findViewById(R.id.head_tv_rigth);
        if (show) {
            view.setVisibility(View.VISIBLE);
            // -1 is also the int value of opaque white (0xFFFFFFFF), so passing white here also
            // leaves the colour as it was.
            if (color != -1)
                view.setTextColor(color);
            view.setText(s);
        } else
            view.setVisibility(View.INVISIBLE);
    }

    protected void setCenterImg(boolean show, int resId) {
        ImageView imageView = (ImageView) findViewById(R.id.head_iv_center);
        if (show) {
            imageView.setVisibility(View.VISIBLE);
            // Sets the background rather than the image source, so the drawable is stretched to
            // the view's bounds; hiding uses GONE, so the view gives up its space.
            imageView.setBackgroundResource(resId);
        } else
            imageView.setVisibility(View.GONE);
    }

    protected void setText(boolean show, String s) {
        setText(show, s, -1);
    }

    protected void setText(boolean show, String s, int color) {
        TextView view = (TextView) findViewById(R.id.head_tv_title);
        if (show) {
            view.setVisibility(View.VISIBLE);
            if (color != -1)
                view.setTextColor(color);
            view.setText(s);
        } else
            view.setVisibility(View.INVISIBLE);
        // Requests a redraw of the title view after the update.
        view.invalidate();
    }

    /**
     * Takes a colour int, not a resource id, and fills the whole head_bg header layout with it.
     */
    protected void settitleBG(int color) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.head_bg);
        layout.setBackgroundColor(color);
    }

}
