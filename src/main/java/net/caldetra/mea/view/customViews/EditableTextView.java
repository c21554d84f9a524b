/*
 * Input row that shows a title above a single-line edit field, colored from the shared MeaColor
 * palette. inflateLayout runs first in every constructor, because readAttributes and all setters
 * act on the views it finds. XML attributes set the title, hint and hint color, and whether the
 * field is treated as email or auto-capitalized input. These flags also steer setContent, which
 * can uppercase the first character before showing the text.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.KeyEventListener;
import net.caldetra.mea.util.MeaColor;

public class EditableTextView extends RelativeLayout {
	private MeaRegularTextView mTitleText;
	private MeaRegularEditText mContentEdit;
	private boolean mContainsEmail = false;
    private boolean mAutoCapEnabled = false;
    private MeaColor mColors = MeaColor.getInstance();
	
	public EditableTextView(Context context) {
		super(context);
		inflateLayout(context);		
	}
	
	public EditableTextView(Context context, AttributeSet attr) {
		super(context, attr);
		inflateLayout(context);
		readAttributes(context, attr);
	}
	
	public EditableTextView(Context context, AttributeSet attr, int defaultStyle) {
		super(context, attr, defaultStyle);
		inflateLayout(context);
		readAttributes(context, attr);
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
		// Reads styleable indexes 0 (title), 2 (auto-capitalize), 3 (email), 4 (hint) and 5 (hint
		// color, defaulting to the palette's placeholder color); index 1 is not read. The email
		// flag wins over auto-capitalize, and with both off the layout's own input type stays.
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.EditableTextView);
		CharSequence title = arr.getString(0);
        mAutoCapEnabled = arr.getBoolean(2,false);
        mContainsEmail = arr.getBoolean(3,false);
		String hint = arr.getString(4);
        int color = arr.getColor(5,mColors.getInputPlaceholderColor());
		setHint(hint);
		setHintTextColor(color);
        if(!mContainsEmail) {
            if(mAutoCapEnabled) {
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            }
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
		if(title != null) setTitle(title);
		arr.recycle();
	}
	
	public void setInputType(int type) {
		mContentEdit.setInputType(type);
	}
	
	private void inflateLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.editable_text_view, this);
		mTitleText = (MeaRegularTextView)layout.findViewById(R.id.title);
		mTitleText.setTextColor(mColors.getCorporateLinkColor());
		mContentEdit = (MeaRegularEditText)layout.findViewById(R.id.contentEdit);
        // Single line with a Done action; text too long for the width ends in an ellipsis.
        mContentEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mContentEdit.setTextColor(mColors.getFontColor());
        mContentEdit.setSingleLine(true);
        mContentEdit.setEllipsize(TextUtils.TruncateAt.END);
	}
	
	public void setContent(String content) {
        // Text is changed only when it is non-empty, the field is not flagged as email, and
        // auto-capitalize is on. lastIndexOf of the whole string in itself is 0, so for "hello"
        // the result is "" + 'H' + "ello", giving "Hello".
        if(!(content == null) && !content.isEmpty() && !mContainsEmail) {
            if(mAutoCapEnabled) {
                char newChar = content.charAt(0);
                int rIndex = content.lastIndexOf(content);
                newChar = Character.toUpperCase(newChar);
                String c = content;
                c.replace(content.charAt(0), newChar);
                content = c.substring(0, 0) + newChar + c.substring(rIndex + 1);
            }
        }
		mContentEdit.setText(content);
	}
	
	public String getContent() {
		return mContentEdit.getText().toString();
	}

    public void removeErrorMarker() {
        mContentEdit.setTextColor(mColors.getFontColor());
    }

	public void showErrorMarker() {
		// Opaque red text marks an error; removeErrorMarker restores the palette's font color.
		mContentEdit.setTextColor(0xFFFF0000);
	}
	
	public void setTitle(CharSequence title) {
		mTitleText.setText(title);
	}

	/**
	 * Only changes how setContent treats later text; the input type chosen in readAttributes stays
	 * as it is. setAutoCapitalize works the same way.
	 */
	public void setContainsEmail(boolean enabled) {
		mContainsEmail = enabled;
	}
	
    public void setAutoCapitalize(boolean enabled) { mAutoCapEnabled= enabled; }
	public void setHint(String hint) {
		mContentEdit.setHint(hint);
	}
	
	public void setHintTextColor(int color) {
		mContentEdit.setHintTextColor(color);
	}

	public void addTextChangeListener(TextWatcher textChangedListener) {
		mContentEdit.addTextChangedListener(textChangedListener);
	}

	public void removeTextChangeListener(TextWatcher textChangedListener) {
		mContentEdit.removeTextChangedListener(textChangedListener);
	}

	public void addKeyEventListener(KeyEventListener listener) { mContentEdit.addKeyEventListener(listener); }

	public void removeKeyEventListener(KeyEventListener listener) { mContentEdit.removeKeyEventListener(listener); }
}
