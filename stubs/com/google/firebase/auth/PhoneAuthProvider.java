/*
 * Stand-in for Firebase phone sign-in, which no registry here serves; a sign-in service is not
 * rebuilt. No SMS is sent: verifyPhoneNumber makes a random 6-digit code for a number in "+" and
 * 8 to 15 digits and writes it to the log with the tag "PhoneAuthProvider", as the SMS would carry
 * it. FirebaseAuth.signInWithCredential accepts only that code.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static PhoneAuthProvider instance;

    private final SecureRandom random = new SecureRandom();
    /** The number and the code sent for each verification id. */
    final Map<String, String[]> sent = new HashMap<>();

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        // Ignores timeout, unit and activity, and never calls onVerificationCompleted, whereas
        // Firebase may complete a verification by itself without the code being typed.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+\\d{8,15}")) {
            mainHandler.post(() -> callbacks.onVerificationFailed(
                    new FirebaseException("The phone number is not valid: " + phoneNumber)));
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        synchronized (sent) {
            sent.put(verificationId, new String[] {phoneNumber, code});
        }
        Log.i("PhoneAuthProvider", code + " is your verification code for " + phoneNumber);
        mainHandler.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The number that a credential's code was sent to, or null when the code is not that one. */
    String verifiedNumber(PhoneAuthCredential credential) {
        synchronized (sent) {
            String[] numberAndCode = sent.get(credential.verificationId);
            return numberAndCode != null && numberAndCode[1].equals(credential.smsCode) ? numberAndCode[0] : null;
        }
    }

    /**
     * Lacks Firebase's onCodeAutoRetrievalTimeOut callback.
     */
    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
    }
}
