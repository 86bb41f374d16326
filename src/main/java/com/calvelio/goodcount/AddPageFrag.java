/*
 * Creates a new page entry for the signed-in user under pagelist in Firebase Realtime Database.
 * The pagelist reference is built once in onCreateView. Each confirm click first asks the host
 * MainActivity for connectivity, then strips and length-checks the name. It reads pagelist/<name>
 * once, writes 0 there only if it is absent, and closes the screen on success. Without a
 * connection it stacks a NoConnection2 fragment inside frame_id instead of touching the database.
 */
package com.calvelio.goodcount;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AddPageFrag extends Fragment {



    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    InputMethodManager imm;
    DatabaseReference ref;  //page list reference
    EditText page_name;
    TextView confirm;

    public AddPageFrag() {

    }


    public static AddPageFrag newInstance(String param1, String param2) {
        AddPageFrag fragment = new AddPageFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_add_page, container, false);
        // Built once per view with the current uid, so a user must be signed in when the screen
        // opens; getCurrentUser() is dereferenced.
        ref = FirebaseDatabase.getInstance().getReference().child("GoodManager/user_data").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("pagelist");
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flips the soft keyboard; the close button and a successful add flip it back.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

        confirm = view.findViewById(R.id.page_confirm);
        page_name = view.findViewById(R.id.page_name);
        page_name.requestFocus();

        ImageButton button = view.findViewById(R.id.close_btn_id);

        FrameLayout frameLayout = view.findViewById(R.id.frame_id);
        // A null listener still makes the frame clickable, so taps on it are consumed and do not
        // reach views behind it.
        frameLayout.setOnClickListener(null);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before any validation, so an offline click shows the
                // no-connection screen even for an empty name.
                if(connection()) {
                    // Removes the key-forbidden characters, e.g. "[a].b" or "a/b" becomes "ab".
                    String text = page_name.getText().toString().replace(".","").replace("[","").replace("]","").replace("#","").replace("$","").replace("/","");
                    // Unlike the item screen, a bad length shows a toast. "abc" passes, while a
                    // name of 21 characters, or one such as "$." that strips to empty, is refused.
                    if(text.length() <= 0 || text.length() > 20) {
                        Toast.makeText(getContext(),"page name length should between 1 to 20",Toast.LENGTH_SHORT).show();
                    } else {
                        // Final so the callback writes to the same key this click checked.
                        final DatabaseReference pageRef = ref.child(text);
                        pageRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if(snapshot.getValue() == null) {
                                    // The stored 0 only marks the page as existing; its items live
                                    // under a separate Pages/<page> node.
                                    pageRef.setValue(0);
                                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                                    // Closes the screen only on a fresh name, so a duplicate keeps
                                    // the dialog open with the typed text.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                } else {
                                    Toast.makeText(getContext(), "Page already exists", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                // A failed read leaves pagelist unchanged and the screen open.
                                Toast.makeText(getContext(), "Page could not be added", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {

                    // Added, not replaced, into frame_id and pushed on the back stack, so back
                    // removes the notice and returns to this form.
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new NoConnection2();
                    fragmentTransaction.add(R.id.frame_id,fragment);
                    fragmentTransaction.addToBackStack("string");
                    fragmentTransaction.commit();
                }

            }
        });

        return view;
    }

    /**
     * Casts the host to MainActivity, so this fragment only works inside that activity; any other
     * host throws ClassCastException.
     */
    public boolean connection() {
        return ((MainActivity)getActivity()).isInternetConnection();
    }
}
