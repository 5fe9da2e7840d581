// Stand-in for Google Play services' SMS retriever client (not served). Without Play services no SMS can be
// watched for, so the request fails.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
        return Tasks.forException(new IllegalStateException("Google Play services are not available"));
    }
}
