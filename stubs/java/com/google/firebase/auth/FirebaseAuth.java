// Stand-in for Firebase Authentication (not served; a hosted sign-in service): a custom-token
// sign-in that succeeds for any non-empty token, so the app's chat can start.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) {
            return Tasks.forException(new FirebaseException("empty custom token"));
        }
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    /**
     * Does nothing here, as no signed-in user is kept.
     */
    public void signOut() {
    }
}
