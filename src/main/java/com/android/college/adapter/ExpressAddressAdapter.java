/*
 * Lists ExpressAddress rows in a RecyclerView through ListBaseAdapter's mDataList. Each bind
 * writes the name, phone and joined address into the holder and attaches three click handlers: on
 * the whole row, on the edit text and on the delete text. Each handler passes the bound
 * ExpressAddress to its own listener field, which is read at tap time, and does nothing while that
 * field is null.
 */
package com.android.college.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.ExpressAddress;

/**
 * RecyclerView adapter for the user's express addresses. Each row shows name, phone and the full
 * address; a tap on the row selects it, and its edit and delete texts go to their listeners.
 */
public class ExpressAddressAdapter extends ListBaseAdapter<ExpressAddress> {
    private LayoutInflater mLayoutInflater;
    /**
     * The three listeners are independent, and any of them may be left unset.
     */
    private OnItemEditListener editListener;
    private OnDelItemListener delItemListener;
    private OnItemSelectListener selectListener;

    public ExpressAddressAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets the RecyclerView add the row itself while the row still uses the
        // parent's layout params.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_express_address, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ExpressAddress itemModel = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // A null row is skipped, which leaves a recycled holder with its former texts and
        // handlers.
        if (itemModel != null) {
            viewHolder.nameTv.setText(itemModel.getUser_name());
            viewHolder.telTv.setText(itemModel.getTelphone());
            // The parts are joined with no separator: province "Guangdong", city "Shenzhen" and
            // addr "Road 1" show as "GuangdongShenzhenRoad 1".
            viewHolder.addressTv.setText(itemModel.getProvince() + itemModel.getCity() + itemModel.getAddr());
            // The select handler sits on the root view. Edit and delete sit on clickable child
            // views, which take their own taps.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.itemSelected(itemModel);
                    }
                }
            });
            viewHolder.editTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editListener != null) {
                        editListener.editAddress(itemModel);
                    }
                }
            });
            viewHolder.deleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delItemListener != null) {
                        delItemListener.delItem(itemModel);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Gives the same count as ListBaseAdapter's own getItemCount.
        return mDataList.size();
    }

    /**
     * Finds the five text views once per inflated row.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView telTv;
        TextView addressTv;
        TextView editTv;
        TextView deleteTv;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            telTv = (TextView) itemView.findViewById(R.id.tel_tv);
            addressTv = (TextView) itemView.findViewById(R.id.address_tv);
            editTv = (TextView) itemView.findViewById(R.id.edit_tv);
            deleteTv = (TextView) itemView.findViewById(R.id.delete_tv);
        }
    }

    public interface OnItemEditListener {
        void editAddress(ExpressAddress express);
    }

    public interface OnDelItemListener {
        void delItem(ExpressAddress express);
    }

    public interface OnItemSelectListener {
        void itemSelected(ExpressAddress express);
    }

    /**
     * Each setter replaces the single listener of its kind; passing null turns that action off.
     */
    public void setOnItemEditListener(OnItemEditListener l) {
        this.editListener = l;
    }

    public void setOnDelItemClickListener(OnDelItemListener l) {
        this.delItemListener = l;
    }

    public void setOnItemSelectListener(OnItemSelectListener l) {
        this.selectListener = l;
    }
}
