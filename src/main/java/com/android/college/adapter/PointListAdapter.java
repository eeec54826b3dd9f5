/*
 * Backs a ListView of point records. Each row shows a message with its point count, a creation
 * time and a type label. setData replaces the list read by getCount, getItem and getView, and
 * addData appends to it; both call notifyDataSetChanged. Rows are recycled through a ViewHolder
 * that xUtils fills by injection.
 */
package com.android.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.Point;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class PointListAdapter extends BaseAdapter {

    /**
     * Begins empty, so the list shows no rows until data is set or added.
     */
    private List<Point> list = new ArrayList<Point>();
    private LayoutInflater inflater;

    public PointListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<Point> item) {
        if (item != null && list != null) {
            list = item;
        }
        this.notifyDataSetChanged();
    }

    public void addData(List<Point> item) {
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
        // The id is the position, so it shifts when rows before it change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // New rows are inflated and injected once; recycled rows get their holder back from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_point_list, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Point point = list.get(position);
        if (point != null) {
            // The count follows the message after two spaces; for example, message M with number 5
            // reads "M  5积分".
            holder.titleTv.setText(point.getMsg() + "  " + point.getNumber() + "积分");
            holder.timeTv.setText(point.getCreate_at());
            // Types "1", "2" and "3" map to three labels. Any other or empty type leaves stateTv
            // unchanged.
            if(!UtilTools.isEmpty(point.getType())){
                if(point.getType().equals("1")){
                    holder.stateTv.setText("登录");
                }else if(point.getType().equals("2")){
                    holder.stateTv.setText("兑换");
                }else if(point.getType().equals("3")){
                    holder.stateTv.setText("充值");
                }

            }
        }
        return convertView;
    }


    static class ViewHolder {
        @ViewInject(R.id.title_tv)
        TextView titleTv;
        @ViewInject(R.id.time_tv)
        TextView timeTv;
        @ViewInject(R.id.state_tv)
        TextView stateTv;

    }

}
