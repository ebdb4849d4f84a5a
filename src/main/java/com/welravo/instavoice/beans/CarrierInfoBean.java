package com.welravo.instavoice.beans;

/**
 * Carrier display settings. Accessors use snake_case property names such as image_url and
 * logo_theme_color.
 */
public class CarrierInfoBean extends BaseBean {

    private String imageId;
    private String imageUrl;
    /**
     * Typed Object, so any value passes through unchanged. Callers must check the runtime type
     * before using it.
     */
    private Object inAppPromo;
    private String logo;
    private String logoHomeUrl;
    private String logoSupportPhone;
    private String logoSupportUrl;
    private String logoThemeColor;
    private String screenIds;
    /**
     * These are Boolean wrappers rather than primitives, so each flag reads null until set.
     * Unboxing an unset getter result into a boolean throws NullPointerException.
     */
    private Boolean showImage, logoHomeShow, logoSplashShow;
    /**
     * voipIp is public, so it can be read or written directly as well as through
     * getVoip_ip/setVoip_ip. Both paths reach the same field.
     */
    public String voipIp;

    public CarrierInfoBean() {

    }

    /**
     * @return the imageId
     */
    public String getImage_id() {
        return imageId;
    }

    /**
     * @return the imageUrl
     */
    public String getImage_url() {
        return imageUrl;
    }

    /**
     * @return the inAppPromo
     */
    public Object getIn_app_promo() {
        return inAppPromo;
    }

    /**
     * @return the logo
     */
    public String getLogo() {
        return logo;
    }

    /**
     * @return the logoHomeUrl
     */
    public String getLogo_home_url() {
        return logoHomeUrl;
    }

    /**
     * @return the logoSupportPhone
     */
    public String getLogo_support_phone() {
        return logoSupportPhone;
    }

    /**
     * @return the logoSupportUrl
     */
    public String getLogo_support_url() {
        return logoSupportUrl;
    }

    /**
     * @return the logoThemeColor
     */
    public String getLogo_theme_color() {
        return logoThemeColor;
    }

    /**
     * @return the screenIds
     */
    public String getScreen_ids() {
        return screenIds;
    }

    /**
     * @return the showImage
     */
    public Boolean getShow_image() {
        return showImage;
    }

    /**
     * @return the logoHomeShow
     */
    public Boolean getLogo_home_show() {
        return logoHomeShow;
    }

    /**
     * @return the logoSplashShow
     */
    public Boolean getLogo_splash_show() {
        return logoSplashShow;
    }

    /**
     * @return the voipIp
     */
    public String getVoip_ip() {
        return voipIp;
    }

    /**
     * @param imageId the imageId to set
     */
    public void setImage_id(String imageId) {
        this.imageId = imageId;
    }

    /**
     * @param imageUrl the imageUrl to set
     */
    public void setImage_url(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * @param inAppPromo the inAppPromo to set
     */
    public void setIn_app_promo(Object inAppPromo) {

        this.inAppPromo = inAppPromo;
    }

    /**
     * @param logo the logo to set
     */
    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * @param logoHomeUrl the logoHomeUrl to set
     */
    public void setLogo_home_url(String logoHomeUrl) {
        this.logoHomeUrl = logoHomeUrl;
    }

    /**
     * @param logoSupportPhone the logoSupportPhone to set
     */
    public void setLogo_support_phone(String logoSupportPhone) {
        this.logoSupportPhone = logoSupportPhone;
    }

    /**
     * @param logoSupportUrl the logoSupportUrl to set
     */
    public void setLogo_support_url(String logoSupportUrl) {
        this.logoSupportUrl = logoSupportUrl;
    }

    /**
     * @param logoThemeColor the logoThemeColor to set
     */
    public void setLogo_theme_color(String logoThemeColor) {
        this.logoThemeColor = logoThemeColor;
    }

    /**
     * @param screenIds the screenIds to set
     */
    public void setScreen_ids(String screenIds) {
        this.screenIds = screenIds;
    }

    /**
     * @param showImage the showImage to set
     */
    public void setShow_image(Boolean showImage) {
        this.showImage = showImage;
    }

    /**
     * @param logoHomeShow the logoHomeShow to set
     */
    public void setLogo_home_show(Boolean logoHomeShow) {
        this.logoHomeShow = logoHomeShow;
    }

    /**
     * @param logoSplashShow the logoSplashShow to set
     */
    public void setLogo_splash_show(Boolean logoSplashShow) {
        this.logoSplashShow = logoSplashShow;
    }

    /**
     * @param voipIp the voipIp to set
     */
    public void setVoip_ip(String voipIp) {
        this.voipIp = voipIp;
    }
}
