/*
 * Binds BankTime items to item_bank_time rows, reusing recycled rows through a ViewHolder kept in
 * each row's tag. setData replaces the backing list, addData appends to it, and getView fills
 * icon, name, title, price and appointment time for the row's position. The adapter sets no click
 * handlers, so taps go to the ListView's own item click listener.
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
import com.android.college.bean.BankTime;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter for time bank items. Each row shows the author's icon and name, the title, the
 * price and the appointment time; taps are read by the list's item click listener.
 */
public class BankTimeListAdapter extends BaseAdapter {

    private Context mContext;
    private List<BankTime> list = new ArrayList<BankTime>();
    private LayoutInflater inflater;

    public BankTimeListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument keeps the current rows. The caller's list becomes the backing list.
     */
    public void setData(List<BankTime> items) {
        if (items != null) {
            list = items;
        }
        notifyDataSetChanged();
    }

    /**
     * items must not be null, since ArrayList.addAll throws on null. After setData, the rows added
     * here go into the caller's list.
     */
    public void addData(List<BankTime> items) {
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
        // Inflation and injection happen only for a new row; a recycled row brings its holder in
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bank_time, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BankTime item = list.get(position);
        if (item != null) {
            // Icons use default_star both while loading and on failure.
            Glide.with(mContext).load(item.getIcon()).placeholder(R.mipmap.default_star)
                    .error(R.mipmap.default_star).into(holder.iconImg);
            holder.nameTv.setText(item.getUsername());
            holder.titleTv.setText(item.getTitle());
            // A price such as "20" is shown as "￥20". An empty one clears the view, so a recycled
            // row does not keep an earlier price.
            if (!UtilTools.isEmpty(item.getPrice())) {
                holder.priceTv.setText("￥" + item.getPrice());
            } else {
                holder.priceTv.setText("");
            }
            holder.timeTv.setText(item.getAppointment_time());
        }
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.icon_img)
        ImageView iconImg;
        @ViewInject(R.id.name_tv)
        TextView nameTv;
        @ViewInject(R.id.title_tv)
        TextView titleTv;
        @ViewInject(R.id.price_tv)
        TextView priceTv;
        @ViewInject(R.id.time_tv)
        TextView timeTv;
    }
}
