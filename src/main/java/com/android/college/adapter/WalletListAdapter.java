/*
 * Shows Wallet entries in a ListView. setData and addData fill the rows. getView reuses a recycled
 * row with its cached holder and writes the message, time and amount as given, with no formatting
 * of the amount.
 */
package com.android.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.Wallet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter for the wallet history. Each row shows what the entry was, its time and its
 * amount.
 */
public class WalletListAdapter extends BaseAdapter {

    /**
     * Starts empty. setData may swap in the caller's list, and addData then appends to that list.
     */
    private List<Wallet> list = new ArrayList<Wallet>();
    private LayoutInflater inflater;

    public WalletListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument keeps the current rows. The caller's list becomes the backing list.
     */
    public void setData(List<Wallet> items) {
        if (items != null) {
            list = items;
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws once, after the whole batch has been appended.
     */
    public void addData(List<Wallet> items) {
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
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // ViewUtils fills the holder's fields from their ViewInject ids; keeping the holder in
            // the tag lets reused rows skip that step.
            convertView = inflater.inflate(R.layout.item_wallet, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Wallet item = list.get(position);
        // A null entry leaves the reused row with its former texts.
        if (item != null) {
            holder.titleTv.setText(item.getMsg());
            holder.timeTv.setText(item.getCreate_at());
            holder.amountTv.setText(item.getAmount());
        }
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.title_tv)
        TextView titleTv;
        @ViewInject(R.id.time_tv)
        TextView timeTv;
        @ViewInject(R.id.amount_tv)
        TextView amountTv;
    }
}
