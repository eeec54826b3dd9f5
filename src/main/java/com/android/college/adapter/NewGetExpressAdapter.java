/*
 * Binds express pickup records to RecyclerView rows. Each row shows the company and order number,
 * the status, and up to two log messages. The items come from the inherited mDataList, which both
 * getItemCount and onBindViewHolder read. The ViewHolder looks up the views once when a row is
 * created, and every later bind reuses them.
 */
package com.android.college.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.GetExpress;

import java.util.List;

public class NewGetExpressAdapter extends ListBaseAdapter<GetExpress> {
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public NewGetExpressAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false keeps the row's layout params while
        // leaving the attaching to RecyclerView.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.adapter_new_get_express, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        GetExpress itemModel = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        if (itemModel != null) {
            // Company and order number share one line, two spaces apart; for example, company X
            // and order 42 give "X  42".
            viewHolder.company_snd.setText(itemModel.getExpress_compay()+"  "+itemModel.getOrder_sn());
            viewHolder.status_snd.setText(itemModel.getStatus());
            // The row visibilities below depend only on this list, not on the record's status.
            List<GetExpress.Logs> logses=itemModel.getLogs();
            // Only logs at index 0 and 1 are shown, and a null entry hides its row. For example,
            // one log shows row 1 and hides row 2, and no logs hide both.
            if(logses!=null&&logses.size()>0){
                if(logses.get(0)!=null){
                    viewHolder.log1Layout.setVisibility(View.VISIBLE);
                    viewHolder.log1.setText(logses.get(0).getMsg());
                }else{
                    viewHolder.log1Layout.setVisibility(View.GONE);
                }
                if(logses.size()>1&&logses.get(1)!=null){
                    viewHolder.log2Layout.setVisibility(View.VISIBLE);
                    viewHolder.log2.setText(logses.get(1).getMsg());
                }else{
                    viewHolder.log2Layout.setVisibility(View.GONE);
                }
            }else{
                // Both log rows are hidden explicitly, because a recycled holder may still show
                // rows from an earlier record.
                viewHolder.log1Layout.setVisibility(View.GONE);
                viewHolder.log2Layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Holds the row's views, found once in the constructor so each bind avoids findViewById.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView company_snd;
        TextView status_snd;
        TextView log1;
        TextView log2;
        LinearLayout log1Layout;
        LinearLayout log2Layout;

        public ViewHolder(View itemView) {
            super(itemView);
           company_snd = (TextView) itemView.findViewById(R.id.company_snd);
           status_snd = (TextView) itemView.findViewById(R.id.status_snd);
           log1 = (TextView) itemView.findViewById(R.id.log1);
           log2 = (TextView) itemView.findViewById(R.id.log2);
           log1Layout = (LinearLayout) itemView.findViewById(R.id.log1_layout);
           log2Layout = (LinearLayout) itemView.findViewById(R.id.log2_layout);
        }
    }

}
