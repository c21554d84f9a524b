package net.caldetra.mea.util;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.comparators.TagWidthComparator;
import net.caldetra.mea.view.customViews.TagView;

/**
 * Class is used to sort every participants tags into an size equal list for the tab view the participant tags defines
 */
public class TagSortHelper {

    private static String TAG = "TagSortHelper";
    protected static final int TAG_MAX_ROWS = 2;
    protected static final int TAG_PADDING_ROWS = 3;
    /**
     * Computed once when the class loads, so AppSettings.screenWidth must already be set. With
     * 1080 px at density 3 this is 1080 - 438 = 642 px.
     */
    protected static final int TAG_CONTAINER_WIDTH = AppSettings.screenWidth - (int) Utils.convertDpToPixel(146);

    private static PersonQueries mPersonQueries = new PersonQueries();
    private static List<String> mOwnSearchTags = new ArrayList<String>();
    /**
     * The placeholder never equals a real activity, so the first constructor call always takes the
     * clearing branch.
     */
    private static Activity mActivity = new Activity();
    private static HashMap<String, List<TagView>> mSortedTagList = new HashMap<String, List<TagView>>();

    public TagSortHelper(Activity activity) {
        if (mActivity != activity) {
            // views created for a previous activity must not outlive it
            mSortedTagList.clear();
        }
        this.mActivity = activity;

        // Null when logged out, so that no tag is highlighted.
        mOwnSearchTags = initSearchedTags();
    }

    private List<String> initSearchedTags() {
        if (SessionController.getInstance().isLoggedIn()) {
            return SessionController.getInstance().getLoginData().getProfile().getSearchTags();
        }
        return null;
    }

