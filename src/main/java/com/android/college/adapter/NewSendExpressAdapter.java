/*
 * Binds send-express orders to RecyclerView rows. Each row shows the order number, the creation
 * time, the sender and receiver addresses, and a status block. The status code decides that
 * block's text, colors, icons and the visibility of an info area. Items come from the inherited
 * mDataList. onCreateViewHolder inflates a row, its ViewHolder looks up the views once, and
 * onBindViewHolder fills them for each position.
 */
package com.android.college.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.ExpressAddress;
import com.android.college.bean.NewExpress;
import com.android.college.utils.UtilTools;

public class NewSendExpressAdapter extends ListBaseAdapter<NewExpress> {
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public NewSendExpressAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.adapter_new_send_express, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        NewExpress itemModel = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        if (itemModel != null) {
            // The order number is appended to a fixed label.
            viewHolder.orderId.setText("订单编号"+itemModel.getOrder_id());
            viewHolder.creatTime.setText(itemModel.getCreate_time());
            ExpressAddress sendExp=itemModel.getSender_addr();
            // A null address skips setText, so that view keeps whatever text it already had.
            if(sendExp!=null){
                // An address reads as the name, the phone in brackets, then province, city and
                // street run together. For example, name A, phone 123, province P, city C and addr
                // S give "A（123)PCS".
                viewHolder.sendAddr.setText(sendExp.getUser_name()+"（"+sendExp.getTelphone()+")"+
                sendExp.getProvince()+sendExp.getCity()+sendExp.getAddr());
            }
            ExpressAddress receiveExp=itemModel.getReceiver_addr();
            if(receiveExp!=null){
                viewHolder.receiverAddr.setText(receiveExp.getUser_name()+"（"+receiveExp.getTelphone()+")"+
                        receiveExp.getProvince()+receiveExp.getCity()+receiveExp.getAddr());
            }
            // Codes "0", "1" and "2" each set the label, the four colors, both icons and the info
            // visibility, so a recycled row fully takes on the new state. Any other code, or an
            // empty status, changes none of them.
            if(!UtilTools.isEmpty(itemModel.getStatus())){
                // Code "0" gives an orange label, a dark order number, grey addresses and normal
                // icons, and hides the info block.
                if(itemModel.getStatus().equals("0")){
                    viewHolder.statusExpress.setText("等待寄出");
                    viewHolder.statusExpress.setTextColor(Color.parseColor("#fb8c6e"));
                    viewHolder.orderId.setTextColor(Color.parseColor("#333333"));
                    viewHolder.sendAddr.setTextColor(Color.parseColor("#666666"));
                    viewHolder.receiverAddr.setTextColor(Color.parseColor("#666666"));
                    viewHolder.sendIMG.setBackgroundResource(R.mipmap.package_address_a);
                    viewHolder.receiveIMG.setBackgroundResource(R.mipmap.package_address_b);
                    viewHolder.infoLayout.setVisibility(View.GONE);
                }else if(itemModel.getStatus().equals("1")){
                    viewHolder.statusExpress.setText("已寄出");
                    viewHolder.statusExpress.setTextColor(Color.parseColor("#666666"));
                    viewHolder.orderId.setTextColor(Color.parseColor("#333333"));
                    viewHolder.sendAddr.setTextColor(Color.parseColor("#666666"));
                    viewHolder.receiverAddr.setTextColor(Color.parseColor("#666666"));
                    viewHolder.sendIMG.setBackgroundResource(R.mipmap.package_address_a);
                    viewHolder.receiveIMG.setBackgroundResource(R.mipmap.package_address_b);
                    viewHolder.infoLayout.setVisibility(View.VISIBLE);
                    viewHolder.stationTV.setText(itemModel.getSite_name());
                    viewHolder.companyTV.setText(itemModel.getExpress_name());
                }else if(itemModel.getStatus().equals("2")){
                    viewHolder.statusExpress.setText("未寄出失败");
                    viewHolder.statusExpress.setTextColor(Color.parseColor("#999999"));
                    viewHolder.orderId.setTextColor(Color.parseColor("#999999"));
                    viewHolder.sendAddr.setTextColor(Color.parseColor("#c7c6cb"));
                    viewHolder.receiverAddr.setTextColor(Color.parseColor("#c7c6cb"));
                    viewHolder.sendIMG.setBackgroundResource(R.mipmap.package_address_a_grey);
                    viewHolder.receiveIMG.setBackgroundResource(R.mipmap.package_address_b_grey);
                    viewHolder.infoLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView orderId;
        TextView statusExpress;
        TextView creatTime;
        ImageView sendIMG;
        TextView sendAddr;
        ImageView receiveIMG;
        TextView receiverAddr;
        TextView stationTV;
        TextView companyTV;
        RelativeLayout infoLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            orderId = (TextView) itemView.findViewById(R.id.order_id);
            statusExpress = (TextView) itemView.findViewById(R.id.status_tv);
            creatTime =(TextView) itemView.findViewById(R.id.create_time);
            sendIMG = (ImageView) itemView.findViewById(R.id.send_img);
            sendAddr = (TextView) itemView.findViewById(R.id.send_add);
            receiveIMG = (ImageView) itemView.findViewById(R.id.receive_img);
            receiverAddr = (TextView) itemView.findViewById(R.id.receive_add);
            stationTV = (TextView) itemView.findViewById(R.id.station_tv);
            companyTV = (TextView) itemView.findViewById(R.id.company_tv);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.info_layout);
        }
    }

}
