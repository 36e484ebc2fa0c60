package li.yapp.sdk;

import dagger.MembersInjector;

import javax.inject.Provider;

import li.yapp.sdk.features_y4c.auth.AuthenticationManager;
import li.yapp.sdk.rx.request.RequestCacheObservable;

import okhttp3.OkHttpClient;

public final class YLSplashActivity_MembersInjector implements MembersInjector<YLSplashActivity> {
    public final Provider<OkHttpClient> okHttpClientProvider;
    public final Provider<AuthenticationManager> authenticationManagerProvider;
    public final Provider<RequestCacheObservable> requestCacheObservableProvider;

    public YLSplashActivity_MembersInjector(Provider<OkHttpClient> provider, Provider<AuthenticationManager> provider2, Provider<RequestCacheObservable> provider3) {
        this.okHttpClientProvider = provider;
        this.authenticationManagerProvider = provider2;
        this.requestCacheObservableProvider = provider3;
    }

    public static MembersInjector<YLSplashActivity> create(Provider<OkHttpClient> provider, Provider<AuthenticationManager> provider2, Provider<RequestCacheObservable> provider3) {
        return new YLSplashActivity_MembersInjector(provider, provider2, provider3);
    }

    /**
     * Each call takes a fresh value from every provider and assigns the fields in this order:
     * client, authentication manager, request cache.
     */
    public void injectMembers(YLSplashActivity yLSplashActivity) {
        injectOkHttpClient(yLSplashActivity, this.okHttpClientProvider.get());
        injectAuthenticationManager(yLSplashActivity, this.authenticationManagerProvider.get());
        injectRequestCacheObservable(yLSplashActivity, this.requestCacheObservableProvider.get());
    }

    /**
     * These static setters write straight to the activity's fields, so the fields must be
     * reachable from this package. They can be used without a provider.
     */
    public static void injectOkHttpClient(YLSplashActivity yLSplashActivity, OkHttpClient okHttpClient) {
        yLSplashActivity.okHttpClient = okHttpClient;
    }

    public static void injectAuthenticationManager(YLSplashActivity yLSplashActivity, AuthenticationManager authenticationManager) {
        yLSplashActivity.authenticationManager = authenticationManager;
    }

    public static void injectRequestCacheObservable(YLSplashActivity yLSplashActivity, RequestCacheObservable requestCacheObservable) {
        yLSplashActivity.requestCacheObservable = requestCacheObservable;
    }
}
