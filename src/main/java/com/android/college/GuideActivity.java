/*
 * Shows a three-page image guide, or forwards straight to LoginActivity when Sp.isGuideFirst()
 * returns true. A FragmentStatePagerAdapter builds one image fragment per entry in resource. A row
 * of dots in pointLayout marks the selected page. The listener set on ColorAnimationView moves
 * that highlight and shows a tap-to-start overlay on the last page. Tapping the overlay calls
 * Sp.putGudieFrist(true) before opening login.
 */
package com.android.college;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.college.activity.LoginActivity;
import com.android.college.anim.Techniques;
import com.android.college.anim.YoYo;
import com.android.college.base.BaseActivity;
import com.android.college.custom.ColorAnimationView;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.lidroid.xutils.ViewUtils;

public class GuideActivity extends BaseActivity {

	private LinearLayout pointLayout;

	/**
	 * Index of the dot currently highlighted; it starts at 0 to match the first dot, which is
	 * drawn selected below.
	 */
	private int oldPosition;

	private View startView;

	private ImageView guideTextView;

	/**
	 * Images for the guide pages, in order; its length sets both the page count and the dot count,
	 * so adding an entry adds a page and a dot.
	 */
	private static final int[] resource = { R.mipmap.welcome1, R.mipmap.welcome2, R.mipmap.welcome3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		StatusBarUtil.setTransparent(this);
		ViewUtils.inject(this);
		MyApplication.getInstance().addActivity(this);
		// Sp has to be initialised before isGuideFirst() and putGudieFrist() are read or written
		// below.
		Sp.init(this);
		if (Sp.isGuideFirst()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}

		pointLayout = (LinearLayout) findViewById(R.id.point_layout);
		MyFragmentStatePager adapter = new MyFragmentStatePager(getSupportFragmentManager());
		final ColorAnimationView colorAnimationView = (ColorAnimationView) findViewById(R.id.ColorAnimationView);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(adapter);
		colorAnimationView.setmViewPager(viewPager, resource.length);
		colorAnimationView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Skips when no dots exist; otherwise it clears the previous dot before
				// highlighting the new one.
				if (pointLayout != null && pointLayout.getChildCount() > 0) {
					pointLayout.getChildAt(oldPosition).setBackgroundResource(R.drawable.circle_no_select);
					pointLayout.getChildAt(position).setBackgroundResource(R.drawable.circle_select);
					oldPosition = position;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Index 2 is the last of the three pages, so the start overlay appears only while
				// that page is the leftmost one visible.
				if (position == 2) {
					// ViewStub.inflate() replaces the stub in the hierarchy, so later findViewById
					// calls for it return null; startView caches the inflated view so it can be
					// shown again.
					if (startView == null) {
						ViewStub firstStub = (ViewStub) findViewById(R.id.first_stub);
						if (firstStub != null) {
							startView = firstStub.inflate();
							startView.setVisibility(View.VISIBLE);
							GuideActivity.this.guideTextView = (ImageView) startView.findViewById(R.id.gudie_text);
							YoYo.with(Techniques.BounceIn).duration(500).playOn(GuideActivity.this.guideTextView);
							startView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Sp.putGudieFrist(true);
									startActivity(new Intent(GuideActivity.this, LoginActivity.class));
									finish();
								}
							});
						}
					} else {
						startView.setVisibility(View.VISIBLE);
						if (guideTextView == null) {
							GuideActivity.this.guideTextView = (ImageView) startView.findViewById(R.id.gudie_text);
						}
						YoYo.with(Techniques.BounceIn).duration(500).playOn(guideTextView);
					}

				} else {
					// On any other page the overlay is only hidden, not removed, so the cached
					// view can be reused.
					if (startView != null) {
						startView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		pointLayout.removeAllViews();
		if (resource.length > 0) {
			for (int i = 0; i < resource.length; i++) {
				// Sizes are in pixels: each dot is 20 by 20 with 6 on each side, so three dots
				// span 3 × 32 = 96 pixels.
				LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(20, 20);
				View dotView = new View(this);
				if (i == 0) {
					dotView.setBackgroundResource(R.drawable.circle_select);
				} else {
					dotView.setBackgroundResource(R.drawable.circle_no_select);
				}
				par.leftMargin = 6;
				par.rightMargin = 6;
				dotView.setLayoutParams(par);
				pointLayout.addView(dotView);
			}
		}
	}
	
	public class MyFragmentStatePager extends FragmentStatePagerAdapter {

		public MyFragmentStatePager(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return resource.length;
		}

		@Override
		public Fragment getItem(int position) {
			return new MyFragment(position);
		}
	}
	
	/**
	 * The position is kept in the arguments Bundle, not in a field, so it survives when the
	 * framework recreates the fragment through the empty constructor.
	 */
	@SuppressLint("ValidFragment")
	public static class MyFragment extends Fragment {

		public MyFragment() {
		}

		public MyFragment(int position) {
			Bundle arguments = new Bundle();
			arguments.putInt("position", position);
			setArguments(arguments);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView imageView = new ImageView(getActivity());
			// ScaleType.CENTER draws the image centred at its own size, without scaling.
			imageView.setImageResource(resource[getArguments().getInt("position")]);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			return imageView;
		}
	}
}
