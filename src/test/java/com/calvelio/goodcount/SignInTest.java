package com.calvelio.goodcount;

import static com.calvelio.goodcount.TestSupport.idle;
import static com.calvelio.goodcount.TestSupport.loggedCode;
import static com.calvelio.goodcount.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signedOutLauncherOpensLogin() {
        // Without this, a user still held by the FirebaseAuth singleton would keep MainActivity
        // from redirecting.
        FirebaseAuth.getInstance().signOut();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // MainActivity finishes itself after starting the login screen rather than staying under
        // it.
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginTakesTenDigitsOnly() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Nine digits: no activity is started and the field gets the failed_border background.
        type(login.getWindow().getDecorView(), R.id.number_login, "987654321");
        login.findViewById(R.id.button).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
        View field = login.findViewById(R.id.number_login);
        // getDrawable builds a new Drawable on each call, so the two backgrounds are compared by
        // their shared ConstantState, not by object identity.
        assertSame(login.getResources().getDrawable(R.drawable.failed_border).getConstantState(),
                field.getBackground().getConstantState());

        type(login.getWindow().getDecorView(), R.id.number_login, "9876543210");
        login.findViewById(R.id.button).performClick();
        Intent otp = shadowOf(login).getNextStartedActivity();
        assertEquals(OtpVerificationActivity.class.getName(), otp.getComponent().getClassName());
        String countryCode = ((CountryCodePicker) login.findViewById(R.id.textView6)).getSelectedCountryCode();
        // The extra is the picker's code followed by the digits with no "+", e.g. "91" and
        // "9876543210" give "919876543210"; reading the picker keeps the test independent of the
        // default country.
        assertEquals(countryCode + "9876543210", otp.getStringExtra("mobile_number"));
    }

    @Test
    public void onlyTheSentCodeSignsInAndKeepsThePin() {
        FirebaseAuth.getInstance().signOut();
        // The number arrives without a "+", as LoginActivity sends it.
        Intent intent = new Intent().putExtra("mobile_number", "911111111111");
        OtpVerificationActivity otp = Robolectric.buildActivity(OtpVerificationActivity.class, intent).setup().get();
        // Runs the posted onCodeSent, so the verification id is known and the code is in the log.
        idle();
        View screen = otp.getWindow().getDecorView();
        // The screen shows the extra with a "+" put in front.
        assertEquals("+911111111111", TestSupport.text(screen, R.id.otp_number_id));
        type(screen, R.id.otp_pin_id, "4321");

        // Before any code is typed, Verify only repeats where the code was sent.
        otp.verify.performClick();
        assertEquals("Enter the code sent to +911111111111", ShadowToast.getTextOfLatestToast());
        String code = loggedCode();
        // Any six digits other than the logged code: "000000", or "000001" when the logged code
        // happens to be "000000".
        type(screen, R.id.otp_code_id, code.equals("000000") ? "000001" : "000000");
        otp.verify.performClick();
        // Lets the failed sign-in task report back before the toast and the user are checked.
        idle();
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(otp).getNextStartedActivity());

        type(screen, R.id.otp_code_id, code);
        // The biometric flag read back below comes from this switch.
        otp.biometric.setChecked(true);
        otp.verify.performClick();
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // UserData built on the activity reads back what the sign-in saved, including the PIN
        // typed above.
        UserData userData = new UserData(otp);
        assertEquals("4321", userData.getPin());
        assertTrue(userData.getBiometricStatus());
        assertEquals(MainActivity.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(otp.isFinishing());
    }

    @Test
    public void threeWrongPinsThenSignOut() {
        // A fresh user with PIN 1234 and pages Alpha and Beta.
        TestSupport.signInWithTwoPages("+911111111112");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView list = main.findViewById(R.id.page_list_id);
        // A long press on row 0 (Alpha) opens the delete frame; the listener is passed a null row
        // view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        View delete = main.findViewById(R.id.frame2_id);
        // 9999 is not the PIN 1234, so every click counts as a miss.
        type(delete, R.id.pin_del_id, "9999");
        // The first three misses count down the chances left, 2, 1 and 0, and the user is still
        // signed in after them.
        for (String chances : new String[] {"2", "1", "0"}) {
            delete.findViewById(R.id.btn_del_id).performClick();
            assertEquals(chances + " more chances", ShadowToast.getTextOfLatestToast());
        }
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // A fourth miss signs out and opens LoginActivity, while MainActivity is left running.
        delete.findViewById(R.id.btn_del_id).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.isFinishing());
    }
}
