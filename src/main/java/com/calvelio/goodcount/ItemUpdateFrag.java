/*
 * Lets the user change one item's stored count by a typed amount, either adding to it or
 * subtracting from it. onCreateView builds the views and the database paths from the "item" and
 * "page" arguments and the signed-in user's id, then reads the current count once. Only when that
 * read succeeds are the four buttons wired to one shared click listener. That listener reparses
 * the text field and either steps it with plus or minus, or on submit checks the amount, writes
 * the new count with a before/after record, and closes the screen.
 */
package com.calvelio.goodcount;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

/**
 * Cancel and each accepted submit re-enable swiping on the host ViewPagerActivity and pop the back
 * stack, which closes this screen.
 */
public class ItemUpdateFrag extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    public ItemUpdateFrag() {
        // Required empty public constructor
    }

    public static ItemUpdateFrag newInstance(String param1, String param2) {
        ItemUpdateFrag fragment = new ItemUpdateFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is made with the plain constructor; both fields
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * item and page name the database child to change, num holds the amount parsed from the text
     * field, and item_num holds the count read at load time.
     */
    String item;
    String page;
    int num=0;
    int  item_num;
    Balloon stock_balloon,empty_balloon,cap_balloon;
    TextView tv,num_text;
    DatabaseReference reference,update_ref;
    EditText et;
    RadioButton rbtn_add,rbtn_sub;
    RadioGroup option;
    Button cancel,plus,sub,submit;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_item_update, container, false);
        // When offline at creation, NoConnection2 is added into the item_update_id container over
        // this layout and put on the back stack so Back removes it; the rest of the setup still
        // runs.
        if(!connection()){
            FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.item_update_id,new NoConnection2());
            transaction.addToBackStack("string");
            transaction.commit();
        }
        // One listener serves all four buttons and tells them apart by comparing the clicked view
        // with each button field.
        clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Connectivity is checked again on every click, so after a dropped connection a click
            // shows the NoConnection2 overlay instead of acting.
            if(connection()){
                // The field is reparsed on each click so typed values are used. Empty text counts
                // as 0, and a number too long for an int as the largest int, which submit refuses.
                if(et.getText().toString().equals("")){num=0;}
                else{try{num=Integer.parseInt(et.getText().toString());}catch(NumberFormatException e){num=Integer.MAX_VALUE;}}
                if(view== cancel){
                    ((ViewPagerActivity)getActivity()).enableSwipe();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                // Plus adds one to the parsed amount and writes it back; an empty field becomes 0
                // and then shows 1. It also re-enables minus if a step down to zero had disabled
                // it.
                if(view==plus){
                    num+=1;
                    et.setText(""+num);
                    if(!sub.isClickable()){sub.setClickable(true);}
                }
                // Minus never shows a negative value: from 1, from 0 or from a typed negative, it
                // sets 0 and disables itself until plus is pressed.
                if(view==sub){
                    num-=1;
                    if(num<=0){num=0;sub.setClickable(false);}
                    et.setText(""+num);
                }
                // Submit needs a positive amount; zero or a typed negative shows empty_balloon
                // over the field for one second instead.
                if(view==submit){
                    if(num>0){
                    // The direction comes from the host's rbtn_status, which the radio group's
                    // listener keeps in step with the selected button.
                    if(((ViewPagerActivity)getActivity()).rbtn_status){//add
                        // Adding is capped so the new total is at most 10,000,000. For example,
                        // with 9,999,990 in stock, num can be up to 10. The stock is subtracted
                        // from the cap, as adding a huge num to it would overflow.
                        if(num<=10000000-item_num) {
                            // The new count goes to the item's node. An ItemUpdateModel with the
                            // before and after counts then replaces update_gate/single_update, so
                            // that node holds only the latest change.
                            reference.setValue(item_num + num);
                            ItemUpdateModel m = new ItemUpdateModel(item, page, item_num, item_num + num);
                            update_ref.setValue(m);
                            ((ViewPagerActivity)getActivity()).enableSwipe();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        else{
                         // The cap warning points at the shown stock count and is dismissed four
                         // seconds later by a Handler on this thread's looper.
                         cap_balloon.show(num_text);
                         new Handler().postDelayed(new Runnable() {
                             @Override
                             public void run() {
                                 cap_balloon.dismiss();
                             }
                         },4000);
                         }
                    }
                    else{//sub
                        // A subtraction may empty the item but cannot take it below zero. With 5
                        // in stock, 5 leaves 0, while 6 shows stock_balloon for two seconds.
                        if(num<=item_num) {
                            reference.setValue(item_num - num);
                            ItemUpdateModel m = new ItemUpdateModel(item, page, item_num, item_num - num);
                            update_ref.setValue(m);
                            ((ViewPagerActivity)getActivity()).enableSwipe();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        else{
                            stock_balloon.show(num_text);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stock_balloon.dismiss();
                                }
                            },2000);
                        }
                    }
                    }
                    else{
                        empty_balloon.show(et);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                empty_balloon.dismiss();
                            }
                        },1000);
                    }
                }}
            else{
                FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.item_update_id,new NoConnection2());
                transaction.addToBackStack("string");
                transaction.commit();
            }
            }
        };
        // stock_balloon warns of short stock on subtract, empty_balloon of a zero amount, and
        // cap_balloon of going over the add cap.
        stock_balloon=new Balloon.Builder(getContext()).setArrowSize(8)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setArrowVisible(true)
                .setWidthRatio(0.4f)
                .setHeight(40)
                .setTextSize(15f)
                .setArrowPosition(0.8f)
                .setCornerRadius(5f)
                .setText("not enough stock")
                .setTextColor(ContextCompat.getColor(getContext(),R.color.colorAccent))
                .setBackgroundColor(ContextCompat.getColor(getContext(),R.color.red)).setBalloonAnimation(BalloonAnimation.FADE).build();
        empty_balloon=new Balloon.Builder(getContext()).setArrowSize(8)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setArrowVisible(true)
                .setWidthRatio(0.4f)
                .setHeight(60)
                .setBackgroundColor(Color.RED)
                .setTextSize(15f)
                .setArrowPosition(0.8f)
                .setCornerRadius(5f)
                .setText("Empty")
                .setTextColor(ContextCompat.getColor(getContext(),R.color.colorAccent))
                .setBackgroundColor(ContextCompat.getColor(getContext(),R.color.red)).setBalloonAnimation(BalloonAnimation.FADE).build();
        cap_balloon=new Balloon.Builder(getContext()).setArrowSize(8)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setArrowVisible(true)
                .setWidthRatio(0.4f)
                .setHeight(64)
                .setTextSize(15f)
                .setArrowPosition(0.8f)
                .setCornerRadius(5f)
                .setText("Item number cannot exceed 1 core")
                .setTextColor(ContextCompat.getColor(getContext(),R.color.colorAccent))
                .setBackgroundColor(ContextCompat.getColor(getContext(),R.color.red)).setBalloonAnimation(BalloonAnimation.FADE).build();
        // Setting even a null listener makes the root clickable, so touches on this layout are
        // consumed instead of reaching views beneath it.
        ConstraintLayout constraintLayout=view.findViewById(R.id.item_update_id);
        constraintLayout.setOnClickListener(null);
        // The arguments must carry "item" and "page", since both become child keys in the path
        // below.
        Bundle bundle=getArguments();
        item=bundle.getString("item");
        page=bundle.getString("page");
        tv=view.findViewById(R.id.textView9);
        num_text=view.findViewById(R.id.textView10);
        tv.setText(item);
        // The path is GoodManager/user_data/<uid>/Pages/<page>/<item>. The current user is
        // dereferenced directly, so someone must be signed in before this view is created.
        reference= FirebaseDatabase.getInstance().getReference().child("GoodManager/user_data")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("Pages")
                .child(page)
                .child(item);
        // Three getParent() steps climb from the item node to the user's node, so the record lands
        // at GoodManager/user_data/<uid>/update_gate/single_update.
        update_ref=reference.getParent()
                .getParent().getParent()
                .child("update_gate")
                .child("single_update");
        // This is a one-time read. The count shown and used in arithmetic is the value at load
        // time. The buttons get listeners only on success, so after onCancelled they do nothing
        // and a toast tells of the failure.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // The stored value is read as an Integer and unboxed into item_num, which submit uses
            // as the base for both directions.
            item_num=snapshot.getValue(Integer.class);
            num_text.setText(item_num+"");
            cancel.setOnClickListener(clickListener);
            plus.setOnClickListener(clickListener);
            sub.setOnClickListener(clickListener);
            submit.setOnClickListener(clickListener);
        }
        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            Toast.makeText(getContext(),"Item could not be loaded", Toast.LENGTH_SHORT).show();
        }
    });
        // The buttons are looked up after the read has started. The listener only reaches them
        // when the read's callback runs, which Firebase delivers on the main thread once
        // onCreateView has returned.
        et=view.findViewById(R.id.editTextNumber2);
        rbtn_add=view.findViewById(R.id.r_btn_add);
        rbtn_sub=view.findViewById(R.id.r_btn_sub);
        option=view.findViewById(R.id.option);
        cancel=view.findViewById(R.id.button8);
        plus=view.findViewById(R.id.button7);
        sub=view.findViewById(R.id.button5);
        submit=view.findViewById(R.id.button9);
        // The radio group and the text colour start from the host's rbtn_status, so the last
        // chosen direction carries over between openings: green for add, red for subtract.
        if(((ViewPagerActivity)getActivity()).rbtn_status){
            option.check(R.id.r_btn_add);
            et.setTextColor(Color.GREEN);
        }
        else{
            option.check(R.id.r_btn_sub);
            et.setTextColor(Color.RED);
        }
        // A change of direction updates both the field's colour and the host's rbtn_status, which
        // submit reads.
        option.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i==R.id.r_btn_add){
                    et.setTextColor(Color.GREEN);
                    ((ViewPagerActivity)getActivity()).rbtn_status=true;
                }
                else{
                    et.setTextColor(Color.RED);
                    ((ViewPagerActivity)getActivity()).rbtn_status=false;
                }
            }
        });
        return view;
    }
    /**
     * Delegates to the host, so it works only while the fragment is attached to a
     * ViewPagerActivity.
     */
    public boolean connection() {
        return ((ViewPagerActivity) getActivity()).isInternetConnection();
    }
    /**
     * Assigned in onCreateView before any button is given it.
     */
    View.OnClickListener clickListener;

}
