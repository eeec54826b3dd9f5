/*
 * Binds projects to RecyclerView rows inside a swipe menu. Each row shows an image, a title, a
 * description, a status text and a college name, plus a delete button that swiping reveals. The
 * isSwipeEnable flag, set in the constructor, decides whether rows can be swiped. Taps on the row
 * and on the delete button go, with the bound project, to listeners set through the two setters.
 * Either listener may stay null, and that tap then does nothing.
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
import com.android.college.bean.Project;
import com.android.college.custom.SwipeMenuLayout;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;

public class ProjectListAdapter extends ListBaseAdapter<Project> {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Fixed in the constructor and applied to every row on each bind.
     */
    boolean isSwipeEnable;
    private OnItemClickListener onItemClickListener;

    public ProjectListAdapter(Context context, boolean able) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        isSwipeEnable = able;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.adapter_project_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Project itemModel = mDataList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        if (itemModel != null) {
            // default_img shows in the row's image until Glide delivers the thumbnail.
            Glide.with(mContext).load(itemModel.getThumbUrl()).placeholder(R.mipmap.default_img).into(viewHolder.proImg);
            viewHolder.proName.setText(itemModel.getTitle());
            // Empty descriptions and college names are set to "" explicitly, so a recycled row
            // does not keep text from its previous project.
            if(!UtilTools.isEmpty(itemModel.getDescription())){
            viewHolder.proDesc.setText(""+itemModel.getDescription());
            }else{
                viewHolder.proDesc.setText("");
            }
            // Status "0" shows the ended label. Any other non-empty status shows the recruited
            // count; for example, 12 gives "已招募12人". An empty status leaves the label unchanged.
            if(!UtilTools.isEmpty(itemModel.getStatus())){
                if(itemModel.getStatus().equals("0")){
                    viewHolder.stateTV.setText("已结束");
                }else{
                    viewHolder.stateTV.setText("已招募"+itemModel.getRecruitment_number()+"人");
                }
            }
            if(!UtilTools.isEmpty(itemModel.getColllege_name())){
                viewHolder.collegeName.setText(itemModel.getColllege_name());
            }else{
                viewHolder.collegeName.setText("");
            }
            // A new listener is made on each bind and captures the final itemModel, so a click
            // reports the project at this position.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClick(itemModel);

                    }
                }
            });
            // The delete button takes the row layout's current height, a red background and its
            // label. The swipe layout is then invalidated so it redraws with these changes.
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
            // Set on every bind, so recycled rows follow the adapter's flag.
            viewHolder.swipeMenuLayout.setSwipeEnable(isSwipeEnable);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView proImg;
        private TextView proName;
        private TextView proDesc;
        private TextView collegeName;
        private TextView stateTV;
        private LinearLayout itemLayout;
        Button delButton;
        SwipeMenuLayout swipeMenuLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            proImg = (ImageView) itemView.findViewById(R.id.pro_img);
            proName = (TextView) itemView.findViewById(R.id.pro_name);
            proDesc = (TextView) itemView.findViewById(R.id.pro_desc);
            collegeName = (TextView) itemView.findViewById(R.id.college_name);
            stateTV=(TextView)itemView.findViewById(R.id.state);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
            delButton = (Button) itemView.findViewById(R.id.btn_delete);
            swipeMenuLayout = (SwipeMenuLayout) itemView.findViewById(R.id.swipe_layout);
        }
    }


    public interface OnItemClickListener {
        void itemClick(Project project);
    }

    public interface OnDelItemListener {
        void delItem(Project project);
    }

    /**
     * Null until setOnDelItemClickListener is called, and delete taps are ignored while it is
     * null.
     */
    OnDelItemListener delItemListener;

    public void setOnDelItemClickListener(OnDelItemListener delItemListener) {
        this.delItemListener = delItemListener;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }
}
