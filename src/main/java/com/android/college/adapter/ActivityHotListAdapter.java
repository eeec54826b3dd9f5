/*
 * Binds a list of ActivityHot items to rows of a chosen layout, reusing recycled rows through a
 * ViewHolder kept in each row's tag. setData swaps the backing list, addData appends to it, and
 * getView loads the logo with Glide and fills the text views for the row's position. Row taps go
 * to the listener set with setOnItemClickListener. That field is read at tap time, so the listener
 * may be set before or after rows are drawn.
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
import com.android.college.bean.ActivityHot;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter for association news and activities. Each row shows logo, title, brief and
 * time, and taps go to OnItemActivityListner.
 */
public class ActivityHotListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ActivityHot> list = new ArrayList<ActivityHot>();
    private LayoutInflater inflater;
    private OnItemActivityListner activityListner;
    /**
     * Layout inflated for each new row; it must contain every id in ViewHolder except possibly
     * time_tv.
     */
    private int itemLayout;

    public ActivityHotListAdapter(Context context) {
        this(context, R.layout.item_activity_hot);
    }

    /** Rows from another layout with the same views; a layout without time_tv shows no time. */
    protected ActivityHotListAdapter(Context context, int itemLayout) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.itemLayout = itemLayout;
    }

    /**
     * A null argument keeps the current rows. The caller's list becomes the backing list.
     */
    public void setData(List<ActivityHot> items) {
        // After setData the adapter and the caller share one list, so later addData calls add to
        // the caller's list too.
        if (items != null) {
            list = items;
        }
        notifyDataSetChanged();
    }

    public void addData(List<ActivityHot> items) {
        // items must not be null, since ArrayList.addAll throws on null; the current backing list
        // must also allow adding.
        list.addAll(items);
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views injected into a fresh holder only when no recycled
        // view is offered; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ActivityHot item = list.get(position);
        if (item != null) {
            // Glide shows default_img while loading and when the load fails.
            Glide.with(mContext).load(item.getLogoUrl()).placeholder(R.mipmap.default_img)
                    .error(R.mipmap.default_img).into(holder.logoImg);
            holder.titleTv.setText(item.getTitle());
            holder.briefTv.setText(item.getBrief());
            if (holder.timeTv != null) {
                holder.timeTv.setText(item.getCreate_at());
            }
            // The listener is set again on every bind, so a recycled row reports its current item,
            // not the one it first showed.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activityListner != null) {
                        activityListner.itemAct(item);
                    }
                }
            });
        }
        return convertView;
    }

    public void setOnItemClickListener(OnItemActivityListner listner) {
        this.activityListner = listner;
    }

    public interface OnItemActivityListner {
        void itemAct(ActivityHot item);
    }

    static class ViewHolder {
        @ViewInject(R.id.item_layout)
        LinearLayout itemLayout;
        @ViewInject(R.id.logo_img)
        ImageView logoImg;
        @ViewInject(R.id.title_tv)
        TextView titleTv;
        @ViewInject(R.id.brief_tv)
        TextView briefTv;
        @ViewInject(R.id.time_tv)
        TextView timeTv;
    }
}
