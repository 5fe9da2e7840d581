package com.ellaren.network;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ellaren.util.BreadcrumbLogger;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.android.gms.security.ProviderInstaller;

import java.util.UUID;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {
    /**
     * Instala o {@link ProviderInstaller} em versoes anteriores ao Lollipop.
     * @param context eh o context usado para instalar
     */
    public static void installSecurityProvider(Context context) {
        // Below Lollipop the provider install is requested asynchronously; from Lollipop on
        // nothing is installed here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeededAsync(context, new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {
                    }

                    // A failed install is only reported as a warning, so the request path
                    // continues either way.
                    @Override
                    public void onProviderInstallFailed(int errorCode, Intent intent) {
                        BreadcrumbLogger.captureWarning("Houve falha na instalaçao do Provider",
                                new Exception());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Faz uma simplesRequisicao
     * @param context é o context source
     * @param url é a url de destino
     * @param json é o jsonObject que será passado no body
     * @param method é a HttpMethod a ser usada
     * @param callback é o callback de retorno
     */
    public static void sendRequest(Context context, String url,
                                   JSONObject json, HttpMethod method,
                                   Callback callback) throws JSONException {
        // The setting: the system property "ellaren.server" (e.g. http://127.0.0.1:8080), when set,
        // replaces scheme, host and port of the URL; unset, the URL goes out as written.
        String server = System.getProperty("ellaren.server");
        if (server != null) {
            url = server + url.replaceFirst("^\\w+://[^/]*", "");
        }
        // The random UUID tags the request and is written to the breadcrumb, so log lines for one
        // call can be matched with its response.
        String uuid = UUID.randomUUID().toString();
        // A new cookie jar over shared preferences is built on every call, so cookies persist
        // across requests through storage, not through a shared client.
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(),
                new SharedPrefsCookiePersistor(context));
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .cookieJar(cookieJar);
        clientBuilder.interceptors().add(new AppHeaderInterceptor("grupoft", "5.13.0"));
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("x-ellaren-platform", "Android")
                .url(url)
                .tag(uuid);
        // A null body becomes an empty object so app_version can always be added.
        if (json == null) {
            json = new JSONObject();
        }
        // Every request body carries app_version, even one passed in by the caller.
        json.put("app_version", "5.13.0");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // GET matches no branch, so its body is built but never attached.
        if (method == HttpMethod.DELETE) {
            requestBuilder.delete(body);
        } else if (method == HttpMethod.POST) {
            requestBuilder.post(body);
        } else if (method == HttpMethod.PUT) {
            requestBuilder.put(body);
        } else if (method == HttpMethod.PATCH) {
            requestBuilder.patch(body);
        }
        BreadcrumbLogger.addBreadcrumb("doingSimpleRequest: UUID: " + uuid + ". Accessing: " + url);
        // The call is enqueued, so the callback runs later and this method returns at once.
        client.newCall(requestBuilder.build()).enqueue(callback);
    }
    /**
     * Metodos HTTP suportados
     */
    public enum HttpMethod {POST, DELETE, GET, PUT, PATCH}
}
