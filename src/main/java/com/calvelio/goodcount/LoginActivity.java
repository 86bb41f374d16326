/*
 * Takes a ten-digit mobile number and a country from a picker, then opens OtpVerificationActivity
 * with the combined number and closes itself, but only if a mobile or Wi-Fi network is connected.
 * The picker is bound to a separate TextView that shows the chosen country. A number of any other
 * length marks the field with a failure border. With no connection, a toast is shown and the user
 * stays on this screen.
 */
package com.calvelio.goodcount;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hbb20.CountryCodePicker;

public class LoginActivity extends AppCompatActivity {
    CountryCodePicker codePicker;
    Button login;
    EditText mobile_number;
@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        TextView textView = findViewById(R.id.textView3);
        codePicker=findViewById(R.id.textView6);
        codePicker.setTextView_selectedCountry(textView);
        login= findViewById(R.id.button);
        mobile_number=findViewById(R.id.number_login);
            setTitle("Login");
        login.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
            String number=mobile_number.getText().toString();
            // The code checks only the character count, so exactly ten characters pass and nine or
            // eleven fail; connectivity is tested only after the length passes.
            if(number.length()==10){
                if(isInternetConnection()) {
                    Intent intent = new Intent(LoginActivity.this, OtpVerificationActivity.class);
                    // The picker's country code is prefixed directly to the typed digits, with no
                    // separator. (getFullNumber() needs a registered carrier EditText and throws
                    // without one.)
                    intent.putExtra("mobile_number", codePicker.getSelectedCountryCode() + number);
                    startActivity(intent);
                    // finish() removes this screen from the stack, so Back from the OTP screen
                    // does not return here.
                    finish();
                }
                else{
                    Toast.makeText(LoginActivity.this, "No connection", Toast.LENGTH_SHORT).show();
                }
            }
            else{
            // Only the background changes; no message is shown and the user stays here to correct
            // the number.
            mobile_number.setBackground(getResources().getDrawable(R.drawable.failed_border));
            }
        }
        });
}

    /**
     * Uses the per-type NetworkInfo query, so only the mobile and Wi-Fi types count; a connection
     * over any other transport returns false.
     */
    public boolean isInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Either network type may be absent on the device
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            return true;

        } else {
            return false;
        }
    }
}
