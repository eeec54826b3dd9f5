/*
 * Binds Columns items to item_columns grid cells, each showing an icon loaded by Glide and a name.
 * Recycled cells are reused through a ViewHolder in the view tag; setData swaps the backing list
 * and addData appends to it. Cell taps are not handled here but by the grid's item click listener.
 */
package com.android.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.Columns;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for columns. Each cell shows the column's icon and name; taps are read by the grid's
 * item click listener.
 */
public class ColumnsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Columns> list = new ArrayList<Columns>();
    private LayoutInflater inflater;

    public ColumnsListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument keeps the current rows. The caller's list becomes the backing list.
     */
    public void setData(List<Columns> items) {
        // With a non-null argument the adapter keeps the caller's list itself, so changes the
        // caller makes show up on the next redraw or notify.
        if (items != null) {
            list = items;
        }
        notifyDataSetChanged();
    }

    public void addData(List<Columns> items) {
        // items must not be null, as ArrayList.addAll throws on null.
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
        if (convertView == null) {
            // Inflating with a null root means the root's layout size attributes in the file are
            // not applied; the grid supplies the cell's layout parameters.
            convertView = inflater.inflate(R.layout.item_columns, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Columns item = list.get(position);
        if (item != null) {
            // default_img is shown while loading and when the icon fails to load.
            Glide.with(mContext).load(item.getIcon()).placeholder(R.mipmap.default_img)
                    .error(R.mipmap.default_img).into(holder.iconImg);
            holder.nameTv.setText(item.getName());
        }
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.icon_img)
        ImageView iconImg;
        @ViewInject(R.id.name_tv)
        TextView nameTv;
    }
}
