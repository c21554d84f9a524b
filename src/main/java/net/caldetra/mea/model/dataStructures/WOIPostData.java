/*
 * Holds one wall post with its like state, text, image, time and author details. The constructor
 * copies its fourteen arguments into public fields in order, and callers may change them
 * afterwards.
 */
package net.caldetra.mea.model.dataStructures;

public class WOIPostData {

    public long mWallId;
    public long mPostId;
    public int mLikes;
    public boolean mLikable;
    public String mPostText;
    public String mPostImage;
    /**
     * Raw post time, kept alongside the ready-made text in mTimeText.
     */
    public long mTimeInS;
    public String mTimeText;
    public String mMemberId;
    public String mFirstName;
    public String mLastName;
    public String mTitle;
    public String mPictureThumb;
    public String mPicture;

    /**
     * Many arguments are adjacent Strings, so passing them out of order still compiles and
     * silently swaps fields.
     */
    public WOIPostData(long wallId, long postId, int likes, boolean likable, String postText,
                       String postImage, long timeInS, String timeText, String memberId,
                       String firstName, String lastName, String title,
                       String pictureThumb, String picture) {
        mWallId = wallId;
        mPostId = postId;
        mLikes = likes;
        mLikable = likable;
        mPostText = postText;
        mPostImage = postImage;
        mTimeInS = timeInS;
        mTimeText = timeText;
        mMemberId = memberId;
        mFirstName = firstName;
        mLastName = lastName;
        mTitle = title;
        mPictureThumb = pictureThumb;
        mPicture = picture;
    }
}
