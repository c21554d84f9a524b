/*
 * Renders the list of libraries behind a header row. getCount adds one row; position 0 shows a
 * title with no arrow, author or click, and each later position shows mLibrariesList entry
 * position - 1 and opens a LibraryDetailsFragment through ViewController. Rows are recycled with a
 * ViewHolder kept as the view's tag. Library holds the five strings shown in a row and handed to
 * the details screen.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.view.fragments.LibraryDetailsFragment;

public class LibrariesAdapter extends MeaBaseAdapter{

    private static final String TAG = "LibrariesAdapter";

    private List<Library> mLibrariesList;
    private LayoutInflater mInflater;
    private int mLayoutResourceId;
    private MeaColor mColors = MeaColor.getInstance();
    protected ViewController mViewController = ViewController.getInstance();

    public LibrariesAdapter(Activity activity, int layResId, List<Library> librariesList){
        mLibrariesList = librariesList;
        mLayoutResourceId = layResId;
        mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // first row is the header
        return mLibrariesList != null ? mLibrariesList.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly by position; a null list or a position at or past the end
        // gives null.
        return mLibrariesList != null && mLibrariesList.size() > position ? mLibrariesList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;


        // Inflate once and cache the child lookups in the ViewHolder; recycled views reuse them
        // through the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResourceId, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.author = (TextView) convertView.findViewById(R.id.author);
            viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrowIcon);
            viewHolder.listEntry = (RelativeLayout) convertView.findViewById(R.id.listEntryLinLayout);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled view may come from a library row, so the header resets every property the
        // other branch sets: lines, visibility, listener and background.
        if(position == 0){
            viewHolder.name.setText(L.get("Features//Imprint//Label//lbl_libraries"));
            viewHolder.name.setTextColor(mColors.getFontColor());
            viewHolder.name.setMaxLines(2);
            viewHolder.name.setSingleLine(false);
            viewHolder.arrowIcon.setVisibility(View.GONE);
            viewHolder.author.setVisibility(View.GONE);
            // Clears any listener a recycled library row left behind, so the header does nothing
            // on tap.
            viewHolder.listEntry.setOnClickListener(null);
            viewHolder.listEntry.setBackgroundColor(mColors.getBackgroundColor());
        }
        else{
            // The header shifts indexes by one: position 3 shows mLibrariesList.get(2).
            final Library library = mLibrariesList.get(position-1);

            // Shows again the views a recycled header row had hidden.
            viewHolder.arrowIcon.setVisibility(View.VISIBLE);
            viewHolder.author.setVisibility(View.VISIBLE);

            viewHolder.name.setText(library.getName());
            viewHolder.name.setTextColor(mColors.getFontColor());
            viewHolder.name.setMaxLines(1);
            viewHolder.name.setSingleLine(true);

            viewHolder.author.setText(library.getAuthor());
            viewHolder.author.setTextColor(mColors.getLighterFontColor());
            viewHolder.arrowIcon.setColorFilter(mColors.getCorporateLinkColor());

            viewHolder.listEntry.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // The listener captures this row's Library at bind time and passes all five
                    // fields to the details screen.
                    mViewController.changeFragment(new LibraryDetailsFragment(library.getName(),library.getAuthor(),library.getDescription(),library.getLicense(), library.getLink()), true, true);

                }
            });

            viewHolder.listEntry.setBackgroundColor(mColors.getLighterBackgroundColor());

        }

        return convertView;
    }

    /**
     * Caches the child views of one row so that getView skips findViewById on recycled rows.
     */
    static class ViewHolder{
        RelativeLayout listEntry;
        TextView name;
        TextView author;
        ImageView arrowIcon;
    }



    /**
     * The fields are package-private, so code in this package can still change them after
     * construction.
     */
    public static class Library {
        String mName;
        String mAuthor;
        String mDescription;
        String mLicense;
        String mLink;

        public Library (String name, String author, String description, String license, String link){
            mName = name;
            mAuthor = author;
            mDescription = description;
            mLicense = license;
            mLink = link;
        }

        public String getName() {
            return mName;
        }

        public String getAuthor() {
            return mAuthor;
        }

        public String getDescription() {
            return mDescription;
        }

        public String getLicense() {
            return mLicense;
        }

        public String getLink() {
            return mLink;
        }
    }
}
