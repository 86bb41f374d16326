/*
 * Shows a set of named pages in a swipeable pager, opened at the page index passed in the
 * launching intent, and stacks overlay fragments on top for adding, updating and deleting items.
 * Each action first checks for a mobile or Wi-Fi connection. When there is none, it stacks a
 * NoConnection2 overlay instead. Opening an add, update or delete overlay locks swiping through
 * disableSwipe, and onBackPressed pops overlays and unlocks swiping once the last one goes.
 * deleteItem asks for biometric confirmation and then clears the item's node under the signed-in
 * user's Pages branch in the Firebase Realtime Database.
 */
package com.calvelio.goodcount;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.concurrent.Executor;

public class ViewPagerActivity extends AppCompatActivity {

    /**
     * Page titles from the "page_names" intent extra; the pager adapter and the toolbar title both
     * index into it by page position.
     */
    String[] page_names;
    int position;
    /**
     * Pager whose swiping is switched through setPagingEnabled by disableSwipe and enableSwipe, so
     * overlays can hold the current page still.
     */
    CustomViewPager viewPager;
    MyFragmentPagerAdapter adapter;
    RelativeLayout rl;
    Boolean rbtn_status=true;
    /**
     * Set each time updateItem or deleteItemFrag opens an overlay; each new call replaces the
     * previous reference.
     */
    ItemUpdateFrag update_frag;
    DeleteItemFrag delete_frag;
    Toolbar toolbar;

    private BiometricPrompt biometricPrompt;
    private Executor executor;
    private BiometricPrompt.PromptInfo promptInfo;

