/*
 * Shows School names in a ListView. setData, addData and clear change the rows, and each is
 * followed by a redraw. getView reuses a recycled row with its cached holder and sets the name.
 */
package com.android.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.School;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter for schools. Each row shows the school name; taps are read by the list's item
 * click listener.
 */
public class SchoolListAdapter extends BaseAdapter {

    /**
     * Starts empty. After setData it is the caller's list, so addData and clear change that list
     * too.
     */
    private List<School> list = new ArrayList<School>();
    private LayoutInflater inflater;

    public SchoolListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument keeps the current rows. The caller's list becomes the backing list.
     */
    public void setData(List<School> items) {
        if (items != null) {
            list = items;
        }
        notifyDataSetChanged();
    }

    public void addData(List<School> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Empties the backing list in place rather than replacing it.
     */
    public void clear() {
        list.clear();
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
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // ViewUtils fills the holder from its ViewInject id, and the tag keeps the holder so
            // reused rows skip the lookup.
            convertView = inflater.inflate(R.layout.item_school, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        School item = list.get(position);
        // A null School leaves the reused row showing the previous name.
        if (item != null) {
            holder.nameTv.setText(item.getName());
        }
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.name_tv)
        TextView nameTv;
    }
}
