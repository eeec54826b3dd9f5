package com.android.college.view.loopviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager that goes round: after the last page comes the first and before the first the last.
 * The adapter given to setAdapter is wrapped with one extra page at each end (a copy of the page at
 * the other end), and on landing on an extra page the pager jumps to the real one without
 * animating. The listener set with setOnPageChangeListener sees only real positions (0 to count-1).
 * With fewer than two pages it behaves as a plain ViewPager. The wrapped adapter is asked for a new
 * page object in every instantiateItem call, since one position may be shown twice.
 *
 * startAutoScroll moves to the next page every few seconds, pausing while a finger is down and
 * while the view is off the window.
 */
public class LoopViewPager extends ViewPager {

	private static final long AUTO_SCROLL_INTERVAL = 4000;

	private LoopAdapter loopAdapter;
	private OnPageChangeListener outerListener;
	private boolean autoScroll;
	private int lastRealPosition = -1;

	private final Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			if (loopAdapter != null && loopAdapter.getCount() > 1) {
				setCurrentItem(getCurrentItem() + 1, true);
			}
			postDelayed(this, AUTO_SCROLL_INTERVAL);
		}
	};

	public LoopViewPager(Context context) {
		super(context);
		init();
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (outerListener != null && loopAdapter != null) {
					outerListener.onPageScrolled(loopAdapter.toRealPosition(position), positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (loopAdapter == null) {
					return;
				}
				int real = loopAdapter.toRealPosition(position);
				// The jump from an extra page to its real copy selects the same real page again.
				if (real != lastRealPosition) {
					lastRealPosition = real;
					if (outerListener != null) {
						outerListener.onPageSelected(real);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == SCROLL_STATE_IDLE && loopAdapter != null && loopAdapter.isLooping()) {
					int position = getCurrentItem();
					int realCount = loopAdapter.getRealCount();
					if (position == 0) {
						setCurrentItem(realCount, false);
					} else if (position == realCount + 1) {
						setCurrentItem(1, false);
					}
				}
				if (outerListener != null) {
					outerListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	/**
	 * Shows adapter in a loop, starting at its first page.
	 */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		if (loopAdapter != null) {
			loopAdapter.release();
		}
		loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
		lastRealPosition = -1;
		super.setAdapter(loopAdapter);
		if (loopAdapter != null && loopAdapter.isLooping()) {
			setCurrentItem(1, false);
		}
	}

	/**
	 * Replaces the listener that gets real positions; there is one at a time.
	 */
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		outerListener = listener;
	}

	public void startAutoScroll() {
		autoScroll = true;
		removeCallbacks(autoScrollTask);
		postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (autoScroll) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				removeCallbacks(autoScrollTask);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				removeCallbacks(autoScrollTask);
				postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			removeCallbacks(autoScrollTask);
			postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(autoScrollTask);
		super.onDetachedFromWindow();
	}

	/**
	 * Wraps the app's adapter: with n > 1 real pages it has n + 2, page 0 showing real page n - 1
	 * and page n + 1 showing real page 0.
	 */
	private static class LoopAdapter extends PagerAdapter {

		private final PagerAdapter adapter;
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		};

		LoopAdapter(PagerAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(observer);
		}

		void release() {
			adapter.unregisterDataSetObserver(observer);
		}

		int getRealCount() {
			return adapter.getCount();
		}

		boolean isLooping() {
			return getRealCount() > 1;
		}

		int toRealPosition(int position) {
			int realCount = getRealCount();
			if (!isLooping()) {
				return position;
			}
			return (position - 1 + realCount) % realCount;
		}

		@Override
		public int getCount() {
			return isLooping() ? getRealCount() + 2 : getRealCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return adapter.instantiateItem(container, toRealPosition(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			adapter.destroyItem(container, toRealPosition(position), object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return adapter.isViewFromObject(view, object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			adapter.startUpdate(container);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			adapter.finishUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are made again after a data change, since positions may have moved.
			return POSITION_NONE;
		}
	}
}
