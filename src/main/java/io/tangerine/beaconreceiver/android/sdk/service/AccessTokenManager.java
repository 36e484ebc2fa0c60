/*
 * Keeps an app access token for the beacon receiver service. It gets the token from the server API
 * using the service's credentials, tracks its expiry in epoch milliseconds, and caches the
 * server's auth response, whose init parameters can also be refreshed on their own. Callers go
 * through isValid, refreshIfNecessary or refreshInitParams. When no token is held in memory,
 * isValid first loads one and its expiry from SharedPreferences. A successful fetch applies the
 * response's API timeout to the server API, writes state to preferences and notifies the service
 * listener, including the old and new foreground-service setting. setContext must come before
 * anything can be loaded or saved.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import io.tangerine.beaconreceiver.android.sdk.TGRException;
import io.tangerine.beaconreceiver.android.sdk.application.ErrorType;
import io.tangerine.beaconreceiver.android.sdk.application.TGRSystemInfo;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.StatusCode;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.Date;

/**
 * The fetch paths take TOKEN_FETCH_LOCK and then, through isValid, VALIDITY_CHECK_LOCK; the shown
 * code never takes them in the opposite order.
 */
class AccessTokenManager {

    public static final String TAG = "AccessTokenManager";

    /**
     * Subtracted from the server's TTL, so a token counts as expired 300000 ms (5 minutes) before
     * the server's own deadline.
     */
    public static final int EXPIRATION_MARGIN = 5 * 60 * 1000; // milliseconds

    /**
     * Both locks are static, so they serialize validity checks and fetches across every instance
     * of this class, not just one.
     */
    private static final Object VALIDITY_CHECK_LOCK = new Object();
    private static final Object TOKEN_FETCH_LOCK = new Object();

    private final BeaconReceiverService mService;

    private AuthAppResponse authResponse;
    private String mAccessToken;
    /**
     * Epoch milliseconds, already reduced by EXPIRATION_MARGIN; 0, the preference default, counts
     * as expired.
     */
    private long mAccessTokenExpirationDate;
    /**
     * Update stamp of the init parameters held; isInitParamValid compares requested stamps against
     * it.
     */
    private long mInitParamsUpdateTime;
    private String handsetId;
    private Context mContext;

    /**
     * Returns null when there is no context, no saved JSON, or JSON that does not parse; parse
     * errors are logged, not thrown.
     */
    private AuthAppResponse fetchAuthAppResponseFromPreference() {
        try {
            Gson gson = getGson();

            SharedPreferences sharedPreferences = getSharedPreferences();

            if(sharedPreferences != null) {

                String authResponseJson = sharedPreferences.getString("TGR_AUTH_RESPONSE_JSON", "");

                if (!TextUtils.isEmpty(authResponseJson))
                    return gson.fromJson(authResponseJson, AuthAppResponse.class);
            }
        } catch (JsonSyntaxException e) {
            TGRLog.printStackTrace(e);
        }
        return null;
    }

