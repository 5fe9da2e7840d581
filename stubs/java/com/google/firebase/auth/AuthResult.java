// Stand-in for Firebase Authentication's AuthResult (not served; a hosted sign-in service).
package com.google.firebase.auth;

public interface AuthResult {
}
