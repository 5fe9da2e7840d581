/*
 * Loads the terms as HTML, shows them with tappable links, and sends acceptance when the button is
 * pressed, with this activity as the TermsListener for both requests. Each request shows the
 * loading dialog first, and onTermsLoaded or onError dismisses it on the UI thread. Acceptance
 * closes the screen with RESULT_OK.
 */
package com.ellaren.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaren.chat.service.TermsHelper;
import com.ellaren.control.callback.TermsListener;
import com.ellaren.grupoft.R;

/**
 * Terms of use screen, opened from the settings menu: shows the terms that TermsHelper loads and
 * sends their acceptance. An unauthorized answer returns 1800 to the settings menu.
 */
public class TermsOfUseActivity extends WhitelabelActivity implements TermsListener {

    private TextView termsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        termsView = findViewById(R.id.txt_terms);
        // Without this movement method, links in the HTML text render but do not respond to taps.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                TermsHelper.acceptTerms(TermsOfUseActivity.this, TermsOfUseActivity.this);
            }
        });
        showLoadingDialog();
        TermsHelper.loadTerms(this, this);
    }

    @Override
    public void onTermsLoaded(final String terms) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                termsView.setText(Html.fromHtml(terms));
            }
        });
    }

    @Override
    public void onTermsAccepted() {
        // The caller learns of the acceptance only through RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onUnauthorized() {
        setResult(1800);
        finish();
    }

    @Override
    public void onNoPermission() {
        // No permission is handled like any other error: the dialog is dismissed and the same
        // toast is shown.
        onError(null);
    }

    @Override
    public void onError(Object error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                Toast.makeText(TermsOfUseActivity.this, R.string.error_title, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
