/*
 * Gson model holding the screen name an analytics event reports.
 */
package li.yapp.sdk.model.gson;

@SuppressWarnings("unused")
public class YLAnalyticsEvent {
    public String screenName;
}
