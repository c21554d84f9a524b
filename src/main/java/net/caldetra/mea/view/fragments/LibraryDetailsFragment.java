/*
 * Shows one library's name, author, description, license and link in a detail screen. The five
 * strings come either from the five-argument constructor or, after a rebuild through the
 * no-argument constructor, from the bundle that onSaveInstanceState filled and onCreate reads back
 * under the same five keys. onCreateView inflates the layout and stores it in mLayout, and
 * onStart, which needs that layout, sets the title, writes each text with its colour and makes the
 * link view open the link through mViewController.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;

/**
 * Details of an open source library: author, description, license and a link to the project.
 */
public class LibraryDetailsFragment extends MeaFragment {
    private static final String TAG = "LibraryDetailsFragment";
    /**
     * Static, so one value is shared by every instance of this fragment; getName and setName read
     * and write it rather than a per-instance field.
     */
    private static String mName;

    private String mLibraryName;
    private String mAuthor;
    private String mDescription;
    private String mLicense;
    private String mLink;

    /* Main Layout */
    private View mLayout;

    public LibraryDetailsFragment(String name, String author, String description, String license, String link) {
        mLibraryName = name;
        mAuthor = author;
        mDescription = description;
        mLicense = license;
        mLink = link;
    }

    /**
     * Used when the system recreates the fragment; every field stays null until onCreate copies it
     * from the saved bundle.
     */
    public LibraryDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on a first creation, where the constructor already set the fields; the keys must
        // match those written in onSaveInstanceState or the restored values come back null.
        if (savedInstanceState != null) {
            mLibraryName = savedInstanceState.getString("name");
            mAuthor = savedInstanceState.getString("author");
            mDescription = savedInstanceState.getString("description");
            mLicense = savedInstanceState.getString("license");
            mLink = savedInstanceState.getString("link");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("name", mLibraryName);
        outState.putString("author", mAuthor);
        outState.putString("description", mDescription);
        outState.putString("license", mLicense);
        outState.putString("link", mLink);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflated without attaching to the container; the view is kept in mLayout because setText
        // looks up every text view there.
        mLayout = inflater.inflate(R.layout.library_details, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        setTitle(mLibraryName);
        enableBackButton();

        setText(R.id.libraryName, mLibraryName, mColors.getFontColor());
        setText(R.id.libraryAuthor, mAuthor, mColors.getLighterFontColor());
        setText(R.id.libraryDescription, mDescription, mColors.getFontColor());
        setText(R.id.libraryLicense, mLicense, mColors.getFontColor());

        // setText returns the view it filled, so the click listener can be attached to the link
        // view without a second lookup.
        TextView linkTv = setText(R.id.libraryLink, mLink, mColors.getCorporateLinkColor());
        linkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw link string is handed to the view controller with the same three flags
                // on every tap.
                mViewController.changeFragment(mLink, false, false, true);
            }
        });

        super.onStart();
    }

    /**
     * Works only after onCreateView has set mLayout; an id missing from the layout would give a
     * null view and throw on setText.
     */
    private TextView setText(int viewId, String text, int color) {
        TextView textView = (TextView) mLayout.findViewById(viewId);
        textView.setText(text);
        textView.setTextColor(color);
        return textView;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        LibraryDetailsFragment.mName = name;
    }
}
