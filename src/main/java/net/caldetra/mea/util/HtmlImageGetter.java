package net.caldetra.mea.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Html.ImageGetter for &lt;img&gt; tags in html texts: loads the image with Glide and, once it is there,
 * scales it to the width of the TextView (keeping its ratio) and lets the TextView lay out its text again.
 */
public class HtmlImageGetter implements Html.ImageGetter {

    private static final String TAG = "HtmlImageGetter";

    private TextView mTextView;

    public HtmlImageGetter(TextView textView) {
        mTextView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();

        Glide.with(mTextView.getContext()).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int width = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
                if (width <= 0 || width > resource.getWidth()) {
                    width = resource.getWidth();
                }
                int height = Math.round(resource.getHeight() * ((float) width / resource.getWidth()));

                BitmapDrawable drawable = new BitmapDrawable(mTextView.getResources(), resource);
                drawable.setBounds(0, 0, width, height);
                urlDrawable.mDrawable = drawable;
                urlDrawable.setBounds(0, 0, width, height);

                // the text has to be set again for the new image size
                mTextView.setText(mTextView.getText());
            }
        });

        return urlDrawable;
    }

    /**
     * Placeholder drawable the html text keeps, which draws the image as soon as it is loaded.
     */
    private static class UrlDrawable extends BitmapDrawable {
        private Drawable mDrawable;

        @Override
        public void draw(Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }
}
