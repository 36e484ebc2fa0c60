/*
 * Holds the details of one action as plain fields, on top of the status and status message
 * inherited from Response. Each field has a getter and a setter. Two nested holders, WVHeader and
 * WVWindow, group the webview header and window settings and are reached through wvHeader and
 * wvWindow. Nothing is computed or checked: each getter returns exactly what its matching setter
 * last stored, or the Java default (null, 0 or false) if it was never set. toString builds a
 * multi-line dump that begins with Response's lines and covers only part of the fields.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

import io.tangerine.beaconreceiver.android.sdk.data.Image;

import java.util.List;

/**
 * No constructor is declared, so an instance starts with every field unset; object fields such as
 * images, wvWindow and wvHeader can therefore be null when read.
 */
public class GetActionDetailsAppResponse extends Response {

    /**
     * actionID is a long here, while the list response's Action uses an int actionID; an int from
     * there widens automatically when compared with this one.
     */
    private long actionID;
    private String name;
    private String displayTitle;
    private String displayText;
    /**
     * active is kept as text; this class never turns it into a boolean, so readers compare the
     * string themselves.
     */
    private String active;
    private String actionType;
    private String eventID;
    /**
     * The three trigger fields are stored as text exactly as set; none is parsed into a number or
     * checked against a set of values here.
     */
    private String triggerTiming;
    private String triggerDistance;
    private String triggerCondition;
    /**
     * parameter through parameter4 are independent slots with no relation enforced between them;
     * only parameter is included in toString.
     */
    private String parameter;
    private String parameter2;
    private String parameter3;
    private String parameter4;
    private long ljActionID;
    private String url;
    private String contentType;
    private String contentUrl;
    /**
     * images may be null or empty; the list reference is stored as given, so later changes to that
     * list show through getImages.
     */
    private List<Image> images;
    private String notificationType;
    private String notificationBannerPosition;
    private String notificationWindowBySDK;
    /**
     * closeButton and backButton are primitives, so they read false, not null, when never set.
     */
    private boolean closeButton;
    private boolean backButton;
    private String detailButtonCaption;
    private String closeButtonCaption;
    private String sound;
    private String urlSchemeAndroid;
    private String adID;
    /**
     * frequencyAETX is reached through getActionFrequency and setActionFrequency rather than
     * accessors named after the field, while toString labels it frequencyAETX.
     */
    private String frequencyAETX;
    /**
     * wvWindow and wvHeader stay null until their setters are called; no default holder is
     * created.
     */
    private WVWindow wvWindow;
    private WVHeader wvHeader;

    /**
     * Returns frequencyAETX; because the accessor name and the field name differ, searching by one
     * will not find the other.
     */
    public String getActionFrequency() {
        return this.frequencyAETX;
    }

    public long getActionID() {
        return this.actionID;
    }

    public String getActive() {
        return this.active;
    }

    public String getActionType() {
        return this.actionType;
    }

    public String getAdID() {
        return this.adID;
    }

    public boolean getBackButton() {
        return this.backButton;
    }

    public boolean getCloseButton() {
        return this.closeButton;
    }

    public String getCloseButtonCaption() {
        return this.closeButtonCaption;
    }

    public String getContentType() {
        return this.contentType;
    }

    public String getContentUrl() {
        return this.contentUrl;
    }

    public String getDetailButtonCaption() {
        return this.detailButtonCaption;
    }

    public String getDisplayText() {
        return this.displayText;
    }

    public String getDisplayTitle() {
        return this.displayTitle;
    }

    public String getEventID() {
        return this.eventID;
    }

    public List<Image> getImages() {
        return this.images;
    }

    public long getLjActionID() {
        return this.ljActionID;
    }

    public String getName() {
        return this.name;
    }

    public String getNotificationBannerPosition() {
        return this.notificationBannerPosition;
    }

    public String getNotificationWindowBySDK() {
        return this.notificationWindowBySDK;
    }

    /**
     * Returns the notificationType field; the accessor pair is named after WindowType, not after
     * the field.
     */
    public String getNotificationWindowType() {
        return this.notificationType;
    }

    public String getParameter() {
        return this.parameter;
    }

