/*
 * A CardView subclass whose one addition, setPreLollipopElevation, works out margins on devices
 * below API 21 and writes them into the card's layout params. Each margin is built from a
 * dimension resource and corrected by the card's elevation and corner radius. The method checks
 * its preconditions in a fixed order: API level, a non-null margin set, an attached ViewGroup
 * parent, and compat padding switched off. It then branches on the parent type, RelativeLayout or
 * LinearLayout, and throws for any other parent. Call it only after the card has been added to its
 * parent with layout params, and chain on the returned card.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DimenRes;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.caldetra.mea.util.Utils;

public class MeaCardView extends CardView {

    /**
     * Enum containing the margin positions
     */
    public enum eMarginSets{
        /**
         * The value all has no case of its own in the switches below; it falls to the default
         * branch, which sets all four sides.
         */
        top, bottom, right, left, top_bottom, top_right, top_left, bottom_right, bottom_left, right_left, all
    }

    public MeaCardView(Context context) {
        super(context);
    }

    public MeaCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeaCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calculates and set the margins for the card view. These margins are especially for pre-lollipop devices.
     *
     * @param horizontalMargin is the horizontal margin.
     *                         The margin would be subtracted by the elevation of the card view.
     *
     * @param verticalMargin is the vertical margin
     *                       The margin would be subtracted by the elevation of the card view multiplied by 1.5
     *
     * @param marginSet is the set of margins which needs to be set. e.g. top_bottom, right_left, top_left etc.
     *                  Default will set the left, right, top and bottom margin.
     *
     * @return the MeaCardView with the margins
     * @throws Exception More Exceptions
     */
    public MeaCardView setPreLollipopElevation(@DimenRes int horizontalMargin, @DimenRes int verticalMargin, eMarginSets marginSet) throws Exception {
        // On API 21 and above it throws an Error, not an Exception, so the declared throws clause
        // does not cover this case.
        if(Build.VERSION.SDK_INT >= 21)
            throw new NoSuchMethodError("Method are not available API 21 (Lollipop) and above");
        if (marginSet == null)
            throw new NullPointerException("Margin-Set is null");
        // The parent and its layout params exist only once the card is attached, so calling this
        // from a constructor ends at the null-parent check.
        ViewParent parentView = this.getParent();
        if(parentView == null)
            throw new NullPointerException("View has no Parent");
        if(!(parentView instanceof ViewGroup))
            throw new Exception("ParentView is no instance of a ViewGroup");
        if(this.getUseCompatPadding())
            throw new Exception("compat padding has to be false");

        // Elevation and corner radius are read in pixels and passed through
        // Utils.convertPixelsToDp before they enter the formulas below; the dimension resources
        // are used as getDimension returns them.
        float cardElevation = Utils.convertPixelsToDp(this.getCardElevation());
        float cardCornerRad = Utils.convertPixelsToDp(this.getRadius());

        // The RelativeLayout and LinearLayout branches are identical except for the cast type of
        // the layout params. A change to one formula has to be made in both branches and in every
        // case that sets that side.
        if (parentView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();

            if (lp == null)
                throw new NullPointerException("relative layout parameters aren't set");

            // Only the sides named by marginSet are written; sides not named keep whatever margin
            // they already had in the layout params.
            switch (marginSet) {
                case top:
                    // Vertical margin = dimension(verticalMargin) - 1.5 * elevation + (1 -
                    // Math.cos(45.0)) * radius, truncated toward zero by the int cast. For
                    // example, with a 16 dimension, elevation 2 and radius 4: 1 - Math.cos(45.0)
                    // is about 0.475, so 16 - 3 + 1.9 = 14.9, which becomes 14. Nothing clamps the
                    // result, so a large elevation can give a negative margin.
                    lp.topMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    break;
                case bottom:
                    lp.bottomMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    break;
                case right:
                    // Horizontal margin follows the vertical formula but subtracts the elevation
                    // once, without the 1.5 factor. With the same numbers: 16 - 2 + 1.9 = 15.9,
                    // which becomes 15.
                    lp.rightMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
                case left:
                    lp.leftMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
                case top_bottom:
                    lp.topMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    lp.bottomMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    break;
                case top_right:
                    lp.topMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    lp.rightMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
                case top_left:
                    lp.topMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    lp.leftMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
                case bottom_left:
                    lp.bottomMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    lp.leftMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
                case bottom_right:
                    lp.bottomMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    lp.rightMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
                case right_left:
                    lp.rightMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    lp.leftMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
                default:
                    // Default covers all and fills every side: top and bottom use the vertical
                    // formula, left and right the horizontal one.
                    lp.topMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    lp.bottomMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    lp.leftMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    lp.rightMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
            }
            // Changing the fields of lp does not request a new layout by itself; passing lp back
            // through setLayoutParams makes the parent measure and place the card with the new
            // margins.
            this.setLayoutParams(lp);
            this.invalidate();
        } else if (parentView instanceof LinearLayout) {
            // Same case-by-case margin logic as the RelativeLayout branch, applied to
            // LinearLayout.LayoutParams.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();

            if (lp == null)
                throw new NullPointerException("relative layout parameters aren't set");

            switch (marginSet) {
                case top:
                    lp.topMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    break;
                case bottom:
                    lp.bottomMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    break;
                case right:
                    lp.rightMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
                case left:
                    lp.leftMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
                case top_bottom:
                    lp.topMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    lp.bottomMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    break;
                case top_right:
                    lp.topMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    lp.rightMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
                case top_left:
                    lp.topMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    lp.leftMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
                case bottom_left:
                    lp.bottomMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    lp.leftMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
                case bottom_right:
                    lp.bottomMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    lp.rightMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
                case right_left:
                    lp.rightMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    lp.leftMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
                default:
                    lp.topMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    lp.bottomMargin = (int) ((this.getResources().getDimension(verticalMargin) - (cardElevation * 1.5) + ((1 - Math.cos(45.0)) * cardCornerRad)));
                    lp.leftMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    lp.rightMargin = (int) (this.getResources().getDimension(horizontalMargin) - cardElevation + ((1 - Math.cos(45.0)) * cardCornerRad));
                    break;
            }
            // Written back for the same reason as in the RelativeLayout branch, so the new margins
            // take effect.
            this.setLayoutParams(lp);
            this.invalidate();

        } else
            throw new Exception("parent view group not supported yet, feel free to edit");


        // Reached only when one of the two supported parent types was handled.
        return this;
    }
}
