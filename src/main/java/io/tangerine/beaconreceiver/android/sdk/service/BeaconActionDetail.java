/*
 * Mutable holder for one action: its display texts, button captions, parameters, web view settings
 * and trigger rules. Most fields are plain getter and setter pairs that store values as given. The
 * two trigger setters take text instead and convert it through enum lookups. A name that matches
 * nothing therefore leaves that field null rather than throwing an exception, so readers of
 * getTriggerTiming and getTriggerDistance have to expect null.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import io.tangerine.beaconreceiver.android.sdk.application.ActionType;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionDetailsAppResponse;

/**
 * One action as the SDK keeps it: filled from GetActionDetailsApp and stored with
 * ActionDetailAdapter. actionId -1 means none, and ljActionID is used instead.
 */
public class BeaconActionDetail {
    private String displayTitle;
    private String displayText;
    /**
     * Kept as the text received; no conversion to a boolean happens in this class.
     */
    private String active;
    /**
     * Four free-form text slots stored exactly as set; nothing in this class interprets them.
     */
    private String parameter;
    private String parameter2;
    private String parameter3;
    private String parameter4;
    private String url;
    private String name;
    /**
     * Stored as text and returned unchanged; this class computes no hash of its own.
     */
    private String actionDetailHash;
    private String contentUrl;
    private String contentType;
    private String adID;
    private String notifyId;
    private String sound;
    private String detailButtonCaption;
    private String closeButtonCaption;
    private String urlSchemeAndroid;
    private String eventId;
    private String notificationWindowType;
    private String backButton;
    private String closeButton;
    private String isHashChange;
    private String frequencyAETX;
    /**
     * Starts at -1 instead of the default 0, so getActionId returns -1 until setActionId is
     * called.
     */
    private long actionId = -1;
    /**
     * Unlike actionId, this defaults to 0 when it is never set.
     */
    private long ljActionID;
    private ActionType actionType;
    /**
     * The nested response objects are held by reference, so changing them later also changes what
     * this detail returns.
     */
    private GetActionDetailsAppResponse.WVWindow wvWindow;
    private GetActionDetailsAppResponse.WVHeader wvHeader;
    /**
     * Only the String setter fills this, so it holds either a converted TriggerTiming or null.
     */
    private TriggerTiming triggerTiming;
    /**
     * Holds the converted band. BeaconDistance.find matches names ignoring case and returns null
     * for anything else, including null input.
     */
    private BeaconDistance triggerDistance;

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getParameter2() {
        return parameter2;
    }

    public void setParameter2(String parameter2) {
        this.parameter2 = parameter2;
    }

    public String getParameter3() {
        return parameter3;
    }

    public void setParameter3(String parameter3) {
        this.parameter3 = parameter3;
    }

    public String getParameter4() {
        return parameter4;
    }

    public void setParameter4(String parameter4) {
        this.parameter4 = parameter4;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActionDetailHash() {
        return actionDetailHash;
    }

    public void setActionDetailHash(String actionDetailHash) {
        this.actionDetailHash = actionDetailHash;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getAdID() {
        return adID;
    }

    public void setAdID(String adID) {
        this.adID = adID;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getDetailButtonCaption() {
        return detailButtonCaption;
    }

    public void setDetailButtonCaption(String detailButtonCaption) {
        this.detailButtonCaption = detailButtonCaption;
    }

    public String getCloseButtonCaption() {
        return closeButtonCaption;
    }

    public void setCloseButtonCaption(String closeButtonCaption) {
        this.closeButtonCaption = closeButtonCaption;
    }

    public String getUrlSchemeAndroid() {
        return urlSchemeAndroid;
    }

    public void setUrlSchemeAndroid(String urlSchemeAndroid) {
        this.urlSchemeAndroid = urlSchemeAndroid;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getNotificationWindowType() {
        return notificationWindowType;
    }

    public void setNotificationWindowType(String notificationWindowType) {
        this.notificationWindowType = notificationWindowType;
    }

    public String getBackButton() {
        return backButton;
    }

    public void setBackButton(String backButton) {
        this.backButton = backButton;
    }

    public String getCloseButton() {
        return closeButton;
    }

    public void setCloseButton(String closeButton) {
        this.closeButton = closeButton;
    }

    public String getIsHashChange() {
        return isHashChange;
    }

    public void setIsHashChange(String isHashChange) {
        this.isHashChange = isHashChange;
    }

    public String getFrequencyAETX() {
        return frequencyAETX;
    }

    public void setFrequencyAETX(String frequencyAETX) {
        this.frequencyAETX = frequencyAETX;
    }

    public long getActionId() {
        return actionId;
    }

    /**
     * Setting -1 again puts the detail back into the state of having no action id.
     */
    public void setActionId(long actionId) {
        this.actionId = actionId;
    }

    public long getLjActionID() {
        return ljActionID;
    }

    /**
     * Stored independently of actionId; setting one never changes the other.
     */
    public void setLjActionID(long ljActionID) {
        this.ljActionID = ljActionID;
    }

    public ActionType getActionType() {
        return actionType;
    }

    /**
     * Takes the enum directly, unlike the two trigger fields, which are set from text.
     */
    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public GetActionDetailsAppResponse.WVWindow getWvWindow() {
        return wvWindow;
    }

    public void setWvWindow(GetActionDetailsAppResponse.WVWindow wvWindow) {
        this.wvWindow = wvWindow;
    }

    public GetActionDetailsAppResponse.WVHeader getWvHeader() {
        return wvHeader;
    }

    public void setWvHeader(GetActionDetailsAppResponse.WVHeader wvHeader) {
        this.wvHeader = wvHeader;
    }

    /**
     * Returns the value already converted by setTriggerTiming; there is no setter that takes a
     * TriggerTiming directly.
     */
    public TriggerTiming getTriggerTiming() {
        return triggerTiming;
    }

    /**
     * Takes the enum name in any case ("enter", "ENTER"); an unknown value clears the timing.
     */
    public void setTriggerTiming(String triggerTiming) {
        this.triggerTiming = TriggerTiming.find(triggerTiming);
    }

    /**
     * Compared by ordinal with a beacon's band. With FAR here, IMMEDIATE (0), NEAR (1) and FAR (2)
     * all qualify; with IMMEDIATE, only IMMEDIATE does.
     */
    public BeaconDistance getTriggerDistance() {
        return triggerDistance;
    }

    /**
     * "near" or "Near" gives NEAR, while an unmatched name or null gives null, which replaces any
     * earlier value.
     */
    public void setTriggerDistance(String triggerDistance) {
        this.triggerDistance = BeaconDistance.find(triggerDistance);
    }
}
