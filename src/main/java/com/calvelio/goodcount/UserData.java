/*
 * Wraps one private SharedPreferences file, and each getter has a default for when nothing was
 * stored: an empty string for the PIN and false for the fingerprint choice.
 */
package com.calvelio.goodcount;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings on this device: the PIN that deletions ask for, and whether items are
 * deleted with the fingerprint instead.
 */
public class UserData {

    SharedPreferences preferences;

    public UserData(Context context) {
        preferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    public String getPin() {
        return preferences.getString("pin", "");
    }

    public void setPin(String pin) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value in memory.
        preferences.edit().putString("pin", pin).apply();
    }

    public Boolean getBiometricStatus() {
        return preferences.getBoolean("biometric", false);
    }

    public void setBiometricStatus(Boolean status) {
        preferences.edit().putBoolean("biometric", status).apply();
    }
}
