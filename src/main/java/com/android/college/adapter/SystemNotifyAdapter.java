/*
 * Feeds a list view with notification rows built from NewMessage objects. setData swaps in a new
 * list, addData appends to it and deleteItem removes one entry by id, and each of them calls
 * notifyDataSetChanged so the view redraws from the current contents. getView recycles rows
 * through a ViewHolder stored in the row's tag, then fills the text and icon. If a listener was
 * registered before a row was bound, taps on that row's layout are passed to the listener along
 * with the bound message.
 */
package com.android.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.bean.NewMessage;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SystemNotifyAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list and is only ever replaced by a non-null one, so getCount can read it
     * directly.
     */
    private List<NewMessage> messages;
    private LayoutInflater inflater;
    /**
     * Read when a row is bound and again when it is tapped; rows bound before this is set get no
     * click handler until they are bound again.
     */
    OnItemNofifyListener nofifyListener;

    public SystemNotifyAdapter(Context context) {
        this.mContext = context;
        messages = new ArrayList<>();
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * The given list is stored by reference, not copied, so later deleteItem and addData calls
     * change the caller's list too; a null argument keeps the current rows but still triggers a
     * redraw.
     */
    public void setData(List<NewMessage> newMessages) {
        if (newMessages != null && messages != null) {
           messages = newMessages;
        }
        notifyDataSetChanged();
    }
    /**
     * Scans from the start and removes only the first message whose id equals id, so ids [a, b, b]
     * with "b" leave [a, b]; with no match the list is unchanged, yet the redraw still runs.
     */
    public void deleteItem(String id) {
        if (messages != null && messages.size() > 0) {
            for (int i = 0 ; i < messages.size() ; i++) {
                if (messages.get(i).getId().equals(id)) {
                    messages.remove(i);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Appends after the current rows; newMessages must not be null, because addAll throws on a
     * null argument.
     */
    public void addData(List<NewMessage> newMessages) {
        messages.addAll(newMessages);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A row is inflated and its views injected only when no recycled view is offered;
        // otherwise the holder saved in the tag is reused, avoiding repeated lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_system_notify, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final NewMessage message = messages.get(i);
        if (message != null) {
            holder.msgContent.setText(message.getMessage());
            holder.msgTime.setText(message.getTime());
            if (message.getMsgUser() != null)
                Glide.with(mContext).load(message.getMsgUser().getIcon()).placeholder(R.mipmap.msg_icon_xueyuanpai)
                        .error(R.mipmap.msg_icon_xueyuanpai).crossFade().into(holder.msgImg);
            // Set again on every bind so a recycled row reports the message it shows now, not an
            // earlier one. Without a listener the row stays unclickable, so the list's own item
            // click (EntreMessageActivity) gets the tap.
            if (nofifyListener != null) holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nofifyListener != null) {
                        nofifyListener.itemNotify(message);
                    }
                }
            });
        }
        return view;
    }

    public void setOnItemNofifyListener(OnItemNofifyListener listener) {
        this.nofifyListener = listener;
    }

    public interface OnItemNofifyListener {
        void itemNotify(NewMessage message);
    }

    /**
     * xUtils' ViewUtils.inject fills these fields from the ids in their annotations.
     */
    static class ViewHolder {
        @ViewInject(R.id.msg_img)
        ImageView msgImg;
        @ViewInject(R.id.msg_content)
        TextView msgContent;
        @ViewInject(R.id.msg_time)
        TextView msgTime;
        @ViewInject(R.id.item_layout)
        LinearLayout linearLayout;
    }
}
