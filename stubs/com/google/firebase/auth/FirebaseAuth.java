/*
 * Stand-in for Firebase sign-in, which no registry here serves (see PhoneAuthProvider): it keeps
 * the signed-in user for this process. A credential signs in only with the code that
 * PhoneAuthProvider sent for its verification id, and the same number always gets the same uid.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    /**
     * Needs no FirebaseApp, unlike Firebase, which throws when none is initialized.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String number = PhoneAuthProvider.getInstance().verifiedNumber(credential);
        if (number == null) {
            return Tasks.forException(new FirebaseException("The verification code is not valid"));
        }
        currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(number.getBytes(StandardCharsets.UTF_8)).toString());
        // Already complete when returned, unlike Firebase, whose sign-in task completes after a
        // server call.
        return Tasks.forResult(new AuthResult() {
        });
    }
}
