/*
 * EditText that reports key activity to a list of KeyEventListener objects. It passes on the key
 * code of each event seen before the input method, and KeyEvent.FLAG_EDITOR_ACTION when the
 * keyboard's Done action fires. Each constructor registers the view as its own editor-action
 * listener so that Done is caught. setCursorDrawableColor recolors the text cursor by reading and
 * writing private framework fields through reflection.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.interfaces.KeyEventListener;
import net.caldetra.mea.util.Log;

public class MeaBaseEditText extends EditText implements TextView.OnEditorActionListener {
    private static final String TAG = "MeaBaseEditText";
	/**
	 * Listeners are kept in registration order. Adding ignores null and duplicates; removing
	 * ignores null and unknown listeners.
	 */
	private List<KeyEventListener> mKeyEventListener = new ArrayList<KeyEventListener>();
	
	public MeaBaseEditText(Context context) {
		super(context);
        setOnEditorActionListener();
	}
	
	public MeaBaseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
        setOnEditorActionListener();
	}
	
	public MeaBaseEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setOnEditorActionListener();
	}

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key code is passed on, without the action, so a press whose down and up events
        // both arrive here reaches listeners twice. The event still goes to the base class.
        notifyListener(event.getKeyCode());
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onEditorAction(TextView view, int action, KeyEvent key) {
        // Masking with 0xFF keeps the action bits and drops IME flags, so Done is recognized even
        // when flags are set. Returning false lets the default editor-action handling run as well.
        if((action & 0xFF) == EditorInfo.IME_ACTION_DONE) {
            notifyListener(KeyEvent.FLAG_EDITOR_ACTION);
        }
        return false;
    }

    public void addKeyEventListener(KeyEventListener listener) {
		if(listener != null && !mKeyEventListener.contains(listener)) mKeyEventListener.add(listener);
	}
	
	public void removeKeyEventListener(KeyEventListener listener) {
		if(listener != null && mKeyEventListener.contains(listener)) mKeyEventListener.remove(listener);	
	}
	
	private void notifyListener(int pKeyCode) {
		for(int IndexForListener = 0; IndexForListener < mKeyEventListener.size(); IndexForListener++) {
			KeyEventListener currentListener = mKeyEventListener.get(IndexForListener);
			if(currentListener != null) currentListener.onKeyEvent(pKeyCode);
		}
	}

    public void setCursorDrawableColor(int color) {
        Drawable[] drawables;
        try {
            // Two copies of the cursor drawable are loaded, using the theme on Lollipop and later,
            // and tinted with SRC_IN, which keeps the cursor's shape and replaces its color.
            drawables = new Drawable[2];

            // 1) Get the current cursor drawable and tint it
            Field fCursorDrawableRes =
                    TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawables[0] = getContext().getResources().getDrawable(mCursorDrawableRes, getContext().getTheme());
                drawables[1] = getContext().getResources().getDrawable(mCursorDrawableRes, getContext().getTheme());
            } else {
                drawables[0] = getContext().getResources().getDrawable(mCursorDrawableRes);
                drawables[1] = getContext().getResources().getDrawable(mCursorDrawableRes);
            }
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } catch (Exception exception) {
            // If reading or loading the cursor resource fails, a warning is logged and the cursor
            // stays unchanged.
            Log.w(TAG, "Can not change cursor color, see log-trace for details.");
            return;
        }

        // 2) Set the changed drawables to use
        try {
            // Get the editor
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(this);
            // Set the drawables
            Field fCursorDrawable = editor.getClass().getDeclaredField(
                    "mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            // The two tinted drawables replace the editor's cursor drawables. Failures in this
            // step are ignored and leave the cursor unchanged.
            fCursorDrawable.set(editor, drawables);
        } catch (NoSuchFieldException nsfException) {
        } catch (Exception exception) {

        }
    }

    private void setOnEditorActionListener() {
        this.setOnEditorActionListener(this);
    }
}
