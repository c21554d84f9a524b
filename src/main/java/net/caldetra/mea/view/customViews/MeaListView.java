/*
 * Adds nothing to ListView: each constructor passes its arguments straight to the matching
 * ListView one.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of the app's list screens.
 */
public class MeaListView extends ListView {

    public MeaListView(Context context) {
        super(context);
    }

    public MeaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeaListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
