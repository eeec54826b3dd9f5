// Stand-in for the LRecyclerView library's (com.github.jdsjlzx) wrapping adapter: header rows first,
// then the wrapped adapter's items, then one LoadingFooter row that keeps the load-more state.
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.view.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private static final int TYPE_HEADER_FIRST = Integer.MIN_VALUE + 1;

    private final RecyclerView.Adapter mInnerAdapter;
    private final List<View> mHeaderViews = new ArrayList<>();
    private LoadingFooter.State mFooterState = LoadingFooter.State.Normal;
    private View.OnClickListener mFooterClickListener;
    private LoadingFooter mFooterView;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + mHeaderViews.size(), toPosition + mHeaderViews.size());
            }
        });
    }

    public void addHeaderView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderViews.add(view);
        notifyDataSetChanged();
    }

    public LoadingFooter.State getFooterState() {
        return mFooterState;
    }

    public void setFooterState(LoadingFooter.State state, View.OnClickListener listener) {
        mFooterState = state;
        mFooterClickListener = state == LoadingFooter.State.NetWorkError ? listener : null;
        if (mFooterView != null) {
            bindFooter(mFooterView);
        }
    }

    private void bindFooter(LoadingFooter footer) {
        footer.setState(mFooterState);
        footer.setOnClickListener(mFooterClickListener);
        footer.setClickable(mFooterClickListener != null);
    }

    @Override
    public int getItemCount() {
        // The count always includes exactly one footer row, even when there are no headers or
        // items. In the library, a footer row exists only after one has been added, for example
        // when the footer state is first set.
        return mHeaderViews.size() + mInnerAdapter.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaderViews.size()) {
            return TYPE_HEADER_FIRST + position;
        }
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return mInnerAdapter.getItemViewType(position - mHeaderViews.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            mFooterView = new LoadingFooter(parent.getContext());
            bindFooter(mFooterView);
            return new RecyclerView.ViewHolder(mFooterView) {
            };
        }
        if (viewType >= TYPE_HEADER_FIRST && viewType < TYPE_HEADER_FIRST + mHeaderViews.size()) {
            return new RecyclerView.ViewHolder(mHeaderViews.get(viewType - TYPE_HEADER_FIRST)) {
            };
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < mHeaderViews.size()) {
            return;
        }
        if (position == getItemCount() - 1) {
            mFooterView = (LoadingFooter) holder.itemView;
            bindFooter(mFooterView);
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
    }
}
