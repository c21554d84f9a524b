/*
 * Shows the sponsor images of one category in a GridView and makes each image open its sponsor's
 * link. The constructor calls refreshData, which reloads the sponsors from SponsorQueries, sizes
 * the cells and columns in configGridView, then notifies the grid. getView sizes each newly
 * inflated cell from that configuration, loads the picture with Glide and sets a click listener
 * that either deep-links or changes fragment. A LinkNotifier registered on click sends failed
 * links to handleError, which shows a toast and reports a warning event to Sentry.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.joshdholtz.sentry.Sentry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.SponsorQueries;
import net.caldetra.mea.interfaces.LinkNotifier;
import net.caldetra.mea.model.greenDao.Sponsor;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

public class SponsorImageAdapter extends BaseAdapter {
    /**
     * Caches the image view in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView img;
    }

    private static final String TAG = "SponsorImageAdapter";
    private Context mContext;
    private long mCatId;
    private Activity mActivity;
    /**
     * Cell size computed by configGridView; getView only applies it when it inflates a new cell,
     * so recycled cells keep the size they were created with.
     */
    private AbsListView.LayoutParams mParams;
    private List<Sponsor> mSponsorsList;
    private GridView mParent;
    /**
     * Display type code: "s", "m" and "l" pick a layout and any other value gets two columns; it
     * must not be null, since a switch on a null String throws NullPointerException.
     */
    private String mDisplaySponsor;
    /**
     * Padding values derived from mParams in configGridView; they are applied only to newly
     * inflated cells.
     */
    private int mLeftRightPadding;
    private int mTopBottomPadding;

    public SponsorImageAdapter(Activity activity, long catId, GridView parent, String displaySponsor) {
        mCatId = catId;
        mActivity = activity;
        // Resources are read through the application context, while the activity itself is kept
        // for the layout inflater and the tablet check.
        mContext = mActivity.getApplicationContext();
        mParent = parent;
        mSponsorsList = new ArrayList<>();
        mDisplaySponsor = displaySponsor;
        // Runs last because refreshData reads mParent, mDisplaySponsor and mCatId.
        refreshData();
    }

    /**
     * Clears and refills the same list instance, then reconfigures the grid before notifying, so
     * rebuilt rows use the new sizes.
     */
    public void refreshData() {
        mSponsorsList.clear();
        mSponsorsList.addAll(SponsorQueries.getInstance().getSponsorByCategoryId(Long.valueOf(mCatId)));
        configGridView();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mSponsorsList != null ? mSponsorsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list; with items present, an out-of-range position throws from
        // List.get.
        return mSponsorsList.size() != 0 ? mSponsorsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Set columns span for gridview depending on the sponsor display type
     */
    private void configGridView() {
        // Square cells of one column width are the default; the "m" case below replaces them.
        mParams = new AbsListView.LayoutParams(getColumnWidth(), getColumnWidth());

        switch (mDisplaySponsor) {
            case "s":
                if (Utils.isTablet(mActivity)) {
                    mParent.setNumColumns(3);
                } else {
                    mParent.setNumColumns(2);
                }
                break;
            case "m":
                //set gridview children height to half of column width minus half the margin
                mParent.setNumColumns(1);

                // Worked example: column width 600 px and margin 20 px give half-margin 10, so
                // cells are 600 wide and 600/2 - 10 = 290 high.
                int sizeMargin = mContext.getResources().getDimensionPixelSize(R.dimen.sponsorImageBoxMargin);
                sizeMargin = sizeMargin / 2;
                mParams = new AbsListView.LayoutParams(getColumnWidth(), (getColumnWidth() / 2) - sizeMargin);
                break;
            case "l":
                mParent.setNumColumns(1);
                break;

            default: {
                mParent.setNumColumns(2);
            }

        }
        // Padding is 15% of the height top and bottom and 7.5% of the width at the sides; a
        // 300x300 cell gets 45 and 22 (22.5 truncated by the int cast).
        mTopBottomPadding = (int) (mParams.height * .15);
        mLeftRightPadding = (int) (mParams.width * .075);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Recomputes sizes each time the first row is drawn, so new cells follow the grid's
        // current column width rather than the value read when the adapter was built.
        if (position == 0) {
            configGridView();
        }

        final Sponsor sponsor = mSponsorsList.get(position);

        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_sponsor, parent, false);
            viewHolder = new ViewHolder();

            // Size is fixed when the view is inflated; the else branch reuses the view and its tag
            // without resizing it.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mParams.width, mParams.height);

            viewHolder.img = (ImageView) convertView.findViewById(R.id.sponsorImg);
            viewHolder.img.setBackgroundResource(R.drawable.sponsor_rounded_corner);
            viewHolder.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.img.setPadding(mLeftRightPadding, mTopBottomPadding, mLeftRightPadding, mTopBottomPadding);
            viewHolder.img.setAdjustViewBounds(true);
            viewHolder.img.setLayoutParams(lp);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // A picture value equal to the text "null" is replaced by the bundled logo placeholder
        // drawable; the placeholder drawable shows while loading.
        Glide.with(convertView.getContext())
                .load(!sponsor.getPic().equals("null") ? sponsor.getPic() : R.drawable.logoplatzhalter)
                .placeholder(R.drawable.placeholder)
                .dontAnimate()
                .into(viewHolder.img);

        // A link counts only if it is non-null, non-empty and not the text "null"; otherwise the
        // listener is cleared so a recycled view does not keep an earlier sponsor's click.
        if (sponsor.getLink() != null && !sponsor.getLink().isEmpty() && !sponsor.getLink().equals("null")) {

            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The notifier is created and registered at click time, so a failure is
                    // reported with this sponsor's id.
                    LinkNotifier mLinkNotifier = new LinkNotifier() {
                        @Override
                        public void invalidLink(String link, Exception... exceptions) {
                            handleError(link, sponsor.getId(), exceptions);
                        }
                    };
                    ViewController.getInstance().setLinkNotifier(mLinkNotifier);
                    if(sponsor.getLink().contains(mActivity.getResources().getString(R.string.custom_schema))){
                        String[] tmp = sponsor.getLink().split("://");
                        ViewController.getInstance().deepLinkNavigation(tmp[1]);
                    } else {
                        ViewController.getInstance().changeFragment(sponsor.getLink(), false, false, true);
                    }
                }
            });
        } else {
            viewHolder.img.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * GridView.getColumnWidth exists from API 16 (Jelly Bean); on older versions the width is read
     * through reflection.
     */
    private int getColumnWidth() {
        int result;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result = mParent.getColumnWidth();
        } else {
            result = reflectColumnWidthFromParent();
        }
        return result;
    }

    /**
     * First tries the exact field name, then scans the declared fields for any name containing it;
     * returns 0 if both attempts fail.
     */
    private int reflectColumnWidthFromParent() {
        Field field;
        int result = 0;
        try {
            field = GridView.class.getDeclaredField("mColumnWidth");
            field.setAccessible(true);
            result = ((Integer) field.get(mParent));
            field.setAccessible(false);
        } catch (Exception e1) {
            try {
                Log.e(TAG, "could find field - mColumnWidth from gridview class");
                Log.e(TAG, "traverse all fields of gridview class");

                Field[] fields = GridView.class.getDeclaredFields();
                for (Field cur : fields) {
                    if (cur.getName().contains("mColumnWidth")) {
                        cur.setAccessible(true);
                        result = ((Integer) cur.get(mParent));
                        cur.setAccessible(false);
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error while access origin class field via reflection");
            }
        }
        return result;
    }

    /**
     * Shows a generic error toast on the current activity, then sends one warning event whose
     * message holds the sponsor id, convention id, link, and each exception followed by its stack
     * frames, one per line.
     */
    private void handleError(String link, long sponsorId, Exception... exceptions) {
        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("generalui//alert//alerttitle//alert_title_error"), Toast.LENGTH_SHORT).show();
        StringBuilder exceptionsInfo = new StringBuilder();
        StringBuilder metaData = new StringBuilder();
        metaData.append("Sponsor: " + String.valueOf(sponsorId));
        metaData.append("Convention id: " + GlobalPreferences.getInstance().getCurrentConventionString());
        metaData.append("\n" + link + "\n");

        // A varargs call with no exceptions passes an empty array, which adds nothing; the null
        // check covers an explicit null argument.
        if (exceptions != null)
            for (Exception exception : exceptions) {
                exceptionsInfo.append(exception + "\n");
                for (int i = 0; i < exception.getStackTrace().length; i++) {
                    exceptionsInfo.append(exception.getStackTrace()[i] + "\n");
                }

            }

        Sentry.captureEvent(new Sentry.SentryEventBuilder().setMessage("Invalid link: " + metaData + exceptionsInfo).setLevel(Sentry.SentryEventLevel.WARNING));
    }
}
