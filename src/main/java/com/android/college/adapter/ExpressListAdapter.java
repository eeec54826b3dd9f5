/*
 * Shows Express pick-up requests in a ListView and keeps their displayed states current. setData
 * and addData fill the rows. getView binds each row and uses the status code to choose the status
 * text and whether cancel is visible. notifyItem flips one request to cancelled in place and
 * redraws, without reloading the list. Taps on cancel and on the phone number pass the Express to
 * the listeners that are set at tap time.
 */
package com.android.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.Express;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter for express pick-up requests. Each row shows the courier, the address, the pick-
 * up time and the state. A request still waiting ("0") can be cancelled; taps on cancel and on the
 * courier's phone go to their listeners.
 */
public class ExpressListAdapter extends BaseAdapter {

    /**
     * Starts empty. setData may replace it with the caller's list, which notifyItem and addData
     * then change directly.
     */
    private List<Express> list = new ArrayList<Express>();
    private LayoutInflater inflater;
    private OnCancelSendExpressListener cancelListener;
    private OnCourierTelListener telListener;

    public ExpressListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument keeps the current rows. The caller's list becomes the backing list.
     */
    public void setData(List<Express> items) {
        if (items != null) {
            list = items;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the backing list, so after setData the caller's list grows as well.
     */
    public void addData(List<Express> items) {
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
            // ViewUtils fills the holder from its ViewInject ids, and the holder is cached in the
            // tag so a recycled row skips the lookups.
            convertView = inflater.inflate(R.layout.item_express, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Express item = list.get(position);
        // A null row leaves the recycled view as it was.
        if (item != null) {
            holder.nameTv.setText(item.getRealname());
            holder.telTv.setText(item.getTelphone());
            holder.addressTv.setText(item.getAddress());
            holder.timeTv.setText(item.getFetchtime());
            // Status codes: "0" waits for the courier, "1" is taken, "2" is cancelled. Only a
            // waiting request shows the cancel button.
            if ("0".equals(item.getStatus())) {
                holder.statusTv.setText("等待取件");
                holder.cancelTv.setVisibility(View.VISIBLE);
            } else if ("1".equals(item.getStatus())) {
                holder.statusTv.setText("已取件");
                holder.cancelTv.setVisibility(View.GONE);
            } else if ("2".equals(item.getStatus())) {
                holder.statusTv.setText("已取消");
                holder.cancelTv.setVisibility(View.GONE);
            } else {
                // Any other status, including null, clears the text. Every branch sets visibility
                // because a recycled row may still show the previous row's cancel button.
                holder.statusTv.setText("");
                holder.cancelTv.setVisibility(View.GONE);
            }
            // The cancel handler is attached whatever the status, but only a visible cancel text
            // can be tapped.
            holder.cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.cancelExpress(item);
                    }
                }
            });
            holder.telTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (telListener != null) {
                        telListener.telCourier(item);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Marks the request with this id as cancelled ("2") and refreshes.
     */
    public void notifyItem(String id) {
        // Stops at the first Express whose id matches. With row ids "5" and "7" and an id of "7",
        // only the second row becomes "2".
        for (int i = 0; i < list.size(); i++) {
            Express express = list.get(i);
            // An id that UtilTools.isEmpty rejects matches nothing, so no row changes.
            if (express != null && !UtilTools.isEmpty(id) && id.equals(express.getId())) {
                express.setStatus("2");
                break;
            }
        }
        // Refreshes even when no row matched.
        notifyDataSetChanged();
    }

    public void setOnItemCancelExpressListener(OnCancelSendExpressListener listener) {
        this.cancelListener = listener;
    }

    public void setOnItemTelCourierListener(OnCourierTelListener listener) {
        this.telListener = listener;
    }

    public interface OnCancelSendExpressListener {
        void cancelExpress(Express express);
    }

    public interface OnCourierTelListener {
        void telCourier(Express express);
    }

    static class ViewHolder {
        @ViewInject(R.id.name_tv)
        TextView nameTv;
        @ViewInject(R.id.tel_tv)
        TextView telTv;
        @ViewInject(R.id.address_tv)
        TextView addressTv;
        @ViewInject(R.id.time_tv)
        TextView timeTv;
        @ViewInject(R.id.status_tv)
        TextView statusTv;
        @ViewInject(R.id.cancel_tv)
        TextView cancelTv;
    }
}
