/*
 * Supplies tutor cards showing an icon, a name and a job to a list-style view backed by a list of
 * Tutor objects. setData replaces that list and redraws. getView recycles rows through a tagged
 * ViewHolder, loads the icon with Glide and binds a click handler that hands the row's tutor to
 * the registered listener. The listener is looked up when the row is tapped, so it can be
 * registered before or after rows are shown.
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

public class TutorHorizonListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Tutor> list;
    private LayoutInflater inflater;
    private OnClickTutorItemListener itemListener;
    
    public TutorHorizonListAdapter(Context context) {
        this.mContext = context;
        list = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument keeps the current list, and notifyDataSetChanged runs in either case; the
     * given list is stored itself, not copied, so the adapter and the caller share one list.
     */
    public void setData(List<Tutor> items) {
        if (items != null && list != null) {
            list = items;
        }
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
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_tutor_list, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        final Tutor tutor = list.get(i);
        if (tutor != null) {
            // The icon is loaded as a bitmap with the memory cache skipped, so each bind reads
            // Glide's disk-cached resized result or fetches again; default_star shows while
            // loading and on failure.
            Glide.with(mContext).load(tutor.getIcon()).asBitmap()
                    .placeholder(R.mipmap.default_star).error(R.mipmap.default_star)
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.tutorImg);
            holder.tutorName.setText(tutor.getUsername());
            holder.tutorJob.setText(tutor.getJob());
            // A fresh listener is set on every bind so a recycled row reports the tutor it now
            // shows; the null check runs at tap time.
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
    
    /**
     * ViewUtils.inject fills these fields from the annotated ids; root_layout is the tap target.
     */
    static class ViewHolder {
        @ViewInject(R.id.tutor_img)
        RoundedImageView tutorImg;
        @ViewInject(R.id.tutor_name)
        TextView tutorName;
        @ViewInject(R.id.tutor_job)
        TextView tutorJob;
        @ViewInject(R.id.root_layout)
        LinearLayout rootLayout;
    }
}
