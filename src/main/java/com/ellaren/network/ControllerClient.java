package com.ellaren.network;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.auth.ResponseStatus;
import com.ellaren.core.view.Utils;
import com.ellaren.util.BreadcrumbLogger;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ControllerClient {
    /**
     * Faz a requisicao GET em background, e ignora o retorno do callback
     * @param context eh o context source
     * @param uri eh a parcela de endereco da uri
     */
    public static void getSilently(Context context, String uri) {
        get(context, uri, null);
    }
    /**
     * Afaz uma requisicao de acordo com o status passado como parametro
     * @param context é o context source
     * @param uri é a parcela do uri usada como parametro de URL
     * @param method é a HttpMethod selecionada
     * @param callback é o callback usado para receber a resposta
     */
    public static void sendWithMethod(Context context, String uri,
                                      ApiRequest.HttpMethod method,
                                      ResponseCallback callback) {
        send(context, uri, null, method, callback);
    }
    /**
     * de acordo com os dados passados no context, faz um requisicao da uri utilizando o metodo GET
     * @param context eh o context source
     * @param uri eh a parcela da url usada como parametro de URL
     * @param callback eh o callback usado para retornar a resposta
     * @see ControllerClient#sendWithMethod(Context, String, ApiRequest.HttpMethod,
     * ResponseCallback) para detalhes
     */
    public static void get(Context context, String uri, ResponseCallback callback) {
        send(context, uri, null, ApiRequest.HttpMethod.GET, callback);
    }
    /**
     * de acordo com os dados passados no context, faz um requisicao da uri utilizando o metodo POST
     * @param context eh o context source
     * @param uri eh a parcela da url usada como parametro de URL
     * @param json eh o JSONObject utilizado como parametro do metodo POST
     * @see ControllerClient#sendWithMethod(Context, String, ApiRequest.HttpMethod,
     * ResponseCallback)
     */
    public static void post(Context context, String uri, JSONObject json) {
        sendAuto(context, uri, json, null);
    }
    /**
     * Faz a requisicao de acordo com a preferencia do Metodo
     * @param context eh o context source
     * @param uri é o uri a ser enviado aos parametros da URL
     * @param json é o jsonObject enviado no body da requisicao
     * @param method é a HttpMethod que será usada
     * @param callback é o callback usado para retorno
     */
    public static void send(final Context context, final String uri,
                            final JSONObject json,
                            final ApiRequest.HttpMethod method,
                            final ResponseCallback callback) {
        // Any exception thrown while building or enqueuing the request is caught below, and the
        // callback gets an error instead.
        try {
            ApiRequest.sendRequest(context, uri, json, method, new Callback() {

                @Override
                public void onResponse(Call call, Response response) {
                    // The UUID logged here is the tag set in ApiRequest, letting the response be
                    // tied to its request breadcrumb.
                    int code = response.code();
                    BreadcrumbLogger.addBreadcrumb("ControllerResponse: UUID: " +
                            response.request().tag() + ". Reponse code: " + code);
                    handleResponse(response, callback);
                }

                @Override
                public void onFailure(Call call, final IOException e) {
                    // A null callback is allowed; failures are then only logged.
                    if (callback != null) {
                        resolveCallback(e);
                    }
                    BreadcrumbLogger.logException(e);
                }

                /**
                 * Resolve a resposta de acordo com a condicao recebida
                 * @param e eh a exceção recebida
                 */
                private void resolveCallback(IOException e) {
                    // An UnknownHostException is read as no connection; every other IOException
                    // becomes BAD_REQUEST.
                    callback.onError((e instanceof UnknownHostException) ? ResponseStatus
                            .NOTHING_INTERNET : ResponseStatus.BAD_REQUEST);
                }
            });
        } catch (Exception e) {
            BreadcrumbLogger.captureDebug("Error while get values", e);
            BreadcrumbLogger.logException(e);
            // With no callback the error is logged and nothing else happens.
            if (callback == null) {
                return;
            }
            // The exception message is compared by text with the status name; a null message does
            // not match.
            if (ResponseStatus.ERROR_ACCESS_MAIN_THREAD.toString().equals(e.getMessage())) {
                callback.onError(ResponseStatus.ERROR_ACCESS_MAIN_THREAD);
                e.printStackTrace();
            } else {
                callback.onError(ResponseStatus.ERROR_NOT_CREATED);
            }
        }
    }
    /**
     * faz uma requisicao automatica, caso o json seja passado, obrigatoriamente sera POST,
     * caso contrario sera GET
     * @param context é o context source
     * @param uri é o uri a ser enviado como parametro na URL
     * @param json é o jsonObject enviado a API
     * @param callback é o callback a ser usado como retorno
     * @see ControllerClient#sendWithMethod(Context, String, ApiRequest.HttpMethod, ResponseCallback)
     */
    public static void sendAuto(Context context, String uri,
                                JSONObject json,
                                final ControllerClient.ResponseCallback callback) {
        // A non-null json always means POST and a null one always means GET, so this cannot send
        // PUT, PATCH or DELETE.
        final ApiRequest.HttpMethod method;
        if (json != null) {
            method = ApiRequest.HttpMethod.POST;
        } else {
            method = ApiRequest.HttpMethod.GET;
        }
        send(context, uri, json, method, callback);
    }
    /**
     * Lida com a resposta baseado em possiveis cenarios de codigo de resposta
     * @param response é a resposta recebida da API
     * @param callback é o callback para ser usado como retorno
     */
    private static void handleResponse(Response response,
                                       ControllerClient.ResponseCallback callback) {
        int code = response.code();

        BreadcrumbLogger.logOnly("CONTROLLER response code :" + response.code());
        // Non-2xx codes are mapped to statuses and never reach the body parsing below.
        if (!response.isSuccessful()) {
            Object errorResolve;
            if (code == 400) {
                handleError(ResponseStatus.ERROR_NOT_CREATED, response, callback);
                return;
            } else if (code == 401) {
                // On 401 the shared request queue is cancelled even when no callback was given.
                EllarenApplication.getHttpClient().cancel(null);
                if (callback == null) {
                    return;
                }
                errorResolve = ResponseStatus.UNAUTHORIZED;
            } else {
                ResponseStatus status;
                switch (code) {
                    case 404:
                        status = ResponseStatus.ERROR_NOT_CREATED;
                        break;
                    case 403:
                        status = ResponseStatus.NO_HAS_PERMISSION;
                        break;
                    // Only 500 to 502 count as server errors; other 5xx codes fall to the default.
                    case 500:
                    case 501:
                    case 502:
                        status = ResponseStatus.SERVER_ERROR_CONNECTION;
                        break;
                    default:
                        status = ResponseStatus.ERROR_NOT_CREATED;
                        break;
                }
                handleError(status, response, callback);
                return;
            }
            callback.onError(errorResolve);
            return;
        }
        JsonNode rootNode = Utils.responseToJsonNode(response);
        if (rootNode != null) {

            // A body without a success field counts as success; only an explicit false is an
            // error.
            if (!rootNode.has("success") || rootNode.get("success").asBoolean()) {
                if (callback == null) {
                    return;
                }
                callback.onSuccess(rootNode);
                return;
            }
            Object errorResolve;
            // The message may be a nested JSON object; its inner message is used when present, and
            // a fixed text otherwise.
            if (rootNode.has("message") && Utils.isJson(rootNode.get("message").toString
                    ())) {
                if (!rootNode.get("message").has("message")) {
                    errorResolve = "Error o backend";
                    BreadcrumbLogger.logOnly("Error to get backend" + rootNode.get("message")
                            .toString());
                } else {
                    errorResolve = rootNode.get("message").get("message").asText();
                }
            } else {
                // When success is false and there is no message, the error resolves to null here.
                errorResolve = rootNode.has("message") ? rootNode.get("message").asText() : null;
            }
            if (callback == null) {
                return;
            }
            if (errorResolve == null) {
                errorResolve = ResponseStatus.RESPONSE_FALSE;
            }
            callback.onError(errorResolve);
            return;
        }
        // A 200 or 204 whose body does not parse as JSON still succeeds with a null result.
        if (response.code() == 204 || response.code() == 200) {
            if (callback == null) {
                return;
            }
            callback.onSuccess(null);
            return;
        }
        if (callback == null) {
            return;
        }
        // Any other 2xx without a JSON body is reported as an error.
        callback.onError(ResponseStatus.ERROR_NOT_CREATED);
    }
    /**
     * Resolve o erro da resposta, usando a mensagem do servidor quando houver
     * @param status é o status que deve ser passado padrão
     * @param response é o retorno do status recebido
     * @param callback é o callback a ser usado como retorno
     * @return é o texto do erro resolvido
     */
    private static String handleError(Enum status, Response response,
                                      ResponseCallback callback) {
        JsonNode rootNode = Utils.responseToJsonNode(response);
        String error = status.toString();
        if (rootNode != null) {

            if (callback != null) {
                String errorServer = "";
                if (rootNode.has("message")) {
                    errorServer = rootNode.get("message").asText();
                }
                BreadcrumbLogger.addBreadcrumb("ControllerResponse: errorServer= " + errorServer);

                // A server message equal to a ResponseStatus name replaces the status passed in;
                // otherwise the default status is kept.
                if (errorServer.length() > 0) {
                    error = errorServer;
                    for (ResponseStatus responseStatusName : ResponseStatus.values()) {
                        if (responseStatusName.toString().equals(errorServer)) {
                            error = errorServer;
                            status = responseStatusName;
                            break;
                        }
                    }
                }
                // The callback always receives an enum status here, never the server text held in
                // error.
                callback.onError(status);
            }
        } else if (callback != null) {
            // Without a JSON body the callback gets the status name as a String, not the enum.
            callback.onError(error);
        }
        BreadcrumbLogger.addBreadcrumb("ControllerResponse: error= " + error);
        return error;
    }
    /**
     * Interface ResponseCallback
     */
    public interface ResponseCallback {
        /**
         * Quando algo acontece com êxito
         * @param objectResponse é a o objeto da resposta
         */
        void onSuccess(Object objectResponse);
        /**
         * Caso tenha erros
         * @param error é o erro ocorrido
         */
        void onError(Object error);
    }
}
