/*
 * The callback for init; SdkContext.init calls onSuccess after its configuration call returns.
 */
package app.sdk;

public interface InitCallback {

    void onSuccess();

    void onFailure();
}
