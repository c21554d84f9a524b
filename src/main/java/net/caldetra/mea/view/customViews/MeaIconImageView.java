/*
 * An ImageView that tints its background and its image with a SRC_ATOP color filter. The tint is
 * the corporate link color by default, or the contrast color when the styled boolean asks for it.
 * Each background or image setter reapplies the filter once super has installed the new drawable,
 * since a freshly set drawable carries no filter. Each constructor settles the color first and
 * then applies it to any drawables set during inflation.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.MeaColor;

public class MeaIconImageView extends ImageView {
    private final static String TAG = "MeaIconImageView";

    /**
     * Setters overridden here can run inside the super constructor, before this initializer and
     * checkAttr have run. For that reason every constructor ends with init, which reapplies the
     * final color.
     */
    private int colorFilter = MeaColor.getInstance().getCorporateLinkColor();
    public MeaIconImageView(Context context) {
        super(context);
        colorFilter = MeaColor.getInstance().getCorporateLinkColor();
        init(context);
    }

    public MeaIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorFilter = MeaColor.getInstance().getCorporateLinkColor();
        // checkAttr must run before init so that init tints with the color picked from the
        // attribute.
        checkAttr(context, attrs, 0);
        init(context);
    }

    public MeaIconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        colorFilter = MeaColor.getInstance().getCorporateLinkColor();
        checkAttr(context, attrs, defStyleAttr);
        init(context);
    }

    public MeaIconImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        colorFilter = MeaColor.getInstance().getCorporateLinkColor();
        checkAttr(context, attrs, defStyleAttr);
        init(context);
    }

    private void checkAttr(Context context, AttributeSet attrs, int defStyle) {
        // Index 0 of the MeaColorFilter styleable: true selects the contrast color; false or
        // missing keeps the link color.
        TypedArray cf = context.obtainStyledAttributes(attrs,
                R.styleable.MeaColorFilter, defStyle, 0);

        // contrast color attribute
        if (cf.getBoolean(0, false))
        {
            colorFilter = MeaColor.getInstance().getCorporateContrastColor();
        } else {
            colorFilter = MeaColor.getInstance().getCorporateLinkColor();
        }

        cf.recycle();
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // A null resource id clears the background, so the filter is applied only when a drawable
        // remains.
        if(this.getBackground() != null)
            this.getBackground().setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        if(this.getBackground() != null)
            this.getBackground().setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if(this.getDrawable() != null)
            this.getDrawable().setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
    }

    private void init(Context context) {
        // Tints whatever background and image the super constructor set from XML, now that
        // colorFilter holds its final value.
        if(this.getBackground() != null)
            this.getBackground().setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
        if(this.getDrawable() != null)
            this.getDrawable().setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if(this.getDrawable() != null)
            this.getDrawable().setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if(this.getDrawable() != null)
            this.getDrawable().setColorFilter(MeaColor.getInstance().getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setImageIcon(Icon icon) {
        super.setImageIcon(icon);
        if(this.getDrawable() != null)
            this.getDrawable().setColorFilter(MeaColor.getInstance().getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
    }
}
