/*
 * Hosts a two-tab pager for express deliveries, where the tab titles come from head and the pages
 * from fragments, matched by index. onCreate fills fragments with a send page and a notices page,
 * attaches MyPagerAdapter through the child fragment manager and binds the tab strip to the pager.
 * The network callbacks and page listener take no action, and a send button opens
 * NewSendExpressActivity.
 */
package com.android.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.activity.NewSendExpressActivity;
import com.android.college.base.NetWorkFragment;
import com.android.college.view.pagersliding.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewExpressFragment extends NetWorkFragment {

	PagerSlidingTabStrip pagerSlidingTabStrip;
	ViewPager viewPager;
	/**
	 * Titles in tab order; getCount uses this length while getItem reads fragments, so both lists
	 * must have the same size and order.
	 */
	private String[] head= {"寄出快递","快递通知"};
	private List<Fragment> fragments = new ArrayList<>();
	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_new_express,null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView)findViewById(R.id.head_tv_title)).setText("我的快递");
		pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// The order of adding sets the tab order, with the send page first and the notices page
		// second.
		NewSendExpressFragment newSendExpressFragment = new NewSendExpressFragment();
		fragments.add(newSendExpressFragment);
		ExpressNoticesFragment expressNoticesFragment = new ExpressNoticesFragment();
		fragments.add(expressNoticesFragment);
		// Keeps one neighbouring page alive, so with two tabs both fragments stay created while
		// switching.
		viewPager.setOffscreenPageLimit(1);
		// Uses the child fragment manager because the pages are fragments nested inside this
		// fragment.
		MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		// Converts 4 dp to pixels for the gap between pages, e.g. a density of 3.0 gives 12
		// pixels.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		// Bound after setAdapter so the strip can build its tabs from getPageTitle.
		pagerSlidingTabStrip.setViewPager(viewPager);
		viewPager.addOnPageChangeListener(tabPageIndicatorListener);
		findViewById(R.id.send_express).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),NewSendExpressActivity.class));
			}
		});
	}

	@Override
	protected void onSuccess(JSONObject result, int where) {

	}

	@Override
	protected void onFailure(String result, int where, String code) {

	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return head[position];
		}

		@Override
		public int getCount() {
			return head.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}
	private ViewPager.OnPageChangeListener tabPageIndicatorListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
}
