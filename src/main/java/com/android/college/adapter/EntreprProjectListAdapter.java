/*
 * Shows Project rows in a ListView. setData and addData fill the rows. getView reuses a recycled
 * row and its ViewHolder, fills in the image and texts, and binds a row click that reports the
 * Project to the listener set through setOnProjectItemClickListener. With no listener set, a tap
 * does nothing.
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
import com.android.college.bean.Project;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter for projects, news, contests and forums. Each row shows image, title, author and
 * time, and taps go to OnClickPorjectItemListener.
 */
public class EntreprProjectListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty, so getCount is 0 until data arrives; setData may swap it for the caller's
     * list.
     */
    private List<Project> list = new ArrayList<Project>();
    private LayoutInflater inflater;
    private OnClickPorjectItemListener projectListener;

    public EntreprProjectListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument keeps the current rows. The caller's list becomes the backing list.
     */
    public void setData(List<Project> items) {
        if (items != null) {
            list = items;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the current backing list. After setData that is the caller's own list, so the
     * caller's list grows too.
     */
    public void addData(List<Project> items) {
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
        // The id is the position, so it does not follow a Project when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent. ViewUtils fills the ViewHolder from its ViewInject ids, and
            // the holder is kept in the view's tag so later reuse skips the lookups.
            convertView = inflater.inflate(R.layout.item_entrepr_project, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Project item = list.get(position);
        // A null row returns the recycled view unchanged, still showing the previous row's content
        // and click.
        if (item != null) {
            // Both placeholder and error use the default image, so a missing or failed thumbnail
            // still fills the slot.
            Glide.with(mContext).load(item.getThumbUrl()).placeholder(R.mipmap.default_img)
                    .error(R.mipmap.default_img).into(holder.thumbImg);
            holder.titleTv.setText(item.getTitle());
            holder.authorTv.setText(item.getAuthor());
            holder.timeTv.setText(item.getCreate_at());
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (projectListener != null) {
                        projectListener.item(item);
                    }
                }
            });
        }
        return convertView;
    }

    public void setOnProjectItemClickListener(OnClickPorjectItemListener listener) {
        this.projectListener = listener;
    }

    public interface OnClickPorjectItemListener {
        void item(Project project);
    }

    static class ViewHolder {
        @ViewInject(R.id.item_layout)
        LinearLayout itemLayout;
        @ViewInject(R.id.thumb_img)
        ImageView thumbImg;
        @ViewInject(R.id.title_tv)
        TextView titleTv;
        @ViewInject(R.id.author_tv)
        TextView authorTv;
        @ViewInject(R.id.time_tv)
        TextView timeTv;
    }
}
