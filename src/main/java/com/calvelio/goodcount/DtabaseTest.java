/*
 * Activity that shows its test layout, builds a reference to Pages/test1 under the signed-in
 * user's uid and looks up one button.
 */
package com.calvelio.goodcount;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

public class DtabaseTest extends AppCompatActivity {

    DatabaseReference ref;
    Button btn;
    List<UpdatedItemInfo> info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtabase_test);

        // getCurrentUser() is dereferenced, so a user must be signed in before this activity
        // starts.
        ref = FirebaseDatabase.getInstance().getReference().child("GoodManager/user_data").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("Pages/test1");
        btn = findViewById(R.id.button10);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
