package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that always measures the full height of all its rows: the grids of the convention overview
 * (tablets) sit one below the other in a ScrollView, which does the scrolling.
 */
public class MeaGridView extends GridView {

    public MeaGridView(Context context) {
        super(context);
    }

    public MeaGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeaGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
