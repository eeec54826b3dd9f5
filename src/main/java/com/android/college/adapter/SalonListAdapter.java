/*
 * Binds courses to RecyclerView rows in a swipe menu. Each row shows a banner image, a title, a
 * time, a description and an address. A delete button appears on swipe when the constructor's flag
 * allows it. Row taps and delete taps go, with the bound course, to the listeners set through
 * setOnItemClickListener and setOnDelItemClickListener. A tap with no listener set is ignored.
 */
package com.android.college.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.Course;
import com.android.college.custom.SwipeMenuLayout;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;

public class SalonListAdapter extends ListBaseAdapter<Course> {
    private LayoutInflater mLayoutInflater;
    /**
     * Held as an Activity and passed to Glide.with, which ties image loads to that activity's
     * lifecycle. The delete color is also read from its resources.
     */
    private Activity mContext;
    /**
     * Fixed in the constructor and applied to every row's swipe layout.
     */
    boolean isSwipeEnable;
    private OnItemClickListener onItemClickListener;

    public SalonListAdapter(Activity context, boolean able) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        isSwipeEnable = able;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.adapter_salon_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Course itemModel = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        if (itemModel != null) {
            // default_img shows until the banner image arrives.
            Glide.with(mContext).load(itemModel.getBannerUrl()).placeholder(R.mipmap.default_img)
                    .into(viewHolder.backImg);
            viewHolder.titleTv.setText(itemModel.getTitle());
            // Concatenating with "" turns the course time into text, and turns a null into "null".
            viewHolder.timeTv.setText(""+itemModel.getCourse_time());
            viewHolder.descTV.setText(itemModel.getDescription());
            // The address goes into the view named collegeName. An empty address clears it, so a
            // reused row does not keep an old one.
            if(!UtilTools.isEmpty(itemModel.getCourse_addr())){
                viewHolder.collegeName.setText(itemModel.getCourse_addr());
            }else{
                viewHolder.collegeName.setText("");
            }
            // Captures the final itemModel, so the click reports the course bound at this
            // position.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClick(itemModel);
                    }
                }
            });
            // The delete button is sized to the row layout's current height, colored and labelled,
            // and then the swipe layout is invalidated to redraw.
            viewHolder.delButton.setHeight(viewHolder.itemLayout.getHeight());
            viewHolder.delButton.setBackgroundColor(mContext.getResources().getColor(R.color.red_color));
            viewHolder.delButton.setText("删除");
            viewHolder.swipeMenuLayout.invalidate();
            viewHolder.delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delItemListener != null) {
                        delItemListener.delItem(itemModel);
                    }
                }
            });
            // Set on each bind, so a recycled row follows the adapter's flag.
            viewHolder.swipeMenuLayout.setSwipeEnable(isSwipeEnable);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView backImg;
        private TextView titleTv;
        private TextView timeTv;
        private TextView collegeName;
        private FrameLayout itemLayout;
        Button delButton;
        SwipeMenuLayout swipeMenuLayout;
        TextView descTV;

        public ViewHolder(View itemView) {
            super(itemView);
            backImg = (ImageView) itemView.findViewById(R.id.back_img);
            titleTv = (TextView) itemView.findViewById(R.id.title_tv);
            timeTv = (TextView) itemView.findViewById(R.id.time_tv);
            collegeName = (TextView) itemView.findViewById(R.id.college_name);
            itemLayout = (FrameLayout) itemView.findViewById(R.id.item_layout);
            delButton = (Button) itemView.findViewById(R.id.btn_delete);
            swipeMenuLayout = (SwipeMenuLayout) itemView.findViewById(R.id.swipe_layout);
            descTV=(TextView)itemView.findViewById(R.id.desc_tv);

        }
    }


    public interface OnItemClickListener {
        void itemClick(Course course);
    }

    public interface OnDelItemListener {
        void delItem(Course course);
    }

    /**
     * Null until setOnDelItemClickListener is called, and delete taps do nothing while it is null.
     */
    OnDelItemListener delItemListener;

    public void setOnDelItemClickListener(OnDelItemListener delItemListener) {
        this.delItemListener = delItemListener;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }
}
