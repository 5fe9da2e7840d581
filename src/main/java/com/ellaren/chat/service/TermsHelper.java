/*
 * Fetches and accepts the app's terms of use through EndpointService and reports to a
 * TermsListener. loadTerms reads use_terms from the response, and acceptTerms marks the stored
 * user as having accepted once the server confirms. Both share handleError, which checks for
 * unauthorized first, then missing permission, and otherwise reports a generic error.
 */
package com.ellaren.chat.service;

import android.content.Context;

import com.ellaren.auth.ResponseStatus;
import com.ellaren.control.callback.TermsListener;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.domain.service.EndpointService;
import com.ellaren.model.User;
import com.ellaren.network.ControllerClient;
import com.fasterxml.jackson.databind.JsonNode;

public class TermsHelper {
    public static void acceptTerms(final Context context, final TermsListener listener) {
        EndpointService.putAppResource(context, new ControllerClient.ResponseCallback() {
            @Override
            public void onError(Object o) {
                handleError(o, listener);
            }

            @Override
            public void onSuccess(Object o) {
                // The local flag is set only after the server accepts, and this step relies on a
                // user already being stored.
                User user = UserDao.getUser(context);
                user.setAcceptUseTerms(true);
                UserDao.saveUser(context, user);
                if (listener != null)
                    listener.onTermsAccepted();
            }
        });
    }

    public static void loadTerms(final Context context, final TermsListener listener) {
        EndpointService.getAppResource(context, new ControllerClient.ResponseCallback() {
            @Override
            public final void onError(final Object response) {
                handleError(response, listener);
            }

            @Override
            public final void onSuccess(final Object response) {
                // A non-JSON response, or one without use_terms, produces no listener call at all.
                if (response instanceof JsonNode) {
                    JsonNode json = (JsonNode)response;
                    if (json.has("use_terms")) {
                        String terms = json.get("use_terms").asText();
                        // Text that Utils.validateStringEmpty flags is reported as BAD_REQUEST
                        // instead of being loaded.
                        if (!Utils.validateStringEmpty(terms)) {
                            if (listener != null)
                                listener.onTermsLoaded(terms);
                        } else {
                            if (listener != null)
                                listener.onError(ResponseStatus.BAD_REQUEST);
                        }
                    }
                }
            }
        });
    }

    private static void handleError(final Object response, final TermsListener listener) {
        // With a null listener, failures are silently ignored.
        if (listener == null) return;

        if (Utils.isUnauthorized(response))
            listener.onUnauthorized();
        else if (Utils.isNotHasPermission(response))
            listener.onNoPermission();
        else
            listener.onError(response);
    }
}
