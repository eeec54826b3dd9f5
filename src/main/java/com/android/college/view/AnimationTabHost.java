/*
 * Fragment tab host that, when animation is enabled, plays a slide-out animation on the outgoing
 * tab's view and a slide-in animation on the incoming one. The direction comes from comparing the
 * new index with the current one. The orientation chooses between the horizontal (left/right) and
 * vertical (up/down) sets. Callers enable animation and supply the set for their orientation
 * before switching tabs; an animation never set stays null and is skipped. It also counts tabs as
 * they are added.
 */
package com.android.college.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TabHost;

public class AnimationTabHost extends FragmentTabHost {

  /**
   * Incremented on each addTab and not decremented here, so it counts additions.
   */
  private int mTabCount;
  private boolean isOpenAnimation = false;// 是否开启 切换动画

  /**
   * Compared only against ORITATION_HORIZONTAL; any other value, including the default 0, selects
   * the vertical animations.
   */
  private int mOritation;

  public static final int ORITATION_VERTICAL = 0;
  public static final int ORITATION_HORIZONTAL = 1;

  public AnimationTabHost(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOpenAnimation(boolean isOpenAnimation) {
    this.isOpenAnimation = isOpenAnimation;
  }

  public void setAnimationOritation(int oritation) {
    this.mOritation = oritation;
  }

  private Animation slideUpIn;
  private Animation slideUpOut;
  private Animation slideDownIn;
  private Animation slideDownOut;

  public void setTabVerticalAnimation(Animation slideUpIn, Animation slideUpOut,
                                      Animation slideDownIn, Animation slideDownOut) {
    this.slideUpIn = slideUpIn;
    this.slideUpOut = slideUpOut;
    this.slideDownIn = slideDownIn;
    this.slideDownOut = slideDownOut;
  }

  private Animation slideLeftIn;
  private Animation slideLeftOut;
  private Animation slideRightIn;
  private Animation slideRightOut;

  public void setTabHorizontalAnimation(Animation slideLeftIn,
                                        Animation slideLeftOut, Animation slideRightIn,
                                        Animation slideRightOut) {
    this.slideLeftIn = slideLeftIn;
    this.slideLeftOut = slideLeftOut;
    this.slideRightIn = slideRightIn;
    this.slideRightOut = slideRightOut;
  }

  public int getTabCount() {
    return mTabCount;
  }

  @Override
  public void addTab(TabHost.TabSpec tabSpec) {
    mTabCount++;
    super.addTab(tabSpec);
  }

  @Override
  public void setCurrentTab(int index) {
    // Read before super.setCurrentTab changes them, so both the out and in choices compare against
    // the old tab.
    int currentTab = getCurrentTab();
    View preView = getCurrentView();
    if (preView != null && isOpenAnimation) {
      Animation out = null;
      // A higher index uses left/down, a lower one uses right/up, and the same index plays
      // nothing; e.g. moving from tab 1 to 3 horizontally plays slideLeftOut, then slideLeftIn.
      if (index > currentTab ) {
        if (this.mOritation == ORITATION_HORIZONTAL) {
          out = slideLeftOut;
        } else {
          out = slideDownOut;
        }
      } else if (index < currentTab  ) {
        if (this.mOritation == ORITATION_HORIZONTAL) {
          out = slideRightOut;
        } else {
          out = slideUpOut;
        }
      }
      if (null != out) {
        getCurrentView().startAnimation(out);
      }
    }

    // After this call getCurrentView returns the new tab's view, which is the one that receives
    // the in animation.
    super.setCurrentTab(index);
    // A null preView means no tab was showing yet, as on the first selection, so nothing is
    // animated.
    if (isOpenAnimation && preView != null) {
      Animation in = null;
      if (index > currentTab ) {
        if (this.mOritation == ORITATION_HORIZONTAL) {
          in = slideLeftIn;
        } else {
          in = slideDownIn;
        }
      } else if (index < currentTab) {
        if (this.mOritation == ORITATION_HORIZONTAL) {
          in = slideRightIn;
        } else {
          in = slideUpIn;
        }
      }
      if (null != in) {
        getCurrentView().startAnimation(in);
      }
    }
  }
}
