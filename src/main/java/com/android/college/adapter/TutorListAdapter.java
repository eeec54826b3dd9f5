/*
 * Adapts a growable list of Tutor objects to vertical list rows that show the name, the job, the
 * getBegoodat text and a rounded icon. setData replaces the backing list and addData appends to
 * it, and both redraw. getView recycles rows with a tagged ViewHolder and forwards taps on the row
 * layout to the OnClickTutorItemListener. That listener is checked when the row is tapped, so it
 * may be set at any point.
 */
package com.android.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.Tutor;
import com.android.college.roundedimageview.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class TutorListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Tutor> list;
    private LayoutInflater inflater;
    private OnClickTutorItemListener itemListener;

    public TutorListAdapter(Context context) {
        this.mContext = context;
        list = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the given list itself rather than a copy; null leaves the current list in place, but
     * the view still refreshes.
     */
    public void setData(List<Tutor> items) {
        if (items != null && list != null) {
            list = items;
        }
        notifyDataSetChanged();
    }
    
    /**
     * Appends to whichever list is current, which after setData is the caller's own list; items
     * must not be null, because addAll throws on null. For example, 10 rows plus an addData of 10
     * gives getCount 20.
     */
    public void addData(List<Tutor> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflation and injection run only when no recycled view is offered; otherwise the holder
        // saved in the tag is reused.
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_tutlist, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Tutor tutor = list.get(i);
        if (tutor != null) {
            holder.tutorName.setText(tutor.getUsername());
            holder.tutorJob.setText(tutor.getJob());
            holder.tutorInfo.setText(tutor.getBegoodat());
            // The memory cache is skipped and only the resized result is kept on disk, so repeated
            // binds decode from disk; default_star covers both loading and failed loads.
            Glide.with(mContext).load(tutor.getIcon()).asBitmap()
                    .placeholder(R.mipmap.default_star).error(R.mipmap.default_star)
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.tutorImg);
            // Set again on every getView so a recycled row's tap reports the tutor at its current
            // position.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.item(tutor);
                    }
                }
            });
        }
        return view;
    }

    public void setOnItemClickTutorListener(OnClickTutorItemListener listener) {
        this.itemListener = listener;
    }

    public interface OnClickTutorItemListener {
        void item(Tutor tutor);
    }

    static class ViewHolder {
        @ViewInject(R.id.tutor_img)
        RoundedImageView tutorImg;
        @ViewInject(R.id.tutor_info)
        TextView tutorInfo;
        @ViewInject(R.id.tutor_job)
        TextView tutorJob;
        @ViewInject(R.id.tutor_name)
        TextView tutorName;
        @ViewInject(R.id.root_layout)
        LinearLayout rootLayout;
    }
}