    /**
     * Iterates over own tag list to know if a tag is highlited or not
     *
     * @param id
     */
    private static boolean isTagSearchedFor(long id) {
        // Search tags are stored as strings, so the numeric id is compared in string form.
        if (mOwnSearchTags != null && mOwnSearchTags.contains(Long.toString(id))){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Append all participant tags to a List
     *
     * @param _Participant
     * @return
     */
    private static List<TagView> createParticipantTagViewsList(Person _Participant) {
        List<TagView> tagViewsList = new ArrayList<TagView>();
        List<Tag> mTagsFromPerson = mPersonQueries.getTagsFromPerson(_Participant.getID(), "ownTag");// an employees Tags hier aus Datanbank holen
        TagView currentTagView;
        Tag currentTag;
        for (int IndexForTags = 0; IndexForTags < mTagsFromPerson.size(); IndexForTags++) {
            currentTagView = new TagView(mActivity);
            currentTag = mTagsFromPerson.get(IndexForTags);
            currentTagView.setTagName(currentTag.getName());
            currentTagView.setIsSearchedTag(isTagSearchedFor(currentTag.getId()));
            currentTagView.setTagId(currentTag.getId());
            tagViewsList.add(currentTagView);
        }
        // Tags are placed in this comparator's order, so it decides which tags claim the first
        // row.
        Collections.sort(tagViewsList, new TagWidthComparator());
        return tagViewsList;
    }

    /**
     * each row is equal amount like the screen width
     *
     * @return
     */
    private static int[] createTagRowsPixelsList() {
        // Each entry is the remaining width budget of one row and starts at the full container
        // width.
        int[] ratRowsPixelsList = new int[TAG_MAX_ROWS];
        for (int IndexForRows = 0; IndexForRows < TAG_MAX_ROWS; IndexForRows++) {
            ratRowsPixelsList[IndexForRows] = TAG_CONTAINER_WIDTH;
        }

        return ratRowsPixelsList;
    }

    /**
     * Creates the horizontal rows the tags are placed in
     *
     * @return
     */
    private static LinearLayout[] createTagRowsList() {
        // List to be returned
        LinearLayout[] rowsList = new LinearLayout[TAG_MAX_ROWS];
        // fill Rows List
        for (int IndexForRows = 0; IndexForRows < TAG_MAX_ROWS; IndexForRows++) {
            LinearLayout newTableRow = new LinearLayout(mActivity);
            newTableRow.setOrientation(LinearLayout.HORIZONTAL);
            newTableRow.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            );
            // Spacing goes only between rows, not below the last one.
            if (IndexForRows < TAG_MAX_ROWS - 1) {
                newTableRow.setPadding(0, 0, 0, Math.round(Utils.convertDpToPixel(TAG_PADDING_ROWS)));
            }
            rowsList[IndexForRows] = newTableRow;
        }

        return rowsList;
    }

    /**
     * Sort tags in 2Rows, if they dont fit in, add them even if its >100%!
     * Collects TagViewList and currentParticipant  to save them to the HashMap for later lookup!
     *
     * @param currentParticipant
     */
    public static LinearLayout[] addTags(Person currentParticipant) {
        List<TagView> tagViewsList = createParticipantTagViewsList(currentParticipant);

        // remaining width of each row
        int[] pixelList = createTagRowsPixelsList();

        // rows containing the new ordered tags
        LinearLayout[] tableRowsList = createTagRowsList();

        int tagRightMargin = Math.round(Utils.convertDpToPixel(3));
        int tagWidth = 0;
        TagView currentTagView;
        // every tag view has a user defined width, based on the textsize + custom padding.
        // Get these values to sort out the tags and place them wisely.
        for (int IndexForTagViews = 0; IndexForTagViews < tagViewsList.size(); IndexForTagViews++) {
            currentTagView = tagViewsList.get(IndexForTagViews);
            currentTagView.getLayoutParameter().setMargins(0, 0, tagRightMargin, 0);
            if (IndexForTagViews != 0) {
                // check every Tag Row for the current Tag
                for (int IndexForTags = 0; IndexForTags < TAG_MAX_ROWS; IndexForTags++) {
                    tagWidth = currentTagView.getTagWidthBeforeDrawing();
                    if (pixelList[IndexForTags] > tagWidth) {
                        tableRowsList[IndexForTags].addView(currentTagView);
                        // Subtract the tags width from the rows remaining pix amount
                        pixelList[IndexForTags] = pixelList[IndexForTags] - tagWidth;
                        break;
                    } else if (pixelList[IndexForTags] < tagWidth && IndexForTags == TAG_MAX_ROWS - 1) {
                        tableRowsList[IndexForTags].addView(currentTagView);
                        // wenn letzte Reihe erreicht und Tag nicht mehr passt, dann auf Weight Bereich stellen, damit am Ende zu Breite passen
                        TagView tagToResize;
                        for (int IndexForChildren = 0; IndexForChildren < tableRowsList[IndexForTags].getChildCount(); IndexForChildren++) {
                            tagToResize = (TagView) tableRowsList[IndexForTags].getChildAt(IndexForChildren);
                            tagToResize.getLayoutParameter().width = 0;
                            tagToResize.getLayoutParameter().weight = 0.5f;
                        }
                        break;
                    }
                }
            } else {
                // The first tag always lands in row 0, even if it is wider than the row; the
                // budget may then go negative.
                tableRowsList[0].addView(currentTagView);
                pixelList[0] = pixelList[0] - currentTagView.getTagWidthBeforeDrawing();
            }
        }

        // Flattens the rows top to bottom. The result replaces any earlier entry for this
        // participant.
        List<TagView> tagsOrder = new ArrayList<TagView>();
        for (int i = 0; i < TAG_MAX_ROWS; i++) {
            for (int IndexForChildren = 0; IndexForChildren < tableRowsList[i].getChildCount(); IndexForChildren++) {
                tagsOrder.add((TagView) tableRowsList[i].getChildAt(IndexForChildren));
            }
        }
        mSortedTagList.put(currentParticipant.getID(), tagsOrder);

        return tableRowsList;
    }

    /**
     * Lookup the saved tag sort HashMap
     */
    public static List<TagView> getSortedTagList(String _id) {
        // Null for participants not laid out since the last reset.
        if (mSortedTagList.containsKey(_id)) {
            return mSortedTagList.get(_id);
        } else {
            return null;
        }
    }

}
