/*
 * Builds its own children in the constructor: a title row of fixed height and a ListView below it
 * that starts gone. Most setters store a value and rebuild the title row through refreshTitles.
 * mOpenMenu is the state that the title clicks, the list adapter and the item-click handler all
 * share, and it changes only in openMenu and closeMenu. setmMenuItems must come before a menu can
 * open, and setmMenuCount must come before a row is picked, because the item click writes into the
 * mChecked array that setmMenuCount sizes.
 */
package com.android.college.dropdownmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * A row of menu titles with a list below it. Tapping a title opens the list of that menu's
 * items (tapping it again closes it); tapping an item closes the list, shows the item as the
 * menu's title and calls the listener with the item's row and the menu's index. Items are shown
 * by their toString().
 */
public class DropDownMenu extends LinearLayout {

    private static final String TAG = "DropDownMenu";

    /**
     * Refilled by refreshTitles with one equal-weight cell per menu, and optional 1-pixel dividers
     * between the cells.
     */
    private final LinearLayout mTitleRow;
    private final ListView mListView;
    /**
     * One adapter serves every menu and picks its list by reading mOpenMenu.
     */
    private final MenuListAdapter mListAdapter = new MenuListAdapter();

    private int mMenuCount;
    /**
     * Caps how many rows tall the open list is; longer lists scroll.
     */
    private int mShowCount;
    private boolean mShowCheck;
    private int mMenuTitleTextSize;
    private int mMenuTitleTextColor;
    private int mMenuListTextSize;
    private int mMenuListTextColor;
    private int mMenuBackColor;
    private int mMenuPressedBackColor;
    private int mMenuPressedTitleTextColor;
    private int mCheckIcon;
    private int mUpArrow;
    private int mDownArrow;
    /**
     * Current title of each menu: the defaults first, then each picked item. If the array is
     * shorter than mMenuCount, the extra titles show empty.
     */
    private String[] mMenuTitles = new String[0];
    private boolean mShowDivider;
    private int mArrowMarginTitle;
    private OnMenuSelectedListener mMenuSelectedListener;
    private boolean mIsDebug;
    /**
     * Indexed by menu, then by row; each item is shown through String.valueOf.
     */
    private List<? extends List<?>> mMenuItems;
    /** Row chosen in each menu, -1 while none is. */
    private int[] mChecked = new int[0];
    /** The menu whose list is open, -1 when all are closed. */
    private int mOpenMenu = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitleRow = new LinearLayout(context);
        // The title row is always 44dp high.
        addView(mTitleRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        mListView = new ListView(context);
        mListView.setAdapter(mListAdapter);
        // GONE, not INVISIBLE, so the closed list takes no space.
        mListView.setVisibility(GONE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured before closeMenu resets mOpenMenu to -1, because the title, the checked
                // row and the listener all need this index.
                int menu = mOpenMenu;
                mChecked[menu] = position;
                // Set before closeMenu so the rebuild inside it already shows the picked item as
                // the title.
                mMenuTitles[menu] = String.valueOf(mMenuItems.get(menu).get(position));
                closeMenu();
                if (mIsDebug) {
                    Log.d(TAG, "menu " + menu + " row " + position + ": " + mMenuTitles[menu]);
                }
                if (mMenuSelectedListener != null) {
                    // Arguments are the row view, then the row position, then the menu index; the
                    // list is already hidden when the listener runs.
                    mMenuSelectedListener.onSelected(view, position, menu);
                }
            }
        });
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The int cast truncates, e.g. 44dp at density 2.625 is 115.5, which gives 115px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Rebuilds the title row from the current settings. */
    private void refreshTitles() {
        // Each call discards the old cells with their listeners and builds new ones. Setters that
        // skip this call show their change at the next rebuild, such as the next open or close.
        mTitleRow.removeAllViews();
        mTitleRow.setBackgroundColor(mMenuBackColor);
        for (int i = 0; i < mMenuCount; i++) {
            // A divider goes before every title except the first, which gives mMenuCount-1
            // dividers.
            if (i > 0 && mShowDivider) {
                View divider = new View(getContext());
                divider.setBackgroundColor(0xFFDDDDDD);
                mTitleRow.addView(divider, new LayoutParams(1, LayoutParams.MATCH_PARENT));
            }
            final int menu = i;
            // The open menu's title gets the pressed colors and the up arrow; the others get the
            // normal colors and the down arrow.
            boolean open = i == mOpenMenu;
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            title.setText(i < mMenuTitles.length ? mMenuTitles[i] : "");
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMenuTitleTextSize);
            title.setTextColor(open ? mMenuPressedTitleTextColor : mMenuTitleTextColor);
            title.setBackgroundColor(open ? mMenuPressedBackColor : mMenuBackColor);
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, open ? mUpArrow : mDownArrow, 0);
            title.setCompoundDrawablePadding(mArrowMarginTitle);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the open title closes it; tapping any other title switches the list
                    // straight to that menu.
                    if (mOpenMenu == menu) {
                        closeMenu();
                    } else {
                        openMenu(menu);
                    }
                }
            });
            // The centered cell keeps the arrow next to the text rather than at the far edge, and
            // the cells split the row equally by weight.
            LinearLayout cell = new LinearLayout(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            mTitleRow.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1F));
        }
    }

    private void openMenu(int menu) {
        // A menu with no item list does nothing when tapped.
        if (mMenuItems == null || menu >= mMenuItems.size()) {
            return;
        }
        mOpenMenu = menu;
        // E.g. 12 items with mShowCount 5 gives a list 5 rows high, while 3 items give 3 rows.
        int rows = Math.min(mMenuItems.get(menu).size(), mShowCount);
        // Set in whole 44dp rows to match the row height used in getView.
        mListView.getLayoutParams().height = rows * dp(44);
        mListView.setVisibility(VISIBLE);
        // mOpenMenu is already set, so the adapter reports the new menu's rows on this refresh.
        mListAdapter.notifyDataSetChanged();
        refreshTitles();
    }

    private void closeMenu() {
        // The adapter is not notified here; the next openMenu does that.
        mOpenMenu = -1;
        mListView.setVisibility(GONE);
        refreshTitles();
    }

    public void setmMenuCount(int mMenuCount) {
        this.mMenuCount = mMenuCount;
        // A new array clears all earlier picks, and -1 marks each menu as having no choice yet.
        mChecked = new int[mMenuCount];
        Arrays.fill(mChecked, -1);
        refreshTitles();
    }

    public void setmShowCount(int mShowCount) {
        this.mShowCount = mShowCount;
    }

    public void setShowCheck(boolean mShowCheck) {
        this.mShowCheck = mShowCheck;
    }

    public void setmMenuTitleTextSize(int mMenuTitleTextSize) {
        this.mMenuTitleTextSize = mMenuTitleTextSize;
        refreshTitles();
    }

    public void setmMenuTitleTextColor(int mMenuTitleTextColor) {
        this.mMenuTitleTextColor = mMenuTitleTextColor;
        refreshTitles();
    }

    public void setmMenuListTextSize(int mMenuListTextSize) {
        this.mMenuListTextSize = mMenuListTextSize;
    }

    public void setmMenuListTextColor(int mMenuListTextColor) {
        this.mMenuListTextColor = mMenuListTextColor;
    }

    public void setmMenuBackColor(int mMenuBackColor) {
        this.mMenuBackColor = mMenuBackColor;
        refreshTitles();
    }

    public void setmMenuPressedBackColor(int mMenuPressedBackColor) {
        this.mMenuPressedBackColor = mMenuPressedBackColor;
    }

    public void setmMenuPressedTitleTextColor(int mMenuPressedTitleTextColor) {
        this.mMenuPressedTitleTextColor = mMenuPressedTitleTextColor;
    }

    public void setmCheckIcon(int mCheckIcon) {
        this.mCheckIcon = mCheckIcon;
    }

    public void setmUpArrow(int mUpArrow) {
        this.mUpArrow = mUpArrow;
    }

    public void setmDownArrow(int mDownArrow) {
        this.mDownArrow = mDownArrow;
        refreshTitles();
    }

    public void setDefaultMenuTitle(String[] mMenuTitles) {
        // Cloned, so the caller's array and the titles stay independent when either changes later.
        this.mMenuTitles = mMenuTitles.clone();
        refreshTitles();
    }

    public void setShowDivider(boolean mShowDivider) {
        this.mShowDivider = mShowDivider;
        refreshTitles();
    }

    public void setmMenuListBackColor(int mMenuListBackColor) {
        mListView.setBackgroundColor(mMenuListBackColor);
    }

    public void setmMenuListSelectorRes(int mMenuListSelectorRes) {
        mListView.setSelector(mMenuListSelectorRes);
    }

    public void setmArrowMarginTitle(int mArrowMarginTitle) {
        this.mArrowMarginTitle = mArrowMarginTitle;
        refreshTitles();
    }

    public void setMenuSelectedListener(OnMenuSelectedListener mMenuSelectedListener) {
        this.mMenuSelectedListener = mMenuSelectedListener;
    }

    /** In debug mode every selection is logged. */
    public void setIsDebug(boolean mIsDebug) {
        this.mIsDebug = mIsDebug;
    }

    /** One list of items per menu, in menu order. */
    public void setmMenuItems(List<? extends List<?>> mMenuItems) {
        this.mMenuItems = mMenuItems;
        // Refreshes the list in case a menu is open when the items change.
        mListAdapter.notifyDataSetChanged();
    }

    private class MenuListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows while no menu is open.
            return mOpenMenu < 0 ? 0 : mMenuItems.get(mOpenMenu).size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuItems.get(mOpenMenu).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and every property is set again below so nothing carries
            // over from its earlier position.
            TextView row = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
            row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), 0, dp(16), 0);
            row.setText(String.valueOf(getItem(position)));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMenuListTextSize);
            row.setTextColor(mMenuListTextColor);
            // The check shows only on this menu's picked row and only when setShowCheck(true) was
            // called; resource 0 clears the drawable.
            boolean checked = mShowCheck && mChecked[mOpenMenu] == position;
            row.setCompoundDrawablesWithIntrinsicBounds(checked ? mCheckIcon : 0, 0, 0, 0);
            row.setCompoundDrawablePadding(dp(8));
            return row;
        }
    }
}
