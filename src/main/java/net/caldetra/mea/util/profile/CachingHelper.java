/*
 * Holds unsaved profile-screen input in static fields, so it outlives the screen and any single
 * helper instance. Every instance reads and writes the same cached Profile, error text and
 * info-bar pair. cacheGerneralInformation creates the Profile on first use, and the description
 * and tag methods only act once it exists. loadCachedData writes the cached values back into the
 * profile layout's edit fields. resetCache discards everything.
 */
package net.caldetra.mea.util.profile;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.FlowLayout;
import net.caldetra.mea.view.customViews.MeaRegularEditText;

public class CachingHelper {

    private static String TAG = "ProfileCachingHelper";

    /**
     * Shared by all instances. Null means nothing has been cached since start or since the last
     * reset.
     */
    private static Profile sCachedProfileData = null;
    private static String sCachedErrorText = null;
    /**
     * Info-bar message with its severity, stored and returned exactly as given.
     */
    private static Pair<infoType, String> cachedInfo;

    /**
     * Caches the general profile fields entered on the profile screen.
     */
    public void cacheGerneralInformation(String title, String firstName, String lastName, String company, String position, String city, String email, String password, String passwordRepeat) {
        // Each call overwrites these nine fields on the existing cached Profile, creating it first
        // if needed. Other fields, such as the description and tags, are kept.
        Log.d(TAG, "cache general information data");

        if (sCachedProfileData == null) {
            sCachedProfileData = new Profile();
        }

        sCachedProfileData.setTitle(title);
        sCachedProfileData.setFirstName(firstName);
        sCachedProfileData.setLastName(lastName);
        sCachedProfileData.setCompany(company);
        sCachedProfileData.setPositionCompany(position);
        sCachedProfileData.setMemberCity(city);
        sCachedProfileData.setEmail(email);
        sCachedProfileData.setPassword(password);
        sCachedProfileData.setPasswordConfirm(passwordRepeat);
    }

    public enum infoType {
        error, warning
    }

    public void setDescription(String text){
        // Ignored until general information has been cached, because until then there is no
        // Profile to hold the text.
        if (sCachedProfileData != null) {
            sCachedProfileData.setMemberDesc(text);
        }
    }

    public String getDescription() {
        return sCachedProfileData != null ? sCachedProfileData.getMemberDesc() : null;
    }

    public void cacheOptionalInformation(FlowLayout hasTags, FlowLayout searchTags) {
        if (sCachedProfileData != null) {
            List<Tag> tags = new ArrayList<>();

            /*
            * Cache the tags (bubbles) that belongs to those who have and those who search
            */
            CheckBox child;
            // Every child of both layouts is cast to CheckBox, and its view tag to Tag. Any other
            // child type throws ClassCastException.
            for (int i = 0; i < hasTags.getChildCount(); i++) {
                child = (CheckBox) hasTags.getChildAt(i);
                if (child.isChecked()) {
                    tags.add((Tag) child.getTag());
                }
            }

            List<String> tagIds = new ArrayList<>();
            for (Tag tag : tags) {
                tagIds.add(String.valueOf(tag.getId()));
            }

            // The ID list is stored only when at least three tags are checked. With fewer, any
            // previously cached list stays unchanged, and the same rule applies to search tags
            // below.
            if (tags.size() >= 3) {
                sCachedProfileData.setHasTags(tagIds);
            }

            List<Tag> searchTagList = new ArrayList<>();
            for (int i = 0; i < searchTags.getChildCount(); i++) {
                child = (CheckBox) searchTags.getChildAt(i);
                if (child.isChecked()) {
                    searchTagList.add((Tag) child.getTag());
                }
            }

            List<String> searchTagIds = new ArrayList<>();
            for (Tag tag : searchTagList) {
                searchTagIds.add(String.valueOf(tag.getId()));
            }
            if (searchTagList.size() >= 3) {
                sCachedProfileData.setSearchTags(searchTagIds);
            }
        }
    }

    public void loadCachedData(View mProfileLayout) {
        if (sCachedProfileData != null) {
            Log.d(TAG, "load cached general information");
            // Each ID must exist in the given layout. Otherwise findViewById returns null and the
            // setText calls below throw.
            MeaRegularEditText email = (MeaRegularEditText) mProfileLayout.findViewById(R.id.emailValue);
            MeaRegularEditText pw = (MeaRegularEditText) mProfileLayout.findViewById(R.id.passwordValue);
            MeaRegularEditText pwrepeat = (MeaRegularEditText) mProfileLayout.findViewById(R.id.passwordRepeatValue);
            MeaRegularEditText title = (MeaRegularEditText) mProfileLayout.findViewById(R.id.titleValue);
            MeaRegularEditText firstname = (MeaRegularEditText) mProfileLayout.findViewById(R.id.firstNameValue);
            MeaRegularEditText lastname = (MeaRegularEditText) mProfileLayout.findViewById(R.id.lastNameValue);
            MeaRegularEditText company = (MeaRegularEditText) mProfileLayout.findViewById(R.id.companyValue);
            MeaRegularEditText city = (MeaRegularEditText) mProfileLayout.findViewById(R.id.cityValue);
            MeaRegularEditText position = (MeaRegularEditText) mProfileLayout.findViewById(R.id.positionValue);
            MeaRegularEditText aboutMe = (MeaRegularEditText) mProfileLayout.findViewById(R.id.aboutMeValue);

            email.setText(sCachedProfileData.getEmail());
            pw.setText(sCachedProfileData.getPassword());
            pwrepeat.setText(sCachedProfileData.getPasswordConfirm());
            title.setText(sCachedProfileData.getTitle());
            firstname.setText(sCachedProfileData.getFirstName());
            lastname.setText(sCachedProfileData.getLastName());
            company.setText(sCachedProfileData.getCompany());
            city.setText(sCachedProfileData.getMemberCity());
            position.setText(sCachedProfileData.getPositionCompany());
            // The description is written only when present, so the existing aboutMe text is kept
            // otherwise. When written, it first goes through Utils.prepareContent.
            if (sCachedProfileData.getMemberDesc() != null)
                aboutMe.setText(Utils.prepareContent(sCachedProfileData.getMemberDesc()));
        }
    }

    /**
     * Returns null until the first resetCache and an empty string afterwards, because nothing else
     * in this class assigns it.
     */
    public String getErrorCache() {
        return sCachedErrorText;
    }

    public void setInfoBarCache(Pair<infoType, String> info) {
        cachedInfo = info;
    }

    public Pair<infoType, String> getInfoBarCache() {
        return cachedInfo;
    }

    /**
     * Clears the profile, the error text and the info bar for all instances at once.
     */
    public void resetCache() {
        Log.d(TAG, "Reset Cache");
        sCachedProfileData = null;
        sCachedErrorText = "";
        cachedInfo = null;
    }
}
