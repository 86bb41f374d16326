/*
 * Adds one named item with a count to a page in the signed-in user's Firebase Realtime Database
 * tree, as a screen shown over the host ViewPagerActivity. onCreateView reads the page name from
 * the arguments, opens the keyboard and wires two buttons. The close button re-enables paging on
 * the host's viewPager and pops the back stack. The add button strips and length-checks the name
 * and parses the count. It then reads Pages/<page>/<name> once and writes the count only if that
 * node is empty.
 */
package com.calvelio.goodcount;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AddItemFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    TextView button_add;
    InputMethodManager imm;
    /**
     * Page key under Pages, read from the "page_name" argument; every item path this fragment
     * builds sits under it.
     */
    String page;
    DatabaseReference ref;
    EditText item_name,item_nums;
    String text,num_text;
    Integer num;
    public AddItemFragment() {
    }

    public static AddItemFragment newInstance(String param1, String param2) {
        AddItemFragment fragment = new AddItemFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_add_item, container, false);

        // Setting a null listener still marks this view clickable, so taps on it are consumed here
        // instead of reaching views behind it.
        view.findViewById(R.id.add_item_id3).setOnClickListener(null);
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle that carries "page_name".
        page = this.getArguments().getString("page_name");
        item_name = view.findViewById(R.id.add_item_id2);
        item_name.requestFocus();
        item_nums = view.findViewById(R.id.num_id2);
        button_add = view.findViewById(R.id.add_item_id);
        ImageButton button = view.findViewById(R.id.close_btn_id2);
        // toggleSoftInput flips the soft keyboard state; the close button calls it again to
        // reverse this.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverses the toggle made on open. The host cast below needs a ViewPagerActivity,
                // whose paging is switched back on before this screen leaves the back stack.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                ((ViewPagerActivity)getActivity()).viewPager.setPagingEnabled(true);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives click feedback: one color now, the other restored 200 ms later through a
                // Handler on the calling thread.
                button_add.setBackgroundColor(Color.parseColor("#FFF555"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        button_add.setBackgroundColor(Color.parseColor("#E36E6E"));
                    }
                },200);

                // Strips the key-forbidden characters, so "a.b#c" becomes "abc", "a/b" becomes
                // "ab" and "##" becomes empty.
                text = item_name.getText().toString().replace(".","").replace("[","").replace("]","").replace("#","").replace("$","").replace("/","");
                num_text = item_nums.getText().toString();

                // Only names of 1 to 20 characters after stripping go on. For example, "##"
                // (length 0) or a 21-character name falls into the empty branch, and nothing is
                // added or shown.
                if(text.length() <= 0 || text.length() >=21) {
                } else {

                    // An empty count field stores 0. Any other text must parse as an int, else
                    // nothing is added.
                    if(num_text.equals("")){
                        num = 0;
                    } else {
                        try {
                            // Signed values parse, so "-5" stores -5. Text beyond the int range,
                            // such as "3000000000", throws and ends the click here.
                            num = Integer.parseInt(num_text);
                        } catch (NumberFormatException e) {
                            Toast.makeText(getContext(),"Item count is too large", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Requires a signed-in user, since getCurrentUser() is dereferenced; the path
                    // is GoodManager/user_data/<uid>/Pages/<page>/<name>.
                    ref = FirebaseDatabase.getInstance().getReference()
                            .child("GoodManager/user_data")
                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .child("Pages")
                            .child(page)
                            .child(text);
                    // Reads once so an existing item's count is never overwritten. A duplicate
                    // name only shows a toast. The reply uses this click's path and count, as a
                    // later click may replace the fields before it arrives.
                    final DatabaseReference itemRef = ref;
                    final Integer count = num;
                    itemRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // A null value means the node is absent, so the name is free.
                            if(snapshot.getValue() == null) {
                                // Both fields are cleared only on this path, ready for the next
                                // item; on a duplicate the typed text stays for editing.
                                itemRef.setValue(count);
                                item_name.setText("");
                                item_nums.setText("");
                                Toast.makeText(getContext(),"Item Added Successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(),"Item Already Exists", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            // Called when the read is refused or fails; nothing is written.
                            Toast.makeText(getContext(),"Item could not be added", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        return view;
    }
}
