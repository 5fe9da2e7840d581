/*
 * Two-outcome callback: completion without a result, or failure carrying a reason.
 */
package com.ellaren.auth;

public interface ResultCallback2 {

    void onComplete();
    void onError(Object reason);
}
