/*
 * A signed-in user gets a page list built by one database listener, which rebuilds the adapter on
 * every change. The names last loaded are kept in page_names, and the click handlers index that
 * array by row. A tap opens ViewPagerActivity at that row, and a long press stacks a deletion
 * overlay for that page. Every overlay goes through showOverlay, which swaps in NoConnection2 when
 * neither mobile nor Wi-Fi is connected. onDestroy detaches the listener that onCreate added.
 */
package com.calvelio.goodcount;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Launcher: sends a signed-out user to LoginActivity, else lists the user's pages with their item
 * counts. Page overlays (add, delete, no-connection) are stacked over the list as back-stack
 * fragments.
 */
public class MainActivity extends AppCompatActivity {

    ListView listView;
    DatabaseReference ref;
    ValueEventListener listener;
    /**
     * Replaced as a whole on each snapshot, in the same order as the rows, so row i is always
     * page_names[i].
     */
    String[] page_names = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Returning right after finish matters: the rest of onCreate needs the uid, and ref stays
        // null, which onDestroy checks.
        if (user == null) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        listView = findViewById(R.id.page_list_id);

        // pagelist holds the page names and Pages their items, so one listener on the user's node
        // follows both.
        ref = FirebaseDatabase.getInstance().getReference().child("GoodManager/user_data").child(user.getUid());
        listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                List<String> names = new ArrayList<>();
                Map<String, Integer> item_counts = new HashMap<>();
                // Page names are pagelist's keys, and each count is the number of children under
                // Pages with the same key; a page with no entry there counts 0, as PagesTest's
                // Beta shows with "0 items".
                for (DataSnapshot page : snapshot.child("pagelist").getChildren()) {
                    names.add(page.getKey());
                    item_counts.put(page.getKey(), (int) snapshot.child("Pages").child(page.getKey()).getChildrenCount());
                }
                page_names = names.toArray(new String[0]);
                // A fresh adapter is set rather than notified, because the name array itself was
                // replaced.
                listView.setAdapter(new page_list_adapter(MainActivity.this, page_names, item_counts));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MainActivity.this, ViewPagerActivity.class);
                // The whole array travels with the tap so the pager can move between all pages,
                // starting at row i.
                intent.putExtra("page_names", page_names);
                intent.putExtra("position", i);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                DeleteItemFrag fragment = new DeleteItemFrag();
                Bundle bundle = new Bundle();
                // DeleteItemFrag receives the flag under "type" and the pressed row's page name
                // under "page".
                bundle.putBoolean("type", true);
                bundle.putString("page", page_names[i]);
                fragment.setArguments(bundle);
                showOverlay(fragment);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ref is null when onCreate left early for a signed-out user, and then there is no
        // listener to remove.
        if (ref != null) {
            ref.removeEventListener(listener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.add_page) {
            showOverlay(new AddPageFrag());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stacks the overlay over the list, or the no-connection overlay instead while offline.
     */
    void showOverlay(Fragment fragment) {
        // The overlay is added on top of the list, not swapped in, and gets a back-stack entry so
        // Back pops it; PagesTest expects the stack empty again after a successful add or delete.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_layout, isInternetConnection() ? fragment : new NoConnection2())
                .addToBackStack("string")
                .commit();
    }

    public boolean isInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getNetworkInfo can return null for a type the device lacks, hence the null checks;
        // PagesTest sets mobile to null to act offline.
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only mobile and Wi-Fi count; either one CONNECTED is online.
        return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
    }
}
