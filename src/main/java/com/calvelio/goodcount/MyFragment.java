/*
 * Shows one page's items as a live list. A database listener refills the names and nums lists in
 * place, and the adapter holds those same lists, so notifying it redraws the rows. Taps and long
 * presses hand the page and the row's item name to the hosting ViewPagerActivity, which owns the
 * overlays. The long press picks fingerprint or PIN deletion from the stored setting. The listener
 * added in onCreateView is removed in onDestroyView, pairing it with the view's lifetime.
 */
package com.calvelio.goodcount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items of the page named by the "page" argument, live. A tap opens the count update
 * and a long press the deletion, both through ViewPagerActivity.
 */
public class MyFragment extends Fragment {

    String page;
    ListView listView;
    DatabaseReference ref;
    ValueEventListener listener;
    /**
     * Shared by reference with ItemListAdapter, so they are cleared and refilled, never
     * reassigned; index i in both lists is the same item.
     */
    List<String> names = new ArrayList<>();
    List<Integer> nums = new ArrayList<>();
    ItemListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // The page name comes only from the arguments MyFragmentPagerAdapter sets.
        page = getArguments().getString("page");
        listView = view.findViewById(R.id.item_list_id);
        adapter = new ItemListAdapter(getContext(), names, nums, this);
        listView.setAdapter(adapter);

        // Path is GoodManager/user_data/<uid>/Pages/<page>, each child an item with its count.
        ref = FirebaseDatabase.getInstance().getReference().child("GoodManager/user_data")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("Pages")
                .child(page);
        listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Clearing first drops items removed elsewhere; the snapshot carries every child,
                // so a full rebuild is enough.
                names.clear();
                nums.clear();
                for (DataSnapshot item : snapshot.getChildren()) {
                    names.add(item.getKey());
                    nums.add(item.getValue(Integer.class));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Both handlers read names at the pressed row, so they act on the item shown there at the
        // last refresh, and the casts need ViewPagerActivity as host.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((ViewPagerActivity) getActivity()).updateItem(page, names.get(i));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                ViewPagerActivity activity = (ViewPagerActivity) getActivity();
                // ItemsTest covers both branches: with the setting on, a fingerprint prompt opens,
                // and otherwise the PIN overlay opens.
                if (activity.getBiometricStatus()) {
                    activity.deleteItem(page, names.get(i));
                } else {
                    activity.deleteItemFrag(page, names.get(i));
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached with the view, because each rebuild of the view in onCreateView adds a new
        // listener.
        ref.removeEventListener(listener);
    }
}
