/*
 * Converts a BeaconActionDetail to and from a flat JSON object with short keys such as title,
 * param and aetx, for Gson instances that register it. serialize omits null fields. deserialize
 * gives some missing fields empty strings and leaves the rest unset, so a null title written out
 * comes back as "". The nested wvWindow and wvHeader objects travel as JSON text inside a string
 * value, encoded and decoded with a separate plain Gson. actionType is the one key both directions
 * require: it is written from the enum's getName and read back through ActionType.getEnumByString.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.tangerine.beaconreceiver.android.sdk.application.ActionType;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionDetailsAppResponse;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.lang.reflect.Type;

/**
 * Holds no fields, so one instance can serve any number of calls.
 */
public class ActionDetailAdapter implements JsonSerializer<BeaconActionDetail>, JsonDeserializer<BeaconActionDetail> {
    /**
     * Plain Gson without this adapter, built anew for each use and used only for the WVWindow and
     * WVHeader payloads.
     */
    private Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.enableComplexMapKeySerialization();
        return gsonBuilder.create();
    }

    @Override
    public BeaconActionDetail deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // These empty-string defaults mean title, text, active and param are never left null by
        // this method; the same holds for event and notificationType further down.
        String displayText = "", displayTitle = "";
        String active = "", parameter = "";
        // getAsJsonObject throws IllegalStateException when the element is not an object, for
        // example an array or a bare string.
        JsonObject jsonObject = json.getAsJsonObject();

        ActionType actionType;

        if (jsonObject.has("title")) {
            displayTitle = jsonObject.get("title").getAsString();
        }

        if (jsonObject.has("text")) {
            displayText = jsonObject.get("text").getAsString();
        }

        if (jsonObject.has("param")) {
            parameter = jsonObject.get("param").getAsString();
        }

        String eventId = "";
        if (jsonObject.has("event")) {
            eventId = jsonObject.get("event").getAsString();
        }

        String notificationType = "";
        if (jsonObject.has("notificationType")) {
            notificationType = jsonObject.get("notificationType").getAsString();
        }

        // The only key read without a has check, so an object with no actionType fails here with a
        // NullPointerException instead of producing a detail.
        actionType = ActionType.getEnumByString(jsonObject.get("actionType").getAsString());

        BeaconActionDetail actionDetail = new BeaconActionDetail();

        if (jsonObject.has("aetx")) {
            actionDetail.setFrequencyAETX(jsonObject.get("aetx").getAsString());
        }
        actionDetail.setDisplayTitle(displayTitle);
        actionDetail.setDisplayText(displayText);


        if (jsonObject.has("active")) {
            active = jsonObject.get("active").getAsString();
        }
        actionDetail.setActive(active);
        actionDetail.setParameter(parameter);

        // From here on, fields whose key is absent are not set at all, unlike the string defaults
        // above.
        if (jsonObject.has("backButton")) {
            actionDetail.setBackButton(jsonObject.get("backButton").getAsString());
        }
        if (jsonObject.has("closeButton")) {
            actionDetail.setCloseButton(jsonObject.get("closeButton").getAsString());
        }
        if (jsonObject.has("isHashChange")) {
            actionDetail.setIsHashChange(jsonObject.get("isHashChange").getAsString());
        }
        if (jsonObject.has("url")) {
            actionDetail.setUrl(jsonObject.get("url").getAsString());
        }
        if (jsonObject.has("name")) {
            actionDetail.setName(jsonObject.get("name").getAsString());
        }

        if (jsonObject.has("param2")) {
            actionDetail.setParameter2(jsonObject.get("param2").getAsString());
        }
        if (jsonObject.has("param3")) {
            actionDetail.setParameter3(jsonObject.get("param3").getAsString());
        }
        if (jsonObject.has("param4")) {
            actionDetail.setParameter4(jsonObject.get("param4").getAsString());
        }
        if (jsonObject.has("hash")) {
            actionDetail.setActionDetailHash(jsonObject.get("hash").getAsString());
        }
        // getAsLong also accepts a numeric string such as "42" through Gson's primitive parsing;
        // other text throws NumberFormatException.
        if (jsonObject.has("actionId")) {
            actionDetail.setActionId(jsonObject.get("actionId").getAsLong());
        }
        if (jsonObject.has("ljActionID")) {
            actionDetail.setLjActionID(jsonObject.get("ljActionID").getAsLong());
        }
        if (jsonObject.has("contentUrl")) {
            actionDetail.setContentUrl(jsonObject.get("contentUrl").getAsString());
        }
        if (jsonObject.has("contentType")) {
            actionDetail.setContentType(jsonObject.get("contentType").getAsString());
        }

        // serialize writes the trigger timing and distance as the enum constant's name(), and that
        // string is what these setters receive on the way back.
        if (jsonObject.has("timing")) {
            actionDetail.setTriggerTiming(jsonObject.get("timing").getAsString());
        }
        if (jsonObject.has("distance")) {
            actionDetail.setTriggerDistance(jsonObject.get("distance").getAsString());
        }

        if (jsonObject.has("adID")) {
            actionDetail.setAdID(jsonObject.get("adID").getAsString());
        }

        if (jsonObject.has("notifyId")) {
            actionDetail.setNotifyId(jsonObject.get("notifyId").getAsString());
        }

        if (jsonObject.has("sound")) {
            actionDetail.setSound(jsonObject.get("sound").getAsString());
        }

        if (jsonObject.has("detailButtonCaption")) {
            actionDetail.setDetailButtonCaption(jsonObject.get("detailButtonCaption").getAsString());
        }
        if (jsonObject.has("closeButtonCaption")) {
            actionDetail.setCloseButtonCaption(jsonObject.get("closeButtonCaption").getAsString());
        }
        if (jsonObject.has("urlSchemeAndroid")) {
            actionDetail.setUrlSchemeAndroid(jsonObject.get("urlSchemeAndroid").getAsString());
        }

        // The value is JSON text rather than an object, because serialize stores toJson output as
        // a string, so it is parsed a second time here. A parse failure is logged and leaves
        // wvWindow unset.
        if (jsonObject.has("wvWindow")) {
            try {
                Gson gson = getGson();
                String jsonValue = jsonObject.get("wvWindow").getAsString();
                if (TextUtils.isEmpty(jsonValue))
                    return null;
                else
                    actionDetail.setWvWindow(gson.fromJson(jsonValue, GetActionDetailsAppResponse.WVWindow.class));
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }

        // Same double-encoded handling as wvWindow, with the same logging of parse failures.
        if (jsonObject.has("wvHeader")) {
            try {
                Gson gson = getGson();
                String jsonValue = jsonObject.get("wvHeader").getAsString();
                if (TextUtils.isEmpty(jsonValue))
                    return null;
                else
                    actionDetail.setWvHeader(gson.fromJson(jsonValue, GetActionDetailsAppResponse.WVHeader.class));
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }

        // These three are set last, from values read before the detail object existed.
        actionDetail.setEventId(eventId);
        actionDetail.setActionType(actionType);
        actionDetail.setNotificationWindowType(notificationType);

        return actionDetail;
    }

    @Override
    public JsonElement serialize(BeaconActionDetail actionDetail, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObj = new JsonObject();

        // Null fields are skipped rather than written as JSON null, so every written value can be
        // read back with getAsString.
        if (actionDetail.getDisplayTitle() != null) {
            JsonElement titleObj = new JsonPrimitive(actionDetail.getDisplayTitle());
            jsonObj.add("title", titleObj);
        }
        if (actionDetail.getDisplayText() != null) {
            JsonElement textObj = new JsonPrimitive(actionDetail.getDisplayText());
            jsonObj.add("text", textObj);
        }
        if (actionDetail.getActive() != null) {
            JsonElement activeObj = new JsonPrimitive(actionDetail.getActive());
            jsonObj.add("active", activeObj);
        }
        if (actionDetail.getParameter() != null) {
            JsonElement paramObj = new JsonPrimitive(actionDetail.getParameter());
            jsonObj.add("param", paramObj);
        }

        if (actionDetail.getParameter2() != null) {
            JsonElement paramObj2 = new JsonPrimitive(actionDetail.getParameter2());
            jsonObj.add("param2", paramObj2);
        }
        if (actionDetail.getParameter3() != null) {
            JsonElement paramObj3 = new JsonPrimitive(actionDetail.getParameter3());
            jsonObj.add("param3", paramObj3);
        }
        if (actionDetail.getParameter4() != null) {
            JsonElement paramObj4 = new JsonPrimitive(actionDetail.getParameter4());
            jsonObj.add("param4", paramObj4);
        }

        if (actionDetail.getEventId() != null) {
            JsonElement eventObj = new JsonPrimitive(actionDetail.getEventId());
            jsonObj.add("event", eventObj);
        }
        if (actionDetail.getActionDetailHash() != null) {
            JsonElement hashObj = new JsonPrimitive(actionDetail.getActionDetailHash());
            jsonObj.add("hash", hashObj);
        }

        if (actionDetail.getFrequencyAETX() != null) {
            JsonElement aetxObj = new JsonPrimitive(actionDetail.getFrequencyAETX());
            jsonObj.add("aetx", aetxObj);
        }

        if (actionDetail.getContentUrl() != null) {
            JsonElement contentUrlObj = new JsonPrimitive(actionDetail.getContentUrl());
            jsonObj.add("contentUrl", contentUrlObj);
        }

        if (actionDetail.getContentType() != null) {
            JsonElement contentTypeObj = new JsonPrimitive(actionDetail.getContentType());
            jsonObj.add("contentType", contentTypeObj);
        }

        // The enum is written by name(), not by any display string, so the read side gets the
        // constant's exact name.
        if (actionDetail.getTriggerTiming() != null) {
            JsonElement triggerTiming = new JsonPrimitive(actionDetail.getTriggerTiming().name());
            jsonObj.add("timing", triggerTiming);
        }

        if (actionDetail.getTriggerDistance() != null) {
            JsonElement triggerDistance = new JsonPrimitive(actionDetail.getTriggerDistance().name());
            jsonObj.add("distance", triggerDistance);
        }

        if (actionDetail.getBackButton() != null) {
            JsonElement backbuttonObj = new JsonPrimitive(actionDetail.getBackButton());
            jsonObj.add("backButton", backbuttonObj);
        }

        if (actionDetail.getCloseButton() != null) {
            JsonElement closebuttonObj = new JsonPrimitive(actionDetail.getCloseButton());
            jsonObj.add("closeButton", closebuttonObj);
        }

        if (actionDetail.getIsHashChange() != null) {
            JsonElement hashchangeObj = new JsonPrimitive(actionDetail.getIsHashChange());
            jsonObj.add("isHashChange", hashchangeObj);
        }

        if (actionDetail.getNotifyId() != null) {
            JsonElement notifyidObj = new JsonPrimitive(actionDetail.getNotifyId());
            jsonObj.add("notifyId", notifyidObj);
        }

        if (actionDetail.getParameter2() != null) {
            JsonElement paramObj2 = new JsonPrimitive(actionDetail.getParameter2());
            jsonObj.add("param2", paramObj2);
        }
        if (actionDetail.getParameter3() != null) {
            JsonElement paramObj3 = new JsonPrimitive(actionDetail.getParameter3());
            jsonObj.add("param3", paramObj3);
        }
        if (actionDetail.getParameter4() != null) {
            JsonElement paramObj4 = new JsonPrimitive(actionDetail.getParameter4());
            jsonObj.add("param4", paramObj4);
        }

        if (actionDetail.getUrl() != null) {
            JsonElement urlObj = new JsonPrimitive(actionDetail.getUrl());
            jsonObj.add("url", urlObj);
        }
        if (actionDetail.getName() != null) {
            JsonElement nameObj = new JsonPrimitive(actionDetail.getName());
            jsonObj.add("name", nameObj);
        }

        // actionId and ljActionID are written every time with no null check, so deserialize finds
        // both keys in any output of this method.
        JsonElement actionIdObj = new JsonPrimitive(actionDetail.getActionId());
        jsonObj.add("actionId", actionIdObj);

        JsonElement ljActionIdObj = new JsonPrimitive(actionDetail.getLjActionID());
        jsonObj.add("ljActionID", ljActionIdObj);

        // An empty notification type is left out as well as a null one; deserialize turns the
        // missing key into "", so both come back as "".
        if (actionDetail.getNotificationWindowType() != null && !actionDetail.getNotificationWindowType().equals("")) {
            JsonElement typeObj = new JsonPrimitive(actionDetail.getNotificationWindowType());
            jsonObj.add("notificationType", typeObj);
        }

        // Not null-checked: a detail without an action type cannot be serialized. getName supplies
        // the string that deserialize later passes to getEnumByString.
        JsonElement actionObj = new JsonPrimitive(actionDetail.getActionType().getName());
        jsonObj.add("actionType", actionObj);

        if (actionDetail.getAdID() != null) {
            JsonElement adIdObj = new JsonPrimitive(actionDetail.getAdID());
            jsonObj.add("adID", adIdObj);
        }

        if (actionDetail.getSound() != null) {
            JsonElement soundObj = new JsonPrimitive(actionDetail.getSound());
            jsonObj.add("sound", soundObj);
        }
        if (actionDetail.getDetailButtonCaption() != null) {
            JsonElement detailButtonCaptionObj = new JsonPrimitive(actionDetail.getDetailButtonCaption());
            jsonObj.add("detailButtonCaption", detailButtonCaptionObj);
        }
        if (actionDetail.getCloseButtonCaption() != null) {
            JsonElement closeButtonCaptionObj = new JsonPrimitive(actionDetail.getCloseButtonCaption());
            jsonObj.add("closeButtonCaption", closeButtonCaptionObj);
        }

        if (actionDetail.getUrlSchemeAndroid() != null) {
            JsonElement urlSchemeObj = new JsonPrimitive(actionDetail.getUrlSchemeAndroid());
            jsonObj.add("urlSchemeAndroid", urlSchemeObj);
        }

        // The window object is encoded to JSON text and stored as a string value, the form the
        // wvWindow branch of deserialize expects; an encoding failure is logged and the key is
        // left out.
        if (actionDetail.getWvWindow() != null) {
            try {
                Gson gson = getGson();
                String wvWindowJson = gson.toJson(actionDetail.getWvWindow());
                JsonElement wvWindowObj = new JsonPrimitive(wvWindowJson);
                jsonObj.add("wvWindow", wvWindowObj);
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }

        // Same string-wrapped encoding for the header, matching the wvHeader branch of
        // deserialize.
        if (actionDetail.getWvHeader() != null) {
            try {
                Gson gson = getGson();
                String wvHeaderJson = gson.toJson(actionDetail.getWvHeader());
                JsonElement wvHeaderObj = new JsonPrimitive(wvHeaderJson);
                jsonObj.add("wvHeader", wvHeaderObj);
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
        return jsonObj;
    }
}
