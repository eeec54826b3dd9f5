/*
 * Binds Comment items to item_comment rows with the author's avatar, name, text and time, reusing
 * recycled rows through a ViewHolder in each row's tag. setData swaps the backing list and addData
 * appends to it. Only the reply text is clickable: its listener hands the row's Comment to
 * OnItemReplyListener. That listener is looked up at click time, so it can be set after the list
 * is shown.
 */
package com.android.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.Comment;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter for time bank comments. Each row shows the author's icon and name, the comment
 * and its time; a tap on the reply text goes to OnItemReplyListener.
 */
public class CommentListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Comment> list = new ArrayList<Comment>();
    private LayoutInflater inflater;
    private OnItemReplyListener replyListener;

    public CommentListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument keeps the current rows. The caller's list becomes the backing list.
     */
    public void setData(List<Comment> items) {
        // The caller's list is kept itself, so a later addData also appends to that list.
        if (items != null) {
            list = items;
        }
        notifyDataSetChanged();
    }

    public void addData(List<Comment> items) {
        // items must not be null, since ArrayList.addAll throws on null.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and injected only when nothing is recycled; otherwise the holder
        // comes from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comment, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Comment item = list.get(position);
        if (item != null) {
            // Avatars show the avatar image while loading and when the load fails.
            Glide.with(mContext).load(item.getIcon()).placeholder(R.mipmap.avatar)
                    .error(R.mipmap.avatar).into(holder.iconImg);
            holder.nameTv.setText(item.getUsername());
            holder.contentTv.setText(item.getContent());
            holder.timeTv.setText(item.getCreate_at());
            // Replaced on every bind, so a recycled row's reply text targets the comment now
            // shown. Taps elsewhere on the row reach only the ListView's own listener.
            holder.replyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyListener != null) {
                        replyListener.replyUser(item);
                    }
                }
            });
        }
        return convertView;
    }

    public void setOnItemReplyListener(OnItemReplyListener listener) {
        this.replyListener = listener;
    }

    /**
     * Receives the comment whose reply text was tapped.
     */
    public interface OnItemReplyListener {
        void replyUser(Comment bean);
    }

    static class ViewHolder {
        @ViewInject(R.id.icon_img)
        ImageView iconImg;
        @ViewInject(R.id.name_tv)
        TextView nameTv;
        @ViewInject(R.id.content_tv)
        TextView contentTv;
        @ViewInject(R.id.time_tv)
        TextView timeTv;
        @ViewInject(R.id.reply_tv)
        TextView replyTv;
    }
}
