/*
 * Binds Recruitment items to item_campus_recruitment rows, reusing recycled rows through a
 * ViewHolder stored in each row's tag. setData replaces the backing list, addData appends to it,
 * and getView writes title, salary, company, work area and update time as text. There are no
 * images and no click handlers, so only the inflater is kept and taps go to the ListView's item
 * click listener.
 */
package com.android.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.Recruitment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter for recruitment positions. Each row shows title, salary, company, work area and
 * update time; taps are read by the list's item click listener.
 */
public class CampusRecruitmentListAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 until data arrives; setData may replace it with the caller's
     * own list.
     */
    private List<Recruitment> list = new ArrayList<Recruitment>();
    private LayoutInflater inflater;

    public CampusRecruitmentListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument keeps the current rows. The caller's list becomes the backing list.
     */
    public void setData(List<Recruitment> items) {
        if (items != null) {
            list = items;
        }
        notifyDataSetChanged();
    }

    /**
     * items must not be null, since ArrayList.addAll throws on null. After setData, appending also
     * grows the caller's list.
     */
    public void addData(List<Recruitment> items) {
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
        // Ids are just positions, so they change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a missing convertView costs an inflate and an injection; reused rows take their
        // holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_campus_recruitment, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Recruitment item = list.get(position);
        if (item != null) {
            holder.titleTv.setText(item.getTitle());
            holder.salaryTv.setText(item.getSalary());
            holder.companyTv.setText(item.getCompany_name());
            holder.areaTv.setText(item.getWorksarea());
            holder.timeTv.setText(item.getUpdate_at());
        }
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.title_tv)
        TextView titleTv;
        @ViewInject(R.id.salary_tv)
        TextView salaryTv;
        @ViewInject(R.id.company_tv)
        TextView companyTv;
        @ViewInject(R.id.area_tv)
        TextView areaTv;
        @ViewInject(R.id.time_tv)
        TextView timeTv;
    }
}
