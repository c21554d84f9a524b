/*
 * Holds the logged-in user's profile as Jackson reads it from the backend and as the app keeps it
 * locally. Timestamp setters with a plain name scale backend seconds to milliseconds, while the
 * InnerSync setters take milliseconds from the local database, so callers must pick the setter
 * that matches the source unit. The convention fields are filled only through
 * setConventionProfile, which Jackson calls with the nested "userprofile" object, itself read as a
 * Profile, and which copies its values across. needGlobalSetup and getSetupCompleteTimestamp
 * answer setup questions from the stored timestamps.
 */
package net.caldetra.mea.model.entity.login;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Profile of the logged in user. The global part comes with the profile object itself, the part of the
 * current convention comes nested under "userprofile" (the requests rename the nested "profile" key).
 * All unix timestamps are kept in milliseconds, the backend sends seconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile implements Serializable {

    /**
     * Fixed so serialized profiles stay readable as long as the field layout is compatible.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty(value = "person_id")
    private String memberId;

    @JsonProperty(value = "person_title")
    private String title;

    @JsonProperty(value = "person_firstname")
    private String firstName;

    @JsonProperty(value = "person_lastname")
    private String lastName;

    @JsonProperty(value = "person_email")
    private String email;

    @JsonProperty(value = "person_company")
    private String company;

    @JsonProperty(value = "person_position")
    private String positionCompany;

    @JsonProperty(value = "person_city")
    private String memberCity;

    @JsonProperty(value = "person_desc")
    private String memberDesc;

    @JsonProperty(value = "person_photo")
    private String photo;

    @JsonProperty(value = "person_thumbnail")
    private String thumbnail;

    /**
     * Jackson prefers the matching setter to the field, so a value read from JSON goes through
     * setPersonUnixTS and is stored in milliseconds.
     */
    @JsonProperty(value = "person_unix_ts")
    @Nullable
    private Long personUnixTS;

    /**
     * Read through setSetupCompleteUnixTS like personUnixTS, so it too is stored in milliseconds;
     * null means the global setup is not done.
     */
    @JsonProperty(value = "setup_complete_unix_ts")
    @Nullable
    private Long setupCompleteUnixTS;

    @JsonProperty(value = "groups")
    private List<String> groups;

    /**
     * A primitive int, so a missing key leaves 0 rather than null; the same holds for memberRank.
     */
    @JsonProperty(value = "person_score")
    private int memberPoints;

    @JsonProperty(value = "person_rank")
    private int memberRank;

    @JsonProperty(value = "blocks")
    private List<DefaultBlocks> blocks;

    // convention part

    @JsonProperty(value = "person_chat")
    private String chat;

    @JsonProperty(value = "person_email_flag")
    private String emailFlag;

    @JsonProperty(value = "has_tags")
    private List<String> hasTags;

    @JsonProperty(value = "search_tags")
    private List<String> searchTags;

    /**
     * The setter does not scale this value, so it holds raw seconds on the inner Profile;
     * setConventionProfile multiplies it by 1000 when copying.
     */
    @JsonProperty(value = "last_checkin_unix_ts")
    @Nullable
    private Long lastCheckinUnixTS;

    /**
     * Has no JSON key of its own; it is set only from the nested profile's setup timestamp or
     * through setConventionSetupCompleteUnixTSInnerSync.
     */
    @Nullable
    private Long conventionSetupCompleteUnixTS;

    /**
     * Has no JSON key and no setter; only setConventionProfile fills it, with the nested profile's
     * personUnixTS, which is already in milliseconds.
     */
    @Nullable
    private Long conventionPersonUnixTS;

    // only sent by the profile setup

    private String password;

    private String passwordConfirm;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPositionCompany() {
        return positionCompany;
    }

    public void setPositionCompany(String positionCompany) {
        this.positionCompany = positionCompany;
    }

    public String getMemberCity() {
        return memberCity;
    }

    public void setMemberCity(String memberCity) {
        this.memberCity = memberCity;
    }

    public String getMemberDesc() {
        return memberDesc;
    }

    public void setMemberDesc(String memberDesc) {
        this.memberDesc = memberDesc;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Nullable
    public Long getPersonUnixTS() {
        return personUnixTS;
    }

    /**
     * @param personUnixTS unix timestamp in seconds (backend)
     */
    public void setPersonUnixTS(@Nullable Long personUnixTS) {
        // Example: 1500000000 seconds is stored as 1500000000000 ms; null stays null and means no
        // timestamp.
        this.personUnixTS = personUnixTS != null ? personUnixTS * 1000 : null;
    }

    /**
     * @param personUnixTS timestamp in milliseconds (local database)
     */
    public void setPersonUnixTSInnerSync(@Nullable Long personUnixTS) {
        // Stored unchanged, so passing a value in seconds here would leave it a thousand times too
        // small.
        this.personUnixTS = personUnixTS;
    }

    @Nullable
    public Long getSetupCompleteUnixTS() {
        return setupCompleteUnixTS;
    }

    /**
     * @param setupCompleteUnixTS unix timestamp in seconds (backend)
     */
    public void setSetupCompleteUnixTS(@Nullable Long setupCompleteUnixTS) {
        this.setupCompleteUnixTS = setupCompleteUnixTS != null ? setupCompleteUnixTS * 1000 : null;
    }

    /**
     * @param setupCompleteUnixTS timestamp in milliseconds (local database)
     */
    public void setSetupCompleteUnixTSInnerSync(@Nullable Long setupCompleteUnixTS) {
        this.setupCompleteUnixTS = setupCompleteUnixTS;
    }

    /**
     * @return true as long as the user has not completed the global profile setup
     */
    public boolean needGlobalSetup() {
        // Only null counts as not done; any stored value, even 0, counts as a completed setup.
        return setupCompleteUnixTS == null;
    }

    /**
     * @return the time (ms) the setup for the current convention was completed, as string, or null
     */
    @Nullable
    public String getSetupCompleteTimestamp() {
        // Returns the milliseconds as decimal text, e.g. 1500000000000 gives "1500000000000"; this
        // reads the convention setup time, not the global one.
        return conventionSetupCompleteUnixTS != null ? String.valueOf(conventionSetupCompleteUnixTS) : null;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public int getMemberPoints() {
        return memberPoints;
    }

    public void setMemberPoints(int memberPoints) {
        this.memberPoints = memberPoints;
    }

    public int getMemberRank() {
        return memberRank;
    }

    public void setMemberRank(int memberRank) {
        this.memberRank = memberRank;
    }

    public List<DefaultBlocks> getBlocks() {
        return blocks;
    }

    public String getChat() {
        return chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public String getEmailFlag() {
        return emailFlag;
    }

    public void setEmailFlag(String emailFlag) {
        this.emailFlag = emailFlag;
    }

    public List<String> getHasTags() {
        return hasTags;
    }

    public void setHasTags(List<String> hasTags) {
        this.hasTags = hasTags;
    }

    public List<String> getSearchTags() {
        return searchTags;
    }

    public void setSearchTags(List<String> searchTags) {
        this.searchTags = searchTags;
    }

    @Nullable
    public Long getLastCheckinUnixTS() {
        return lastCheckinUnixTS;
    }

    public void setLastCheckinUnixTS(@Nullable Long lastCheckinUnixTS) {
        this.lastCheckinUnixTS = lastCheckinUnixTS;
    }

    @Nullable
    public Long getConventionSetupCompleteUnixTS() {
        return conventionSetupCompleteUnixTS;
    }

    /**
     * @param conventionSetupCompleteUnixTS timestamp in milliseconds (local database)
     */
    public void setConventionSetupCompleteUnixTSInnerSync(@Nullable Long conventionSetupCompleteUnixTS) {
        this.conventionSetupCompleteUnixTS = conventionSetupCompleteUnixTS;
    }

    @Nullable
    public Long getConventionPersonUnixTS() {
        return conventionPersonUnixTS;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordConfirm() {
        return passwordConfirm;
    }

    public void setPasswordConfirm(String passwordConfirm) {
        this.passwordConfirm = passwordConfirm;
    }

    /**
     * Takes over the convention part of the profile, which the backend sends as nested profile object.
     */
    @JsonProperty(value = "userprofile")
    private void setConventionProfile(Profile conventionProfile) {
        // A JSON null leaves the convention fields as they were instead of clearing them.
        if (conventionProfile != null) {
            this.chat = conventionProfile.chat;
            this.emailFlag = conventionProfile.emailFlag;
            this.hasTags = conventionProfile.hasTags;
            this.searchTags = conventionProfile.searchTags;
            // The inner value came through the unscaling setter, so it is still seconds here; e.g.
            // 1500000000 becomes 1500000000000 ms.
            this.lastCheckinUnixTS = conventionProfile.lastCheckinUnixTS != null ? conventionProfile.lastCheckinUnixTS * 1000 : null;
            // The inner profile read "setup_complete_unix_ts" through its scaling setter, so this
            // copy is already in milliseconds and is not scaled again.
            this.conventionSetupCompleteUnixTS = conventionProfile.setupCompleteUnixTS;
            this.conventionPersonUnixTS = conventionProfile.personUnixTS;
        }
    }
}
