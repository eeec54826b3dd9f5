/*
 * Callback that fills the given swipe menu with its items.
 */
package com.android.college.swipmenu;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