    public String getParameter2() {
        return this.parameter2;
    }

    public String getParameter3() {
        return this.parameter3;
    }

    public String getParameter4() {
        return this.parameter4;
    }

    public String getSound() {
        return this.sound;
    }

    public String getTriggerCondition() {
        return this.triggerCondition;
    }

    public String getTriggerDistance() {
        return this.triggerDistance;
    }

    public String getTriggerTiming() {
        return this.triggerTiming;
    }

    public String getUrl() {
        return this.url;
    }

    public String getUrlSchemeAndroid() {
        return this.urlSchemeAndroid;
    }

    public WVHeader getWvHeader() {
        return this.wvHeader;
    }

    public WVWindow getWvWindow() {
        return this.wvWindow;
    }

    /**
     * Writes frequencyAETX, the field that getActionFrequency reads.
     */
    public void setActionFrequency(String frequencyAETX) {
        this.frequencyAETX = frequencyAETX;
    }

    public void setActionID(long actionID) {
        this.actionID = actionID;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setAdID(String adID) {
        this.adID = adID;
    }

    public void setBackButton(boolean backButton) {
        this.backButton = backButton;
    }

    public void setCloseButton(boolean closeButton) {
        this.closeButton = closeButton;
    }

    public void setCloseButtonCaption(String closeButtonCaption) {
        this.closeButtonCaption = closeButtonCaption;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setDetailButtonCaption(String detailButtonCaption) {
        this.detailButtonCaption = detailButtonCaption;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    /**
     * Keeps the caller's list reference without copying, so the caller and this object share one
     * list.
     */
    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setLjActionID(long ljActionID) {
        this.ljActionID = ljActionID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationBannerPosition(String notificationBannerPosition) {
        this.notificationBannerPosition = notificationBannerPosition;
    }

    public void setNotificationWindowBySDK(String notificationWindowBySDK) {
        this.notificationWindowBySDK = notificationWindowBySDK;
    }

    /**
     * Writes notificationType, which getNotificationWindowType reads back.
     */
    public void setNotificationWindowType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setParameter2(String parameter2) {
        this.parameter2 = parameter2;
    }

    public void setParameter3(String parameter3) {
        this.parameter3 = parameter3;
    }

    public void setParameter4(String parameter4) {
        this.parameter4 = parameter4;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setTriggerCondition(String triggerCondition) {
        this.triggerCondition = triggerCondition;
    }

    public void setTriggerDistance(String triggerDistance) {
        this.triggerDistance = triggerDistance;
    }

    public void setTriggerTiming(String triggerTiming) {
        this.triggerTiming = triggerTiming;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlSchemeAndroid(String urlSchemeAndroid) {
        this.urlSchemeAndroid = urlSchemeAndroid;
    }

    public void setWvHeader(WVHeader wvHeader) {
        this.wvHeader = wvHeader;
    }

    public void setWvWindow(WVWindow wvWindow) {
        this.wvWindow = wvWindow;
    }

    @Override
    public String toString() {
        // Starts from Response.toString so status and statusMessage come first, then appends one
        // name=value line per field in a fixed order.
        StringBuilder stringBuilder = new StringBuilder(super.toString());
        // StringBuilder.append writes a null reference as the text null. For example, with only
        // actionID 7 set, the output begins status=null, statusMessage=null, actionID=7,
        // name=null, each on its own line.
        stringBuilder.append("actionID=").append(this.actionID).append("\n");
        stringBuilder.append("name=").append(this.name).append("\n");
        stringBuilder.append("displayTitle=").append(this.displayTitle).append("\n");
        stringBuilder.append("displayText=").append(this.displayText).append("\n");
        stringBuilder.append("active=").append(this.active).append("\n");
        stringBuilder.append("actionType=").append(this.actionType).append("\n");
        stringBuilder.append("eventID=").append(this.eventID).append("\n");
        stringBuilder.append("triggerTiming=").append(this.triggerTiming).append("\n");
        stringBuilder.append("triggerDistance=").append(this.triggerDistance).append("\n");
        stringBuilder.append("triggerCondition=").append(this.triggerCondition).append("\n");
        stringBuilder.append("parameter=").append(this.parameter).append("\n");
        stringBuilder.append("url=").append(this.url).append("\n");
        // images goes through List.toString, giving [] for an empty list and null if unset; each
        // element's own toString decides the text inside the brackets.
        stringBuilder.append("images=").append(this.images).append("\n");
        stringBuilder.append("frequencyAETX=").append(this.frequencyAETX).append("\n");
        // backButton is the last line printed. closeButton, parameter2 to parameter4, ljActionID,
        // and the content, notification, caption, sound, urlSchemeAndroid, adID, wvWindow and
        // wvHeader fields are left out, so this dump alone will not show them.
        stringBuilder.append("backButton=").append(this.backButton).append("\n");
        return stringBuilder.toString();
    }

    /**
     * Groups header values: a background colour, an object colour and a title as text, and a
     * height and URL mode as ints. No range or format check is applied, and toString is not
     * overridden.
     */
    public static class WVHeader {
        private String wvHdrBgColor;
        /**
         * wvHdrHeight is returned exactly as set, with no unit conversion and no rejection of
         * negative values.
         */
        private int wvHdrHeight;
        private String wvHdrObjectColor;
        private String wvHdrTitle;
        /**
         * wvHdrUrlMode is an int code that defaults to 0, so a header where it was never set
         * cannot be told apart from one set to 0.
         */
        private int wvHdrUrlMode;

        public String getWvHdrBgColor() {
            return this.wvHdrBgColor;
        }

        public int getWvHdrHeight() {
            return this.wvHdrHeight;
        }

        public String getWvHdrObjectColor() {
            return this.wvHdrObjectColor;
        }

        public String getWvHdrTitle() {
            return this.wvHdrTitle;
        }

        public int getWvHdrUrlMode() {
            return this.wvHdrUrlMode;
        }

        public void setWvHdrBgColor(String wvHdrBgColor) {
            this.wvHdrBgColor = wvHdrBgColor;
        }

        public void setWvHdrHeight(int wvHdrHeight) {
            this.wvHdrHeight = wvHdrHeight;
        }

        public void setWvHdrObjectColor(String wvHdrObjectColor) {
            this.wvHdrObjectColor = wvHdrObjectColor;
        }

        public void setWvHdrTitle(String wvHdrTitle) {
            this.wvHdrTitle = wvHdrTitle;
        }

        public void setWvHdrUrlMode(int wvHdrUrlMode) {
            this.wvHdrUrlMode = wvHdrUrlMode;
        }
    }

    /**
     * Groups window values: a background colour as text and five int settings. Every int defaults
     * to 0, so an unset field looks the same as an explicit 0.
     */
    public static class WVWindow {
        private String wvWinBgColor;
        private int wvWinBgMode;
        private int wvWinCloseActionType;
        private int wvWinMode;
        /**
         * wvWinTopY and wvWinWidth are stored as given, with no bounds check against each other or
         * against any screen size.
         */
        private int wvWinTopY;
        private int wvWinWidth;

        public String getWvWinBgColor() {
            return this.wvWinBgColor;
        }

        public int getWvWinBgMode() {
            return this.wvWinBgMode;
        }

        public int getWvWinCloseActionType() {
            return this.wvWinCloseActionType;
        }

        public int getWvWinMode() {
            return this.wvWinMode;
        }

        public int getWvWinTopY() {
            return this.wvWinTopY;
        }

        public int getWvWinWidth() {
            return this.wvWinWidth;
        }

        public void setWvWinBgColor(String wvWinBgColor) {
            this.wvWinBgColor = wvWinBgColor;
        }

        public void setWvWinBgMode(int wvWinBgMode) {
            this.wvWinBgMode = wvWinBgMode;
        }

        public void setWvWinCloseActionType(int wvWinCloseActionType) {
            this.wvWinCloseActionType = wvWinCloseActionType;
        }

        public void setWvWinMode(int wvWinMode) {
            this.wvWinMode = wvWinMode;
        }

        public void setWvWinTopY(int wvWinTopY) {
            this.wvWinTopY = wvWinTopY;
        }

        public void setWvWinWidth(int wvWinWidth) {
            this.wvWinWidth = wvWinWidth;
        }
    }
}
