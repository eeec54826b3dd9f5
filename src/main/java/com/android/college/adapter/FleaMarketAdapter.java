/*
 * Shows FleaMarket goods in a grid. setData and addData fill the cells. getView reuses a recycled
 * cell with its cached ViewHolder, loads the thumbnail, and writes the title and prices. getItem
 * returns the FleaMarket at a given position, which is how a grid click can reach the goods.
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
import com.android.college.bean.FleaMarket;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for flea market goods. Each cell shows image, title, sale price and original price;
 * taps are read by the grid's item click listener.
 */
public class FleaMarketAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty. setData may swap in the caller's list, which addData then appends to.
     */
    private List<FleaMarket> list = new ArrayList<FleaMarket>();
    private LayoutInflater inflater;

    public FleaMarketAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument keeps the current rows. The caller's list becomes the backing list.
     */
    public void setData(List<FleaMarket> items) {
        if (items != null) {
            list = items;
        }
        notifyDataSetChanged();
    }

    public void addData(List<FleaMarket> items) {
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
        // The id is the position, not a goods id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // ViewUtils fills the holder from its ViewInject ids, and the tag keeps the holder for
            // reuse.
            convertView = inflater.inflate(R.layout.item_flea_market, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FleaMarket item = list.get(position);
        // A null item leaves the recycled cell showing its former goods.
        if (item != null) {
            // Placeholder and error both use the default image.
            Glide.with(mContext).load(item.getThumbUrl()).placeholder(R.mipmap.default_img)
                    .error(R.mipmap.default_img).into(holder.thumbImg);
            holder.titleTv.setText(item.getTitle());
            // The sale price is shown exactly as given, after the currency sign: "25" becomes
            // "￥25".
            holder.salePriceTv.setText("￥" + item.getSale_price());
            // The origin price text is cleared when empty; otherwise a reused cell would keep
            // another item's price. A value of "99" shows as "原价￥99".
            if (!UtilTools.isEmpty(item.getOrigin_price())) {
                holder.originPriceTv.setText("原价￥" + item.getOrigin_price());
            } else {
                holder.originPriceTv.setText("");
            }
        }
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.thumb_img)
        ImageView thumbImg;
        @ViewInject(R.id.title_tv)
        TextView titleTv;
        @ViewInject(R.id.sale_price_tv)
        TextView salePriceTv;
        @ViewInject(R.id.origin_price_tv)
        TextView originPriceTv;
    }
}
