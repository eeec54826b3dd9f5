/*
 * Binds a list of Course rows to a RecyclerView. ListBaseAdapter keeps the rows in mDataList;
 * onCreateViewHolder inflates item_course once per holder, and onBindViewHolder fills that holder
 * from the Course at the given position. Taps on the row body and on the delete button go to
 * whichever OnItemClickListener and OnDelItemListener are set at the moment of the tap. The swipe
 * flag given to the constructor is applied to each row as it is bound.
 */
package com.android.college.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.Course;
import com.android.college.custom.SwipeMenuLayout;
import com.bumptech.glide.Glide;

/**
 * RecyclerView adapter for courses inside a SwipeMenuLayout. Each row shows image, title,
 * description, time and college, with an item click and a swipe-revealed delete button.
 */
public class CourseListAdapter extends ListBaseAdapter<Course> {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Package-private and read on each bind, so changing it affects only rows bound after the
     * change.
     */
    boolean isSwipeEnable;
    private OnItemClickListener onItemClickListener;
    private OnDelItemListener delItemListener;

    /**
     * The able flag decides for every row whether swiping to reveal delete is allowed.
     */
    public CourseListAdapter(Context context, boolean able) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        isSwipeEnable = able;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params but
        // leaves attaching the row to RecyclerView.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_course, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Course itemModel = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // A null row is skipped, so a recycled holder keeps the texts, image and listeners of the
        // row it showed before.
        if (itemModel != null) {
            // The placeholder image shows until the thumbnail has loaded.
            Glide.with(mContext).load(itemModel.getThumbUrl()).placeholder(R.mipmap.default_img).into(viewHolder.courseImg);
            viewHolder.titleTv.setText(itemModel.getTitle());
            viewHolder.descTv.setText(itemModel.getDescription());
            viewHolder.timeTv.setText(itemModel.getCourse_time());
            viewHolder.collegeName.setText(itemModel.getColllege_name());
            // Listeners are set again on every bind so each one captures the Course now at this
            // position. The listener field is read at tap time, so a setter called after binding
            // still takes effect.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClick(itemModel);
                    }
                }
            });
            viewHolder.delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delItemListener != null) {
                        delItemListener.delItem(itemModel);
                    }
                }
            });
            // Set on every bind because holders are reused across rows.
            viewHolder.swipeMenuLayout.setSwipeEnable(isSwipeEnable);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does no view searches.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView courseImg;
        private TextView titleTv;
        private TextView descTv;
        private TextView timeTv;
        private TextView collegeName;
        private LinearLayout itemLayout;
        Button delButton;
        SwipeMenuLayout swipeMenuLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            courseImg = (ImageView) itemView.findViewById(R.id.course_img);
            titleTv = (TextView) itemView.findViewById(R.id.title_tv);
            descTv = (TextView) itemView.findViewById(R.id.desc_tv);
            timeTv = (TextView) itemView.findViewById(R.id.time_tv);
            collegeName = (TextView) itemView.findViewById(R.id.college_name);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
            delButton = (Button) itemView.findViewById(R.id.btn_delete);
            swipeMenuLayout = (SwipeMenuLayout) itemView.findViewById(R.id.swipe_layout);
        }
    }

    public interface OnItemClickListener {
        void itemClick(Course course);
    }

    public interface OnDelItemListener {
        void delItem(Course course);
    }

    public void setOnDelItemClickListener(OnDelItemListener delItemListener) {
        this.delItemListener = delItemListener;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }
}
