// Stand-in for the photo selector library's (com.ccwant.photo.selector) publish grid adapter: the
// chosen images, each with a delete icon, then an "add" cell while fewer than MAX_COUNT are chosen.
package com.ccwant.photo.selector.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ccwant.photo.selector.load.CCwantImageLoader;

import java.util.List;

public class CCwantPublishAdapter extends BaseAdapter {

    private static final int MAX_COUNT = 5;

    public interface OnDeleteIconPathListener {
        void delete(String path);
    }

    private final Context mContext;
    private final List<String> mList;
    private OnDeleteIconPathListener mDeleteListener;

    public CCwantPublishAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    public void setOnDeleteIconListener(OnDeleteIconPathListener listener) {
        mDeleteListener = listener;
    }

    /** One past the "add" cell's position: the add cell sits at getMaxPosition() - 1, right after the images. */
    public int getMaxPosition() {
        return mList.size() + 1;
    }

    @Override
    public int getCount() {
        return mList.size() < MAX_COUNT ? mList.size() + 1 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mList.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.build(mContext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position < mList.size()) {
            final String path = mList.get(position);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            CCwantImageLoader.getIntance(mContext).ImageLoader(path, holder.image);
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeleteListener != null) {
                        mDeleteListener.delete(path);
                    }
                }
            });
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setImageResource(android.R.drawable.ic_input_add);
            holder.delete.setVisibility(View.GONE);
            holder.delete.setOnClickListener(null);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        ImageView delete;

        View build(Context context) {
            FrameLayout cell = new FrameLayout(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
            cell.setPadding(pad, pad, pad, pad);
            image = new ImageView(context);
            image.setBackgroundColor(Color.LTGRAY);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            delete = new ImageView(context);
            delete.setImageResource(android.R.drawable.ic_delete);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
            cell.addView(delete, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
            return cell;
        }
    }
}
