package com.calvelio.goodcount;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Signs in and reads the database through the same API as the app. */
final class TestSupport {

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The code that the sign-in service logged in place of the SMS. */
    static String loggedCode() {
        // Takes the newest entry with the tag, i.e. the latest verification; its message starts
        // with the six-digit code, e.g. "042317 is your verification code for ..." gives "042317".
        // With no such entry, get(-1) throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        return logs.get(logs.size() - 1).msg.substring(0, 6);
    }

    /** Signs in with the number ("+" and digits); each test class uses its own numbers. */
    static void signIn(String number) {
        // A one-element array, because the anonymous callback can capture only effectively final
        // locals.
        String[] verificationId = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(number, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        // An invalid number fails the calling test when idle() runs this callback.
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                });
        // Runs onCodeSent so verificationId[0] is set; without it the id stays null and the
        // credential cannot sign in.
        idle();
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verificationId[0], loggedCode()));
        idle();
    }

    /** Signs in with PIN 1234 and pages Alpha (bolt 5, nut 3) and Beta (empty). */
    static void signInWithTwoPages(String number) {
        signIn(number);
        // Clears the whole user node first, so pages and values from an earlier run do not remain.
        userRef().setValue(null);
        new UserData(RuntimeEnvironment.getApplication()).setPin("1234");
        // pagelist names the pages with placeholder values, and item counts live under
        // Pages/<page>/<item>; Beta has no items, so it exists only in pagelist.
        userRef().child("pagelist/Alpha").setValue(0);
        userRef().child("pagelist/Beta").setValue(0);
        userRef().child("Pages/Alpha/bolt").setValue(5);
        userRef().child("Pages/Alpha/nut").setValue(3);
    }

    static DatabaseReference userRef() {
        // Throws NullPointerException when nobody is signed in.
        return FirebaseDatabase.getInstance().getReference().child("GoodManager/user_data")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** The value under the signed-in user's node, as a single read delivers it. */
    static Object read(String path) {
        Object[] value = new Object[1];
        userRef().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The single-value callback is only posted, so value[0] is filled by this idle().
        idle();
        return value[0];
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A text of the list's row at position, as its adapter renders it. */
    static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row rather than reuse one.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /**
     * setText fires the field's TextWatchers but sends no key events.
     */
    static void type(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }
}
