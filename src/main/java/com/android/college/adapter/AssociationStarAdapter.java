package com.android.college.adapter;

import android.content.Context;

import com.android.college.R;

/**
 * ListView adapter for association stars: the rows of ActivityHotListAdapter as cards with a large
 * logo, title and brief; taps go to OnItemActivityListner.
 */
public class AssociationStarAdapter extends ActivityHotListAdapter {

    public AssociationStarAdapter(Context context) {
        super(context, R.layout.item_association_star);
    }
}
