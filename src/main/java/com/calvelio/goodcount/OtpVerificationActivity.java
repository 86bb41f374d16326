/*
 * Phone verification starts as soon as the screen is created. Sign-in then happens either
 * automatically, when the callback supplies a credential, or when the user submits the typed code
 * against the id saved from onCodeSent. Both paths meet in signIn. On success it stores the PIN
 * and the checkbox state, opens MainActivity and finishes this screen, so Back does not return to
 * it.
 */
package com.calvelio.goodcount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

/**
 * Sends a code to the number from LoginActivity and signs in with it. The PIN and the fingerprint
 * choice typed here are kept in UserData for deletions.
 */
public class OtpVerificationActivity extends AppCompatActivity {

    TextView number_text;
    EditText otp, pin;
    CheckBox biometric;
    Button verify;
    /**
     * verification_id stays null until onCodeSent runs, and the Verify button checks for that
     * before building a credential.
     */
    String mobile_number, verification_id;
    UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        setTitle("Verify");
        userData = new UserData(OtpVerificationActivity.this);
        number_text = findViewById(R.id.otp_number_id);
        otp = findViewById(R.id.otp_code_id);
        pin = findViewById(R.id.otp_pin_id);
        biometric = findViewById(R.id.otp_biometric_id);
        verify = findViewById(R.id.otp_verify_id);

        // The country code and digits from LoginActivity have no "+", which the international
        // form needs.
        mobile_number = "+" + getIntent().getStringExtra("mobile_number");
        number_text.setText(mobile_number);
        // The timeout is 60 seconds, and passing this activity ties the callbacks to its
        // lifecycle; a failure only shows a toast and leaves the user on this screen.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(mobile_number, 60, TimeUnit.SECONDS, this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                        // Automatic verification skips the Verify button, so the PIN and
                        // fingerprint choice are read in whatever state they are at that moment.
                        signIn(credential);
                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException e) {
                        Toast.makeText(OtpVerificationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCodeSent(@NonNull String id, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                        verification_id = id;
                    }
                });

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = otp.getText().toString();
                // Both checks guard getCredential: an empty code, or a press before the code was
                // sent, gets the reminder toast instead.
                if (code.isEmpty() || verification_id == null) {
                    Toast.makeText(OtpVerificationActivity.this, "Enter the code sent to " + mobile_number, Toast.LENGTH_SHORT).show();
                } else {
                    signIn(PhoneAuthProvider.getCredential(verification_id, code));
                }
            }
        });
    }

    /**
     * Shared by both sign-in paths; the listener is registered against this activity, so it is
     * dropped if the activity stops first.
     */
    void signIn(PhoneAuthCredential credential) {
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Settings are written only after a successful sign-in, so a wrong code leaves
                    // any stored PIN and choice unchanged.
                    userData.setPin(pin.getText().toString());
                    userData.setBiometricStatus(biometric.isChecked());
                    startActivity(new Intent(OtpVerificationActivity.this, MainActivity.class));
                    finish();
                } else {
                    Toast.makeText(OtpVerificationActivity.this, "Wrong code", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
