/*
 * Backs a ListView of mall items. setData replaces the list that getCount, getItem and getView
 * read, and addData appends to it; both then call notifyDataSetChanged so the view redraws.
 * getView reuses row views through a ViewHolder whose fields xUtils fills from the @ViewInject
 * ids. It then binds a Glide thumbnail, the title and the points. A tap on the row layout goes to
 * the listener set through setOnMallItemClickListener, if one is set.
 */
package com.android.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.Mall;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MallListAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 before any setData call.
     */
    private List<Mall> list = new ArrayList<Mall>();
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Null until setOnMallItemClickListener is called, and row taps are ignored while it is null.
     */
    private OnItemMallListener mallListener;

    public MallListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * A null argument keeps the current list. The caller's list is stored as is, not copied, so
     * addData later appends into that same list.
     */
    public void setData(List<Mall> item) {
        if (item != null && list != null) {
            list = item;
        }
        this.notifyDataSetChanged();
    }

    public void addData(List<Mall> item) {
        // New items go after the current rows, so positions already shown keep their items; for
        // example, 10 rows plus 5 gives positions 0 to 14.
        list.addAll(item);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes whenever rows before it change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no row to recycle. A new one is inflated, its views
        // are injected once, and the holder is kept as the tag so later reuse skips the lookups.
        if (convertView == null) {
            // Inflated with no parent, so the ListView does not apply the layout's root layout
            // params here.
            convertView = inflater.inflate(R.layout.adapter_mall_list, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Mall mMall = list.get(position);
        if (mMall != null) {
            if (!UtilTools.isEmpty(mMall.getThumbUrl())) {
                Glide.with(mContext).load(list.get(position).getThumbUrl()).into(holder.imageView);
            }
            // Appending an empty string turns a null title into the text "null" instead of passing
            // null to setText.
            holder.mallTitle.setText(mMall.getTitle()+"");
            holder.scoreTv.setText(""+mMall.getPoints());
            // The listener field is read at click time, not bind time, so a listener set after
            // binding still gets taps. mMall is final, so each click reports the item bound to
            // this row.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mallListener != null) {
                        mallListener.onItem(mMall);
                    }
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.mall_img)
        ImageView imageView;
        @ViewInject(R.id.mall_title)
        TextView mallTitle;
        @ViewInject(R.id.score_tv)
        TextView scoreTv;
        @ViewInject(R.id.mall_item)
        LinearLayout itemLayout;

    }

    public interface OnItemMallListener {
        void onItem(Mall mMall);
    }

    public void setOnMallItemClickListener(OnItemMallListener l) {
        this.mallListener = l;
    }
}
