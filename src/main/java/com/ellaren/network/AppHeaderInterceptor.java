/*
 * An OkHttp interceptor that rebuilds each outgoing request with two fixed headers, then passes it
 * down the chain. The header values are the app name and version given to the constructor.
 */
package com.ellaren.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the app's name and version to every request as headers.
 */
public class AppHeaderInterceptor implements Interceptor {
    private final String appName;
    private final String appVersion;

    public AppHeaderInterceptor(String appName, String appVersion) {
        this.appName = appName;
        this.appVersion = appVersion;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any earlier value of the same name rather than adding another. A
        // request that already carries these headers therefore leaves with exactly one of each.
        return chain.proceed(chain.request().newBuilder()
                .header("x-ellaren-app", appName)
                .header("x-ellaren-app-version", appVersion)
                .build());
    }
}
