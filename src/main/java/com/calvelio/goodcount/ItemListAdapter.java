/*
 * Supplies one item row per entry to an AdapterView from two parallel lists. Each row shows the
 * name, its count with " Pcs." and a serial such as "3.".
 */
package com.calvelio.goodcount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ItemListAdapter extends BaseAdapter {

    Context context;
    List<String> names;
    /**
     * Indexed by the same position as names, so it must hold at least as many entries as names,
     * since getCount uses names alone.
     */
    List<Integer> nums;
    MyFragment fragment;

    public ItemListAdapter(Context context, List<String> names, List<Integer> nums, MyFragment fragment) {
        this.context = context;
        this.names = names;
        this.nums = nums;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view_a = inflater.inflate(R.layout.item,viewGroup,false);
        TextView name = view_a.findViewById(R.id.text_id);
        TextView num = view_a.findViewById(R.id.num_id);
        TextView slno = view_a.findViewById(R.id.serial_no);

        name.setText(names.get(position));
        // String concatenation turns 12 into "12 Pcs."; a null entry would show as "null Pcs.".
        num.setText(nums.get(position)+" Pcs.");
        slno.setText((position+1) + ".");
        return view_a;
    }
}
