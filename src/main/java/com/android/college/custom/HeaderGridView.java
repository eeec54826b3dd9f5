package com.android.college.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView whose header views span the whole width above the grid's items. Each header takes
 * one row: its first cell holds the header, measured as wide as the grid, and the other cells of
 * that row stay empty.
 */
public class HeaderGridView extends GridView {

	private final List<FrameLayout> mHeaders = new ArrayList<FrameLayout>();
	private HeaderAdapter mHeaderAdapter;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		FrameLayout container = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
						- HeaderGridView.this.getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		container.addView(v);
		mHeaders.add(container);
		if (mHeaderAdapter != null) {
			mHeaderAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mHeaderAdapter = new HeaderAdapter(adapter);
		super.setAdapter(mHeaderAdapter);
	}

	private class HeaderAdapter extends BaseAdapter {

		private final ListAdapter mAdapter;

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(new android.database.DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int headerCells() {
			return mHeaders.size() * Math.max(1, getNumColumns());
		}

		@Override
		public int getCount() {
			return headerCells() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : mAdapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= headerCells()) {
				return mAdapter.getView(position - headerCells(), convertView, parent);
			}
			int columns = Math.max(1, getNumColumns());
			if (position % columns == 0) {
				return mHeaders.get(position / columns);
			}
			// The rest of a header's row: empty, as tall as the header (measured just before, in the
			// same row), since the grid places the next row below the row's last cell.
			final View header = mHeaders.get(position / columns);
			return new View(parent.getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), header.getMeasuredHeight());
				}
			};
		}
	}
}
