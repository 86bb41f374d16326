/*
 * Confirms a delete with the stored PIN, then removes a page or an item from the signed-in user's
 * database tree. onCreateView reads the argument bundle, fills the title and name, and builds the
 * target reference once. Item mode also turns off paging on the host ViewPagerActivity, and each
 * exit in that mode turns it back on. Each delete click flashes the button, checks the PIN against
 * UserData and counts wrong entries in count, signing the user out after three misses. The host
 * type follows the mode: MainActivity for pages, ViewPagerActivity for items.
 */
package com.calvelio.goodcount;

import android.content.Context;
import android.content.Intent;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Screen that asks for the PIN before deleting. If argument "type" is true, it deletes page
 * pagelist/<page> and its items Pages/<page>. If false, it deletes item Pages/<page>/<item>.
 */
public class DeleteItemFrag extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    TextView tv;
    FirebaseAuth auth;
    FirebaseUser user;
    DatabaseReference ref;
    InputMethodManager imm;

    EditText et;
    Bundle bundle;
    /**
     * Number of wrong PINs entered in this fragment instance; a new instance starts again at 0.
     */
    int count = 0;
    TextView item_name, title;

    public DeleteItemFrag() {

    }



    public static DeleteItemFrag newInstance(String param1, String param2) {
        DeleteItemFrag fragment = new DeleteItemFrag();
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
        View view =  inflater.inflate(R.layout.fragment_delete_item, container, false);

        View frameLayout = view.findViewById(R.id.frame2_id);
        frameLayout.setOnClickListener(null);

        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

        tv = view.findViewById(R.id.btn_del_id);
        et = view.findViewById(R.id.pin_del_id);
        et.setTransformationMethod(new ShowStarMethod());
        item_name = view.findViewById(R.id.textView8);
        title = view.findViewById(R.id.item_del_id);
        et.requestFocus();

        ImageButton button = view.findViewById(R.id.close_btn_id3);


        // Read without a null check, so the fragment needs an arguments bundle. A missing "type"
        // reads as false, which selects item mode.
        bundle = this.getArguments();
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();

        if(!bundle.getBoolean("type")) {
            title.setText("Delete Item :");
            item_name.setText("\"" + bundle.get("item") + "\"");
        } else {
            title.setText("Delete Page :");
            item_name.setText("\"" + bundle.get("page") + "\"");
        }

        // Paging is restored only in item mode, matching where it is turned off below.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!bundle.getBoolean("type")) {
                    ((ViewPagerActivity)getActivity()).viewPager.setPagingEnabled(true);
                }
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        if(bundle.getBoolean("type")) {
            // Page mode targets pagelist/<page>; the items under Pages/<page> are reached from
            // this reference at delete time.
            ref = FirebaseDatabase.getInstance().getReference().child("GoodManager/user_data").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("pagelist").child(bundle.getString("page"));
        } else {
            ((ViewPagerActivity)getActivity()).viewPager.setPagingEnabled(false);
            ref = FirebaseDatabase.getInstance().getReference().child("GoodManager/user_data").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("Pages").child(bundle.getString("page")).child(bundle.getString("item"));
        }

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv.setBackgroundColor(Color.parseColor("#EEEEEE"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv.setBackgroundColor(Color.parseColor("#A86161"));
                    }
                },100);
                // Three tries are checked. After the first wrong one count is 1 and the toast says
                // "2 more chances". The click after the third wrong one signs out without checking.
                if (count<3) {
                    UserData userData = new UserData(getContext());
                    String pin = userData.getPin();
                    // Exact string match, so "0123" and "123" differ and the typed text is not
                    // trimmed.
                    if(pin.equals(et.getText().toString())) {
                        // Connectivity is checked only after a correct PIN, so wrong entries are
                        // counted even offline.
                        if (connection(bundle.getBoolean("type"))) {
                            // Writing null removes the node and everything under it. A page's
                            // items under Pages/<page> go with it.
                            ref.setValue(null);
                            if(bundle.getBoolean("type")) {
                                // Two getParent() calls climb from pagelist/<page> to the <uid>
                                // node, e.g. .../<uid>/pagelist/shop leads to
                                // .../<uid>/Pages/shop.
                                ref.getParent().getParent().child("Pages").child(bundle.getString("page")).setValue(null);
                            }
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            Toast.makeText(getContext(),"Deleted successfully",Toast.LENGTH_SHORT).show();
                            if(!bundle.getBoolean("type")) {
                                ((ViewPagerActivity)getActivity()).viewPager.setPagingEnabled(true);
                            }
                            // Pops once both writes are issued; the writes are not awaited, so the
                            // toast shows whatever the server later replies.
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            // Offline, a NoConnection2 screen is stacked in frame2_id and count is
                            // unchanged, so the PIN can be retried after going back.
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            Fragment fragment = new NoConnection2();
                            fragmentTransaction.add(R.id.frame2_id,fragment);
                            fragmentTransaction.addToBackStack("string");
                            fragmentTransaction.commit();
                        }
                    } else {
                        // Incremented before the toast, so misses show "2", "1" and then "0 more
                        // chances"; the next click lands in the sign-out branch.
                        count++;
                        Toast.makeText(getContext(),(3-count)+" more chances",Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // too many wrong pins: sign out
                    auth.signOut();
                    // Opens LoginActivity right after signOut; the PIN is not checked on this
                    // click.
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        return view;
    }

    /**
     * A type of true casts the host to MainActivity and false casts it to ViewPagerActivity; a
     * host of the other kind throws ClassCastException.
     */
    private boolean connection(Boolean type) {
        if(type) {
            return ((MainActivity)getActivity()).isInternetConnection();
        } else {
            return ((ViewPagerActivity)getActivity()).isInternetConnection();
        }

    }
}
