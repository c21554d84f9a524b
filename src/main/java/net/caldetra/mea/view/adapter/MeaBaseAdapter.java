package net.caldetra.mea.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Common superclass of the list adapters of the app. The list sets the background color of its rows here;
 * the subclasses build their rows themselves and pass the finished row to getView of this class, which
 * applies that color.
 */
public abstract class MeaBaseAdapter extends BaseAdapter {

    private int mBackgroundColor;
    private boolean mBackgroundColorSet = false;

    /**
     * @param color background color of the rows
     */
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        mBackgroundColorSet = true;
    }

    /**
     * @param position    position of the row
     * @param convertView the row built by the subclass
     * @param parent      the list
     * @return the row with the background color of the list
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mBackgroundColorSet) {
            convertView.setBackgroundColor(mBackgroundColor);
        }
        return convertView;
    }
}
