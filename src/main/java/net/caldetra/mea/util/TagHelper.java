/*
 * Shows the current convention's tags as a row of styled checkboxes, limits how many can be
 * checked, mirrors the count on a RatingBar and writes the checked tags to the database. fillTags
 * builds one CheckBox per tag and stores the Tag object on each view. getSelectedTagsCount, the
 * checkbox listener and saveTags then read selection state straight from those views. saveTags
 * therefore needs a layout that fillTags has filled. Colors come from the shared MeaColor
 * instance, and the convention id comes from GlobalPreferences.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.PersonHasTags;
import net.caldetra.mea.model.greenDao.PersonHasTagsDao;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.greenDao.TagDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.customViews.FlowLayout;

public class TagHelper {
    Activity mActivity;

    // some utils
    GlobalPreferences mGlobalPreferences;
    MeaColor mColors;

    // database
    DaoSession mDaoSession;

    /**
     * Caches the singletons and the DAO session as they are at construction. saveTags uses this
     * cached session, while loadTags reads DatabaseController.mDaoSession again on every call.
     */
    public TagHelper(Activity activity) {
        this.mActivity = activity;

        // some utils
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();

        // database
        mDaoSession = DatabaseController.mDaoSession;
    }

    /**
     * Liest die möglichen Tags der aktuellen Convention aus der Datenbank
     *
     * @return tagsList Liste mit allen möglichen Tags.
     */
    private List<Tag> loadTags() {
        // Returns every tag of the current convention, not only the selected ones; fillTags marks
        // the selected ones itself.
        return DatabaseController.mDaoSession.getTagDao().queryBuilder().where(
                TagDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionLong())
        ).list();
    }

    /**
     * Läde das gewünschte Drawable und passt es an
     *
     * @param id ID des Drawables
     * @return Drawable
     */
    private Drawable loadCheckboxResource(int id) {
        Resources res = mActivity.getResources();
        GradientDrawable drawable = null;
        try {
            // The resource must parse to a GradientDrawable. Any parse or cast failure is caught
            // here and leaves drawable null.
            drawable = (GradientDrawable) Drawable.createFromXml(res, res.getXml(id));
            // Stroke is 1 px on tablets and 2 px otherwise, but fillTags later overrides it with a
            // 1 dp stroke.
            if (Utils.isTablet(mActivity)) {
                drawable.setStroke(1, mColors.getCorporateLinkColor());
            } else {
                drawable.setStroke(2, mColors.getCorporateLinkColor());
            }
        } catch (Exception e) {
        }

        return drawable;
    }

    /**
     * Bestimmt die Textfarbe der Checkboxen basierend auf dem Check-Status.
     *
     * @param checkbox Checkbox.
     */
    private void setCheckboxTextColor(CheckBox checkbox) {
        int color = mColors.getCorporateLinkColor();
        color = mColors.getLighterFontColor();
        // Checked boxes get the normal font color and unchecked ones the lighter color, so call
        // this again after every state change.
        if (checkbox.isChecked()) {
            color = mColors.getFontColor();
        }
        checkbox.setTextColor(color);
    }

    /**
     * Füllt das Tags-FlowLayout
     *
     * @param tagsLayout    Tags-Layout
     * @param tagsIndicator Komponente zum Anzeigen des Check-Status
     * @param tagList       Liste der bereits ausgewählten Tags.
     */
    public void fillTags(final FlowLayout tagsLayout, final RatingBar tagsIndicator, List<Tag> tagList) {
        // Clearing first lets fillTags be called repeatedly without duplicating checkboxes.
        tagsLayout.removeAllViews();

        List<Tag> sAllTagsList = loadTags();
        // Sorting ascending by id keeps the checkbox order the same on every call, and saveTags
        // returns ids in this order.
        Collections.sort(sAllTagsList, new Comparator<Tag>() {
            @Override
            public int compare(Tag t1, Tag t2) {
                return t1.getId() == t2.getId() ? 0 : t1.getId() < t2.getId() ? -1 : 1;
            }
        });

        for (final Tag tag : sAllTagsList) {
            final CheckBox c = new CheckBox(mActivity);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            c.setLayoutParams(lp);
            c.setTextColor(mColors.getFontColor());
            c.setButtonDrawable(android.R.color.transparent);
            Typeface raleway = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Roboto-Regular.ttf");
            c.setTypeface(raleway);

            // The Tag stored on the view is what saveTags reads back to get the id to persist.
            c.setTag(tag);
            c.setText(tag.getName().toUpperCase());
            c.setTextSize(11);
            c.setMaxLines(1);
            c.setEllipsize(TextUtils.TruncateAt.END);
            c.setTypeface(Typeface.DEFAULT_BOLD);
            c.setGravity(4);

            StateListDrawable states = new StateListDrawable();

            // Each checkbox parses its own drawable instances, so the colors set below affect only
            // this checkbox.
            GradientDrawable checkedDrawable = (GradientDrawable) loadCheckboxResource(R.xml.checked_checkbox);
            GradientDrawable uncheckedDrawable = (GradientDrawable) loadCheckboxResource(R.xml.unchecked_checkbox);

            checkedDrawable.setColor(mColors.getBackgroundColor());
            // The 1 dp width is converted to pixels and replaces the stroke set in
            // loadCheckboxResource.
            checkedDrawable.setStroke((int) Utils.convertDpToPixel(1), mColors.getSeparatorColor());

            uncheckedDrawable.setColor(mColors.getLighterBackgroundColor());
            uncheckedDrawable.setStroke((int) Utils.convertDpToPixel(1), mColors.getSeparatorColor());

            // The negative attribute matches the unchecked state, so the state list shows
            // checkedDrawable when checked and uncheckedDrawable otherwise.
            states.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
            states.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);

            // setBackground exists only from API 16 (Jelly Bean); older devices use the deprecated
            // setter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                c.setBackgroundDrawable(states);
            } else {
                c.setBackground(states);
            }

            // Preselection by matching id happens before the listener is attached at 176.
            // Restoring saved tags therefore shows no toast and triggers no callback.
            if (tagList != null && !tagList.isEmpty()) {
                for (Tag userTag : tagList) {
                    if (userTag.getId() == tag.getId()) {
                        c.setChecked(true);
                        break;
                    }
                }
            }

            setCheckboxTextColor(c);

            c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The count is read after the change, so it includes this box. With three
                    // already checked, a fourth gives 4 > 3 and is unchecked again, keeping the
                    // limit at three. The setChecked(false) call re-enters this listener with
                    // isChecked false before the lines below run.
                    if (isChecked && getSelectedTagsCount(tagsLayout) > 3) {
                        Toast.makeText(mActivity,
                                L.get("Features//UserProfile//Label//lbl_max_3_tags"),
                                Toast.LENGTH_SHORT).show();
                        buttonView.setChecked(false);
                    }

                    // The rating equals the number of checked boxes. For example, two checked tags
                    // fill two stars.
                    tagsIndicator.setRating(getSelectedTagsCount(tagsLayout));
                    setTagsIndicatorColor(tagsIndicator, false);
                    setCheckboxTextColor(c);
                }
            });

            // This counts only checkboxes already in the layout, because c is added at 195.
            tagsIndicator.setRating(getSelectedTagsCount(tagsLayout));
            setTagsIndicatorColor(tagsIndicator, false);

            tagsLayout.addView(c);

        }
    }

    /**
     * Passt die Höhe des Tags-Indicators an
     *
     * @param tagsIndicator Komponente zum Anzeigen des Check-Status
     */
    public void adjustTagsIndicator(RatingBar tagsIndicator) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding at the 160 dpi baseline makes the pixel height equal to the height in dp. For
        // example, a height of 24 becomes 48 px on a device with density factor 2.
        options.inTargetDensity = 160;
        Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.checkmark, options);
        int height = bmp.getHeight();

        // The cast requires the indicator to sit directly inside a RelativeLayout.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) tagsIndicator.getLayoutParams();
        rlp.height = (int) Utils.convertDpToPixel(height);
        tagsIndicator.setLayoutParams(rlp);
    }

    /**
     * Setzt die Farbe des Tags-Indicators
     *
     * @param tagsIndicator Komponente, dessen FArbe gesetzt werden soll
     * @param isError       Fehler-Status. True, wenn ein Fehler (z.B. zu viele Tags ausgefüllt) ausgewählt wurde.
     */
    public void setTagsIndicatorColor(RatingBar tagsIndicator, boolean isError) {
        // The RatingBar's progress drawable must be a LayerDrawable. Layers 0 and 1 are the
        // background and secondary progress, and layer 2 is the filled stars.
        LayerDrawable stars = (LayerDrawable) tagsIndicator.getProgressDrawable();
        if (!isError) {
            stars.getDrawable(0).setColorFilter(mColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(mColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            stars.getDrawable(0).setColorFilter(mActivity.getResources().getColor(R.color.failColor), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(mActivity.getResources().getColor(R.color.failColor), PorterDuff.Mode.SRC_ATOP);
        }
        // Filled stars always get the success color, whatever isError is.
        stars.getDrawable(2).setColorFilter(mActivity.getResources().getColor(R.color.successColor), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Ermittelt die Anzahl der ausgewählten Tags
     *
     * @param tagsGroup Tags-FlowLayout.
     * @return Anzahl der ausgewählten Tags
     */
    public int getSelectedTagsCount(FlowLayout tagsGroup) {
        int ret = 0;
        CheckBox c;
        // Every child must be a CheckBox, as fillTags creates them; any other view makes the cast
        // throw.
        for (int i = 0; i < tagsGroup.getChildCount(); i++) {
            c = (CheckBox) tagsGroup.getChildAt(i);
            if (c.isChecked()) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * speichert gewählte Tags in der Datenbank
     *
     * @param tagsLayout mea_tags Layout.
     */

    public List<String> saveTags(FlowLayout tagsLayout, String tagType) {

        List<PersonHasTags> phtList;
        List<String> tags;
        // Requires a logged-in session with profile data, and the rows are stored under that
        // member id.
        String memberId = SessionController.getInstance().getLoginData().getProfile().getMemberId();
        Long convId = mGlobalPreferences.getCurrentConventionLong();

        tags = new ArrayList<String>();
        phtList = new ArrayList<PersonHasTags>();
        // save into database
        Long tagId = 0L;
        for (int IndexForTags = 0; IndexForTags < tagsLayout.getChildCount(); IndexForTags++) {
            CheckBox c = (CheckBox) tagsLayout.getChildAt(IndexForTags);
            if (c.isChecked()) {
                // The Tag object comes from setTag in fillTags, so tagsLayout must have been
                // filled there.
                tagId = ((Tag) c.getTag()).getId();
                tags.add(String.valueOf(tagId));
                phtList.add(new PersonHasTags(memberId, tagId, tagType, convId));
            }
        }
        // Existing rows for the same person, convention and tag type are deleted before the
        // insert, so the saved set replaces the old one. Rows of other tag types stay. An empty
        // selection removes all rows of this type.
        mDaoSession.getPersonHasTagsDao().queryBuilder().where(
                PersonHasTagsDao.Properties.Person_id.eq(memberId),
                PersonHasTagsDao.Properties.Convention_id.eq(convId),
                PersonHasTagsDao.Properties.Tag_type.eq(tagType)
        ).buildDelete().executeDeleteWithoutDetachingEntities();
        // All new rows are inserted in a single transaction.
        mDaoSession.getPersonHasTagsDao().insertInTx(phtList);

        // Returns the checked ids as decimal strings in layout order, which is ascending id order
        // after fillTags.
        return tags;
    }

}
