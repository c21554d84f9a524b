/*
 * A plain View filled with the MeaColor separator color, set in each of the four constructors; it
 * draws no content of its own.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.caldetra.mea.util.MeaColor;

public class MeaDivider extends View{
    public MeaDivider(Context context) {
        super(context);
        init(context);
    }

    public MeaDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MeaDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument View constructor exists only from API 21, so this overload is used only on
     * those devices.
     */
    public MeaDivider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        this.setBackgroundColor(MeaColor.getInstance().getSeparatorColor());
    }

    @Override
    protected void onFinishInflate() {
        // Only calls super; nothing is added after inflation.
        super.onFinishInflate();


    }
}
