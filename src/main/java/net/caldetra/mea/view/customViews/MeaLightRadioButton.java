package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton that uses the Roboto Light font from the assets, given by the <b>fontsPath</b> variable.
 */
public class MeaLightRadioButton extends RadioButton {

    /**
     * Path relative to the assets folder. Because sFont is static, only the path seen by the first
     * instance that loads it is used.
     */
    private String fontsPath = "fonts/Roboto-Light.ttf";

    /**
     * The MeaLightRadioButton constructor with only a context
     *
     * @param context The current Context.
     */
    public MeaLightRadioButton(Context context) {
        super(context);
        init(context);
    }

    /**
     * The MeaLightRadioButton constructor with a context & AttributeSet
     *
     * @param context  The current Context.
     * @param attrSet  The attrSet
     */
    public MeaLightRadioButton(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        init(context);
    }

    /**
     * The MeaLightRadioButton constructor with a context, AttributeSet & defStyleAttr
     *
     * @param context       The current Context.
     * @param attrSet       The attrSet
     * @param defStyleAttr  The style attribute
     */
    public MeaLightRadioButton(Context context, AttributeSet attrSet, int defStyleAttr) {
        super(context, attrSet, defStyleAttr);
        init(context);
    }

    /** Typeface will be loaded once */
    private static Typeface sFont = null;

    /**
     * Loads the font once into the static sFont, which all instances share; later instances reuse
     * it whatever context they get.
     */
    private void init(Context context) {
        if (sFont == null) {
            sFont = Typeface.createFromAsset(context.getAssets(), fontsPath);
        }
        // The typeface is only applied when one is loaded; otherwise the default stays.
        if (sFont != null) {
            setTypeface(sFont);
        }
    }
}
