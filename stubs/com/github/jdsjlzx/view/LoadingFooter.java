// Stand-in for the LRecyclerView library's (com.github.jdsjlzx) list footer: a line of text telling
// the load-more state.
package com.github.jdsjlzx.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class LoadingFooter extends TextView {

    public enum State {
        Normal, TheEnd, Loading, NetWorkError
    }

    private State mState = State.Normal;

    public LoadingFooter(Context context) {
        super(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public State getState() {
        return mState;
    }

    /**
     * This stub is a single TextView, so Loading shows only text with no progress view. Normal
     * leaves an empty but padded row, where the library hides its footer.
     */
    public void setState(State state) {
        mState = state;
        switch (state) {
            case Loading:
                setText("正在加载...");
                break;
            case TheEnd:
                setText("已经全部加载完毕");
                break;
            case NetWorkError:
                setText("网络不给力，点击重试");
                break;
            default:
                setText("");
                break;
        }
    }
}
