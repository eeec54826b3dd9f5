/*
 * Shows NewMessage rows read-only in a RecyclerView. ListBaseAdapter holds the rows in mDataList,
 * onCreateViewHolder inflates item_express_notice, and onBindViewHolder copies the message text
 * and time into it. No clicks are bound.
 */
package com.android.college.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.NewMessage;

/**
 * RecyclerView adapter for express notices. Each row shows the notice text and its time.
 */
public class ExpressNoticeAdapter extends ListBaseAdapter<NewMessage> {
    private LayoutInflater mLayoutInflater;

    public ExpressNoticeAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false leaves adding the row to RecyclerView.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_express_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        NewMessage itemModel = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // A null row is skipped, so a reused holder keeps the text of the row it last showed.
        if (itemModel != null) {
            viewHolder.msgContent.setText(itemModel.getMessage());
            viewHolder.msgTime.setText(itemModel.getTime());
        }
    }

    @Override
    public int getItemCount() {
        // Gives the same count as ListBaseAdapter.
        return mDataList.size();
    }

    /**
     * Looks up the two text views once per inflated row.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView msgContent;
        TextView msgTime;

        public ViewHolder(View itemView) {
            super(itemView);
            msgContent = (TextView) itemView.findViewById(R.id.msg_content);
            msgTime = (TextView) itemView.findViewById(R.id.msg_time);
        }
    }
}
