/*
 * Callbacks that report a setup step's lifecycle and busy state.
 */
package app.setup.step;

public interface SetupStepListener {
	void onStart();

	void onRetry();

	void onSuccess();

	void onFailure();

	void setBusy(boolean busy);

	void onCancel();
}
