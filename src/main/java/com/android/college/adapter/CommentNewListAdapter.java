/*
 * Binds CommentNew items from mDataList, which comes from ListBaseAdapter, to RecyclerView rows:
 * avatar and nickname from the comment's user, then content and create time. A ViewHolder finds
 * the four views once when the row is created, and onBindViewHolder fills them for each position.
 * A tap anywhere on the row hands its item to the reply listener, which is read at tap time.
 */
package com.android.college.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.CommentNew;
import com.bumptech.glide.Glide;

/**
 * RecyclerView adapter for comments. Each row shows the author's icon and nickname, the comment
 * and its time; a tap on the row goes to OnItemReplyListener.
 */
public class CommentNewListAdapter extends ListBaseAdapter<CommentNew> {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private OnItemReplyListener replyListener;

    public CommentNewListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching lets the row's layout size attributes apply,
        // while RecyclerView does the attaching itself.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_comment_new, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final CommentNew itemModel = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        if (itemModel != null) {
            CommentNew.User user = itemModel.getUser();
            // With no user the avatar and name are reset, so a recycled row never shows the
            // previous comment's author.
            if (user != null) {
                Glide.with(mContext).load(user.getIcon()).placeholder(R.mipmap.avatar)
                        .error(R.mipmap.avatar).into(viewHolder.iconImg);
                viewHolder.nameTv.setText(user.getNickname());
            } else {
                viewHolder.iconImg.setImageResource(R.mipmap.avatar);
                viewHolder.nameTv.setText("");
            }
            viewHolder.contentTv.setText(itemModel.getContent());
            viewHolder.timeTv.setText(itemModel.getCreate_time());
            // Set on every bind, so a reused holder reports the comment it now shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyListener != null) {
                        replyListener.replyUser(itemModel);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImg;
        TextView nameTv;
        TextView contentTv;
        TextView timeTv;

        /**
         * findViewById runs once per holder, not on each bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            iconImg = (ImageView) itemView.findViewById(R.id.icon_img);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            contentTv = (TextView) itemView.findViewById(R.id.content_tv);
            timeTv = (TextView) itemView.findViewById(R.id.time_tv);
        }
    }

    public interface OnItemReplyListener {
        void replyUser(CommentNew item);
    }

    /**
     * May be called before or after rows are bound, as clicks read the field when they happen.
     */
    public void setOnItemReplyListener(OnItemReplyListener listener) {
        this.replyListener = listener;
    }
}