    /**
     * Builds a new Gson on each call; the registered ActionDetailAdapter handles every
     * BeaconActionDetail met while reading or writing the stored response, and complex map keys
     * are written as key-value arrays instead of their toString form.
     */
    private Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.enableComplexMapKeySerialization();
        gsonBuilder.registerTypeAdapter(BeaconActionDetail.class, new ActionDetailAdapter());
        return gsonBuilder.create();
    }

    /**
     * Null until setContext has been called, and every caller skips its load or save in that case.
     */
    private SharedPreferences getSharedPreferences() {
        if(this.mContext != null) {
            return this.mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
        }

        return null;
    }

    public AccessTokenManager(BeaconReceiverService service) {
        mService = service;
    }

    /**
     * Errors reach the listener as NetworkAuth; with no listener they are dropped.
     */
    private void pushExceptionToListener(TGRException exception) {
        if (mService.getBeaconReceiverServiceListener() != null)
            mService.getBeaconReceiverServiceListener().onException(ErrorType.NetworkAuth, exception);
    }

    /**
     * Runs only while no token is in memory, so after a restart a stored token is reused without a
     * network call. If preferences exist but hold no expiry, the date becomes 0, which isExpired
     * treats as expired.
     */
    private void setUpAuthData() {
        if (TextUtils.isEmpty(mAccessToken)) {
            this.authResponse = fetchAuthAppResponseFromPreference();
            if(this.authResponse != null) {
                mAccessToken = this.authResponse.getAccessToken();
                mInitParamsUpdateTime = this.authResponse.getInitParamsUpdateTime();

                SharedPreferences sharedPreferences = getSharedPreferences();
                if(sharedPreferences != null) {
                    mAccessTokenExpirationDate = sharedPreferences.getLong("TGR_AUTH_TOKEN_EXPIRATION_DATE", 0);
                }
            }
        }
    }

    /**
     * Makes a fresh init-params response a complete replacement by copying the token, TTL and
     * UUIDs from the current response into it. It then becomes the current response, is saved as
     * JSON, has its timeout applied and its update stamp recorded. Any exception is logged and
     * swallowed; with no current response the copy throws first and nothing changes.
     */
    private void updateInitParamToAuthAppResponse(AuthAppResponse anotherAuthResponse) {
        if(anotherAuthResponse == null)
            return;

        try {
            anotherAuthResponse.setAccessToken(this.getAuthResponse().getAccessToken());
            anotherAuthResponse.setAccessTokenttl(this.getAuthResponse().getAccessTokenttl());

            anotherAuthResponse.setUuids(this.getAuthResponse().getUuids());

            setAuthResponse(anotherAuthResponse);

            Gson gson = getGson();
            String authResponseJson = gson.toJson(anotherAuthResponse);

            // The timeout string is multiplied by 1000 before it reaches the server API, so "2.5"
            // gives 2500.0. A value that does not parse throws here, after the new response was
            // set but before it is saved.
            double apiTimeout = Double.parseDouble(this.getAuthResponse().getApiTimeout());
            mService.getServerApi().setConnectionTimeout(apiTimeout * 1000);
            mService.getServerApi().setSoTimeout(apiTimeout * 1000);

            mInitParamsUpdateTime = this.getAuthResponse().getInitParamsUpdateTime();

            SharedPreferences sharedPreferences = getSharedPreferences();
            if(sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("TGR_AUTH_RESPONSE_JSON", authResponseJson);

                // read the stored Foreground Service state before saving the new one
                String previousForeground = sharedPreferences.getString("IS_FOREGROUND_SERVICE", "OFF");
                // A null setting is stored and reported as OFF, while an empty string is kept as
                // it is.
                String currentForeground = this.getAuthResponse().getForeGroundService() != null ?
                        this.getAuthResponse().getForeGroundService() : "OFF";

                editor.putString("IS_FOREGROUND_SERVICE", currentForeground);

                // apply updates the in-memory preferences at once, which is why the old foreground
                // value had to be read before it.
                editor.apply();

                // report the previous and current Foreground Service state to the listener
                if (mService.getBeaconReceiverServiceListener() != null) {
                    // Reached only when a context is set; without one the response is swapped but
                    // no callback fires.
                    mService.getBeaconReceiverServiceListener().onInitParamRefreshed();
                    mService.getBeaconReceiverServiceListener()
                        .onForegroundServiceChange(
                            previousForeground,
                            currentForeground,
                            this.getAuthResponse().getForegroundServiceTitle(),
                            this.getAuthResponse().getForegroundServiceText()
                        );
                }
            }
        }
        catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public long getAccessTokenExpirationDate() {
        return mAccessTokenExpirationDate;
    }

    public AuthAppResponse getAuthResponse() { return authResponse; }

    public String getHandsetId() {
        return handsetId;
    }

    public long getInitParamsUpdateTime() {
        return mInitParamsUpdateTime;
    }

    /**
     * Strict comparison with the wall clock: an expiry of 0 or any past time is expired.
     */
    public boolean isExpired() {
        return mAccessTokenExpirationDate < System.currentTimeMillis();
    }

    /**
     * True when the held stamp is at least the requested one. Held 120 with 100 requested gives
     * true; held 100 with 120 requested gives false, and refreshInitParams then asks the server.
     */
    public boolean isInitParamValid(long initParamsUpdateTime) {
        try {
            return mInitParamsUpdateTime >= initParamsUpdateTime;
        }
        catch (Exception ex) {
            TGRLog.printStackTrace(ex);
        }

        return false;
    }

    /**
     * May load the token from preferences before judging it. An absent token, or one past its
     * expiry, gives false.
     */
    public boolean isValid() {
        synchronized (VALIDITY_CHECK_LOCK) {
            setUpAuthData();
            return mAccessToken != null && !isExpired();
        }
    }

    /**
     * isFirst takes the fetch path directly, which still returns early while the current token is
     * valid.
     */
    public boolean refresh(boolean isFirst) {
        return isFirst ? refresh() : refreshIfNecessary();
    }

    /**
     * Checks first without the fetch lock so the common valid case skips it. refresh checks again
     * under the lock, so callers that waited find the token another caller just fetched instead of
     * fetching again.
     */
    public boolean refreshIfNecessary() {
        return isValid() || refresh();
    }

    /**
     * Makes sure the init parameters are at least as new as initParamsUpdateTime. An invalid token
     * leads to a full refresh, whose response carries its own init parameters. Otherwise the
     * server is asked under the fetch lock: OK merges the result, and INVALID_ACCESS_TOKEN
     * triggers a token refresh. Any other status, and any exception, including those thrown below,
     * is logged and rethrown as one TGRException with the same message.
     */
    public boolean refreshInitParams(long initParamsUpdateTime) throws TGRException {
        try {
            if (!isValid())
                return refresh();

            StatusCode status;
            synchronized (TOKEN_FETCH_LOCK) {
                // Rechecked under the lock so a caller that waited while another fetched does not
                // fetch again.
                if(isInitParamValid(initParamsUpdateTime))
                    return true;

                AuthAppResponse anotherAuthAppResponse = mService.getServerApi().getInitParamsApp(getAccessToken());

                if (anotherAuthAppResponse == null) {
                    throw new TGRException("Invalid init params response from server");
                }

                status = StatusCode.getByCode(anotherAuthAppResponse.getStatus());
                if (status == StatusCode.OK) {
                    updateInitParamToAuthAppResponse(anotherAuthAppResponse);
                    return true;
                }
            }

            // Only a non-OK status gets here, because the OK branch returned inside the lock.
            if (status != StatusCode.INVALID_ACCESS_TOKEN)
                throw new TGRException("Failed to fetch init params");

            // A rejected token is answered with a refresh through the service's token manager;
            // false from it becomes an exception.
            boolean result = mService.getAccessTokenManager().refresh();
            if(!result) {
                throw new TGRException("Failed to refresh the access token.");
            }
            return true;
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
            throw new TGRException("Invalid init params response from server");
        }
    }

    /**
     * Fetches a new token unless the current one is still valid. The response replaces the cached
     * one, its timeout is applied, and the token, expiry and init stamp are taken from it. Any
     * failure is reported to the listener as NetworkAuth and gives false.
     */
    public boolean refresh() {
        synchronized (TOKEN_FETCH_LOCK) {
            if(isValid())
                return true;

            if (!Net.isConnected(mService)) {
                String errorMessage = "Cannot refresh the access token "
                        + "because the network is not connected.";
                pushExceptionToListener(new TGRException(errorMessage));
            }

            try {

                int developerId = mService.getCredentialsManager().getDeveloperId();
                int applicationId = mService.getCredentialsManager().getApplicationId();
                int serviceId = mService.getCredentialsManager().getServiceId();


                // With a handset id, the request also carries the current timestamp (Tokyo time).
                String handsetId = getHandsetId();
                if(handsetId != null) {

                    String timestamp = TGRSystemInfo.getNowTimestampTokyo();

                    this.setAuthResponse(mService.getServerApi().authApp(developerId, applicationId, serviceId, handsetId, timestamp, this.mContext));
                }
                else
                    this.setAuthResponse(mService.getServerApi().authApp(developerId, applicationId, serviceId, this.mContext));

                double apiTimeout = Double.parseDouble(this.getAuthResponse().getApiTimeout());
                mService.getServerApi().setConnectionTimeout(apiTimeout * 1000);
                mService.getServerApi().setSoTimeout(apiTimeout * 1000);

                String accessToken = this.getAuthResponse().getAccessToken();
                // The TTL is added as milliseconds. With a ttl of 3600000 at time T, expiry is T +
                // 3600000 - 300000, 55 minutes later; a TTL of 300000 or less gives an expiry no
                // later than now.
                int tokenTimeToLive = this.getAuthResponse().getAccessTokenttl();
                long expirationDate =
                        System.currentTimeMillis() + tokenTimeToLive - EXPIRATION_MARGIN;

                if (mService.isLoggable(TAG, Log.DEBUG)) {
                    String formattedMessage = "Access token refreshed\n"
                            + "  access token = %s\n"
                            + "  ttl = %d\n"
                            + "  expiration date = %s";

                    String message = String.format(formattedMessage, accessToken, tokenTimeToLive,
                            new Date(expirationDate));
                }

                // Set only after the response was read and its timeout applied, so an exception
                // above keeps the previous token and expiry, though the cached response has
                // already been replaced.
                mAccessToken = accessToken;
                mAccessTokenExpirationDate = expirationDate;
                mInitParamsUpdateTime = this.getAuthResponse().getInitParamsUpdateTime();

                SharedPreferences sharedPreferences = getSharedPreferences();
                if(sharedPreferences != null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Only the expiry is saved here; setUpAuthData reads it back when no token is
                    // in memory.
                    editor.putLong("TGR_AUTH_TOKEN_EXPIRATION_DATE", mAccessTokenExpirationDate);

                    // read the stored Foreground Service state before saving the new one
                    String previousForeground = sharedPreferences.getString("IS_FOREGROUND_SERVICE", "OFF");
                    // Both null and empty settings are stored and reported as OFF.
                    String currentForeground = TextUtils.isEmpty(this.getAuthResponse().getForeGroundService()) ?
                            "OFF" : this.getAuthResponse().getForeGroundService();

                    editor.putString("IS_FOREGROUND_SERVICE", currentForeground);

                    editor.apply();

                    // report the new token and the Foreground Service state to the listener
                    if (mService.getBeaconReceiverServiceListener() != null) {
                        // These callbacks fire only when a context is set, because they sit inside
                        // the preferences branch.
                        mService.getBeaconReceiverServiceListener().onAccessTokenRefreshed(accessToken, expirationDate);
                        mService.getBeaconReceiverServiceListener()
                                .onForegroundServiceChange(
                                        previousForeground,
                                        currentForeground,
                                        this.getAuthResponse().getForegroundServiceTitle(),
                                        this.getAuthResponse().getForegroundServiceText()
                                );
                    }
                }
                return true;
            } catch (Exception ex) {
                pushExceptionToListener(new TGRException(ex));
            }

            return false;
        }
    }

    /**
     * The setters below bypass both locks and persist nothing to preferences.
     */
    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setAccessTokenExpirationDate(long accessTokenExpirationDate) {
        mAccessTokenExpirationDate = accessTokenExpirationDate;
    }

    public void setAuthResponse(AuthAppResponse response) {
        this.authResponse = response;
    }

    /**
     * Needed before any preference load or save; while it is null those steps are skipped.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setHandsetId(String handsetId) {
        this.handsetId = handsetId;
    }

    public void setInitParamsUpdateTime(long init_params_update_time) {
        mInitParamsUpdateTime = init_params_update_time;
    }
}
