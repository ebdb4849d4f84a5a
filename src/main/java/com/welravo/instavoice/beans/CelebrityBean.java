package com.welravo.instavoice.beans;

/**
 * Celebrity profile record. Accessors expose snake_case property names, and the URI getters keep
 * "URI" in capitals.
 */
public class CelebrityBean extends BaseBean {

    private String aboutMe;
    /**
     * bloggerId is a long while the counters here are int. Its accessors use long too, so
     * narrowing it would change their signatures.
     */
    private long bloggerId;
    private String bloggerType;
    private String countryCode;
    private String displayName;
    /**
     * Starts as "F" rather than null, so a fresh bean reports "F" until setFollow_unfollow_flag
     * runs. Passing null to that setter replaces the default with null.
     */
    private String followUnfollowFlag = "F";
    private int followersCnt;
    private int groupId;
    /**
     * Exposed as property "priority" through getPriority/setPriority, so the field name differs
     * from the property name.
     */
    private int priority2;
    private String profileFolderName;
    private String profilePictureName;
    private String profilePictureThumbnailUri;
    private String profilePictureUri;

    public CelebrityBean() {
    }

    /**
     * @return the aboutMe
     */
    public String getAbout_me() {
        return aboutMe;
    }

    /**
     * @return the bloggerId
     */
    public long getBlogger_id() {
        return bloggerId;
    }

    /**
     * @return the bloggerType
     */
    public String getBlogger_type() {
        return bloggerType;
    }

    /**
     * @return the countryCode
     */
    public String getCountry_code() {
        return countryCode;
    }

    /**
     * @return the displayName
     */
    public String getDisplay_name() {
        return displayName;
    }

    /**
     * @return the followUnfollowFlag
     */
    public String getFollow_unfollow_flag() {
        return followUnfollowFlag;
    }

    /**
     * @return the followersCnt
     */
    public int getFollowers_cnt() {
        return followersCnt;
    }

    /**
     * @return the groupId
     */
    public int getGroup_id() {
        return groupId;
    }

    /**
     * @return the priority2
     */
    public int getPriority() {
        return priority2;
    }

    /**
     * @return the profileFolderName
     */
    public String getProfile_folder_name() {
        return profileFolderName;
    }

    /**
     * @return the profilePictureName
     */
    public String getProfile_picture_name() {
        return profilePictureName;
    }

    /**
     * @return the profilePictureThumbnailUri
     */
    public String getProfile_picture_thumbnail_URI() {
        return profilePictureThumbnailUri;
    }

    /**
     * @return the profilePictureUri
     */
    public String getProfile_picture_URI() {
        return profilePictureUri;
    }

    /**
     * @param aboutMe the aboutMe to set
     */
    public void setAbout_me(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    /**
     * @param bloggerId the bloggerId to set
     */
    public void setBlogger_id(long bloggerId) {
        this.bloggerId = bloggerId;
    }

    /**
     * @param bloggerType the bloggerType to set
     */
    public void setBlogger_type(String bloggerType) {
        this.bloggerType = bloggerType;
    }

    /**
     * @param countryCode the countryCode to set
     */
    public void setCountry_code(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * @param displayName the displayName to set
     */
    public void setDisplay_name(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @param followUnfollowFlag the followUnfollowFlag to set
     */
    public void setFollow_unfollow_flag(String followUnfollowFlag) {
        this.followUnfollowFlag = followUnfollowFlag;
    }

    /**
     * @param followersCnt the followersCnt to set
     */
    public void setFollowers_cnt(int followersCnt) {
        this.followersCnt = followersCnt;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroup_id(int groupId) {
        this.groupId = groupId;
    }

    /**
     * @param priority2 the priority2 to set
     */
    public void setPriority(int priority2) {
        this.priority2 = priority2;
    }

    /**
     * @param profileFolderName the profileFolderName to set
     */
    public void setProfile_folder_name(String profileFolderName) {
        this.profileFolderName = profileFolderName;
    }

    /**
     * @param profilePictureName the profilePictureName to set
     */
    public void setProfile_picture_name(String profilePictureName) {
        this.profilePictureName = profilePictureName;
    }

    /**
     * @param profilePictureThumbnailUri the profilePictureThumbnailUri to set
     */
    public void setProfile_picture_thumbnail_URI(String profilePictureThumbnailUri) {
        this.profilePictureThumbnailUri = profilePictureThumbnailUri;
    }

    /**
     * @param profilePictureUri the profilePictureUri to set
     */
    public void setProfile_picture_URI(String profilePictureUri) {
        this.profilePictureUri = profilePictureUri;
    }
}
