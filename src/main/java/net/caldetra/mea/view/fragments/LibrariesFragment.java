/*
 * Shows a fixed list of the third-party libraries the app uses, each with author, description,
 * license and project address. onCreateView inflates the layout, sets its background color from
 * mColors and hands the static LIBRARIES list with the row layout to a LibrariesAdapter on the
 * ListView. The screen name lives in a static field, so setName on any instance changes what
 * getName returns for every instance.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.adapter.LibrariesAdapter;
import net.caldetra.mea.view.adapter.LibrariesAdapter.Library;

/**
 * Tab of the imprint: the open source libraries the app uses.
 */
public class LibrariesFragment extends MeaFragment {
    private static final String TAG = "LibrariesFragment";
    /**
     * Static, so it is shared by every instance and outlives each one; it is null until setName is
     * called.
     */
    private static String mName;

    /**
     * Shared license text; some entries append a second license after it.
     */
    private static final String APACHE_2 = "Apache License, Version 2.0";

    /**
     * Built once for the class and shared by every fragment instance; Arrays.asList gives a
     * fixed-size list, so adding or removing entries throws UnsupportedOperationException.
     */
    private static final List<Library> LIBRARIES = Arrays.asList(
            new Library("Android Support Libraries", "The Android Open Source Project",
                    "Backward-compatible versions of Android framework APIs: appcompat, design, RecyclerView, CardView, multidex.",
                    APACHE_2, "https://developer.android.com/topic/libraries/support-library"),
            new Library("Glide", "Bump Technologies",
                    "Image loading and caching library for Android.",
                    "BSD, part MIT and Apache License, Version 2.0", "https://github.com/bumptech/glide"),
            new Library("Jackson", "FasterXML",
                    "JSON parser and data binding for Java.",
                    APACHE_2, "https://github.com/FasterXML/jackson"),
            new Library("greenDAO", "greenrobot",
                    "Object relational mapping for SQLite on Android.",
                    APACHE_2, "https://github.com/greenrobot/greenDAO"),
            new Library("Android Beacon Library", "AltBeacon",
                    "Detects beacons and ranges their distance.",
                    APACHE_2, "https://github.com/AltBeacon/android-beacon-library"),
            new Library("Barcode Scanner (ZBar)", "dm77",
                    "Barcode scanner views for Android based on ZBar.",
                    APACHE_2 + "; ZBar: GNU LGPL 2.1", "https://github.com/dm77/barcodescanner"),
            new Library("SmartTabLayout", "ogaclejapan",
                    "Customizable tab strip for a ViewPager.",
                    APACHE_2, "https://github.com/ogaclejapan/SmartTabLayout"),
            new Library("uCrop", "Yalantis",
                    "Image cropping library for Android.",
                    APACHE_2, "https://github.com/Yalantis/uCrop"),
            new Library("RichEditor for Android", "Wasabeef",
                    "Rich text editor view for Android.",
                    APACHE_2, "https://github.com/wasabeef/richeditor-android"),
            new Library("Swipecards", "Dionysis Lorentzos",
                    "Tinder-like swipeable card stack.",
                    APACHE_2, "https://github.com/Diolor/Swipecards"),
            new Library("ExpandableTextView", "Blogc.at",
                    "TextView that expands and collapses its text.",
                    APACHE_2, "https://github.com/Blogcat/Android-ExpandableTextView"),
            new Library("Apache HttpCore", "The Apache Software Foundation",
                    "Low level HTTP transport components.",
                    APACHE_2, "https://hc.apache.org/httpcomponents-core-4.4.x/"),
            new Library("ZXing", "ZXing authors",
                    "Barcode image processing library, used for QR codes.",
                    APACHE_2, "https://github.com/zxing/zxing"));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View layout = inflater.inflate(R.layout.libraries_fragment, container, false);
        // The background color comes from mColors in code, not from the layout.
        layout.setBackgroundColor(mColors.getBackgroundColor());

        ListView librariesList = (ListView) layout.findViewById(R.id.librariesListView);
        // The adapter gets the row layout and the shared list; no row click handling is set up
        // here.
        librariesList.setAdapter(new LibrariesAdapter(mActivity, R.layout.item_library, LIBRARIES));

        return layout;
    }

    @Override
    public String getName() {
        // The value set by the most recent setName on any instance.
        return mName;
    }

    @Override
    public void setName(String name) {
        // Written through the class, so every LibrariesFragment sees the new name.
        LibrariesFragment.mName = name;
    }
}