    UserData userData;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_pager);

        toolbar= findViewById(R.id.include2);
        setSupportActionBar(toolbar);


        userData=new UserData(ViewPagerActivity.this);

        viewPager=findViewById(R.id.viewPager_id);
        // The caller must supply "page_names"; position defaults to 0 and must be a valid index
        // into that array, since setTitle below indexes it directly.
        page_names=getIntent().getStringArrayExtra("page_names");
        position=getIntent().getIntExtra("position",0);
        adapter=new MyFragmentPagerAdapter(getSupportFragmentManager(),page_names,ViewPagerActivity.this);
        rl=findViewById(R.id.viewpager_activity_layout);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        setTitle(page_names[position]);








        // Tapping the root layout while offline stacks a no-connection overlay over the pager;
        // while online the tap does nothing.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if(isInternetConnection()){

            }
            else{
                androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft=fragmentManager.beginTransaction();
                ft.add(R.id.viewpager_activity_layout,new NoConnection2());
                ft.addToBackStack("string");
                ft.commit();

            }




            }
        });



        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the toolbar title in step with the selected page, e.g. selecting index 2
                // shows page_names[2]; every page change made while offline also stacks another
                // no-connection overlay.
                setTitle(page_names[viewPager.getCurrentItem()]);

                if(isInternetConnection()){

                }
                else{
                    androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction ft=fragmentManager.beginTransaction();
                    ft.add(R.id.viewpager_activity_layout,new NoConnection2());
                    ft.addToBackStack("string");
                    ft.commit();
                }



            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });








    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_2,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // When offline, no menu action runs, not even exit or logout; only the no-connection
        // overlay is stacked.
        if(isInternetConnection()){

            switch (item.getItemId()){
                case R.id.add_item:
                    androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction ft=fragmentManager.beginTransaction();
                    AddItemFragment fragment= new AddItemFragment();
                    Bundle bundle=new Bundle();
                    // The add form learns which page to add to from the pager index at the moment
                    // the menu item is tapped.
                    bundle.putString("page_name",page_names[viewPager.getCurrentItem()]);
                    fragment.setArguments(bundle);
                    // Unlike the other overlays, this one goes into the window content container
                    // from getContentViewCompat rather than the pager layout.
                    ft.add(getContentViewCompat(),fragment);
                    ft.addToBackStack("string");
                    ft.commit();
                    disableSwipe();
                    break;

                case R.id.exit2:
                    // finishAffinity closes this task's activities, then System.exit ends the
                    // process.
                    finishAffinity();
                    System.exit(0);
                    break;

                case R.id.logout:
                    FirebaseAuth myAuth=FirebaseAuth.getInstance();
                    myAuth.signOut();
                    Intent i = new Intent(ViewPagerActivity.this, LoginActivity.class);
                    // CLEAR_TASK together with NEW_TASK drops every activity in the task, so back
                    // cannot return here after sign-out.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    break;


            }
        }
        else{
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft=fragmentManager.beginTransaction();
            ft.add(R.id.viewpager_activity_layout,new NoConnection2());
            ft.addToBackStack("string");
            ft.commit();
        }
        // The result comes from the superclass for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    public void disableSwipe(){

        viewPager.setPagingEnabled(false);

    }

    public void enableSwipe(){

        viewPager.setPagingEnabled(true);

    }

    /**
     * Opens the update overlay for one item of a page, passed as the "item" and "page" arguments;
     * offline it stacks the no-connection overlay and leaves swiping unlocked.
     */
    public void updateItem(String page,String item){

        if(isInternetConnection()){
            update_frag = new ItemUpdateFrag();



            //bundle
            Bundle bundle=new Bundle();
            bundle.putString("item",item);
            bundle.putString("page",page);
            update_frag.setArguments(bundle);

            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.add(R.id.viewpager_activity_layout,update_frag);

            ft.addToBackStack("string");

            ft.commit();

            disableSwipe();

        }

        else{
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft=fragmentManager.beginTransaction();
            ft.add(R.id.viewpager_activity_layout,new NoConnection2());
            ft.addToBackStack("string");
            ft.commit();
        }
    }

    /**
     * Opens the delete overlay with its "type" argument fixed at false; offline behaviour matches
     * updateItem.
     */
    public void deleteItemFrag(String page,String item){
        if(isInternetConnection()){

            delete_frag=new DeleteItemFrag();

            Bundle bundle=new Bundle();
            bundle.putBoolean("type",false);
            bundle.putString("item",item);
            bundle.putString("page",page);
            delete_frag.setArguments(bundle);

            androidx.fragment.app.FragmentManager fragmentManager=getSupportFragmentManager();

            FragmentTransaction ft=fragmentManager.beginTransaction();

            ft.add(R.id.viewpager_activity_layout,delete_frag);

            ft.addToBackStack("string");

            ft.commit();

            disableSwipe();


        }

        else{
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft=fragmentManager.beginTransaction();
            ft.add(R.id.viewpager_activity_layout,new NoConnection2());
            ft.addToBackStack("string");
            ft.commit();
        }

    }


    /**
     * Only the per-type mobile and Wi-Fi entries are consulted; a connection over any other
     * network type counts as offline.
     */
    public boolean isInternetConnection(){
        ConnectivityManager connectivityManager= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // devices without mobile or wifi hardware return null for that network type
        NetworkInfo mobile=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if((mobile!=null && mobile.getState()==NetworkInfo.State.CONNECTED)||
                (wifi!=null && wifi.getState()==NetworkInfo.State.CONNECTED)){
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public void onBackPressed() {

        // With no overlays stacked, back takes the default path and leaves the activity.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        }

        else{
            InputMethodManager keyboard=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard while a field is taking input, so an open keyboard closes
            // along with the overlay.
            if(keyboard.isAcceptingText()){
                keyboard.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
            }
            getSupportFragmentManager().popBackStack();

            // Swiping is re-enabled only when the last overlay is popped, so closing a
            // no-connection overlay above an update or delete overlay keeps it locked. The pop
            // runs later, so the count still includes the popped entry.
            if(getSupportFragmentManager().getBackStackEntryCount() == 1) {
                enableSwipe();
            }
        }

    }
    public static int getContentViewCompat() {
        // API 14 and later use the platform content id; older releases use the app's action bar
        // content id.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? android.R.id.content : R.id.action_bar_activity_content;
    }

    /**
     * Shows a biometric prompt with the quoted item name as subtitle; the database write happens
     * only in the success callback, so cancelling, an error or a failed match leaves the item in
     * place.
     */
    public void deleteItem(String page, String item){
        // Callbacks run on the main thread, so the Toasts and the database call are made there.
        executor=ContextCompat.getMainExecutor(ViewPagerActivity.this);

        biometricPrompt=new BiometricPrompt(ViewPagerActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Toast.makeText(getApplicationContext(),"Authentication error: " + errString,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                FirebaseDatabase database = FirebaseDatabase.getInstance();
                DatabaseReference myRef = database.getReference().child("GoodManager/user_data");
                FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();
                // Requires a signed-in user, since the uid is read straight from getCurrentUser.
                String uid=user.getUid();
                // Writing null removes the node at GoodManager/user_data/<uid>/Pages/<page>/<item>
                // together with everything under it.
                myRef.child(uid).child("Pages").child(page).child(item).setValue(null);




            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A failed match does not close the prompt, so the user can try again.
                Toast.makeText(getApplicationContext(),"Authentication failed",Toast.LENGTH_SHORT).show();
            }
        });

        promptInfo=new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Delete Item")
                .setSubtitle("\""+item+"\"")
                .setNegativeButtonText("cancel")
                .build();

        biometricPrompt.authenticate(promptInfo);

    }


    /**
     * Reports the biometric preference stored in UserData.
     */
    public Boolean getBiometricStatus(){
        return userData.getBiometricStatus();
    }


}
