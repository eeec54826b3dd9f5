package com.android.college.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base RecyclerView adapter holding the rows in mDataList. Subclasses create and bind the rows;
 * callers wrap them in an LRecyclerViewAdapter.
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> mDataList = new ArrayList<>();

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /**
     * Replaces the rows with a copy of the given list, so later changes to the caller's list do
     * not change the rows.
     */
    public void setDataList(Collection<T> list) {
        this.mDataList.clear();
        this.mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void addAll(Collection<T> list) {
        this.mDataList.addAll(list);
        notifyDataSetChanged();
    }

}
