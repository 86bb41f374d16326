/*
 * Supplies one info_layout row per UpdatedItemInfo to an AdapterView, in list order. Each row
 * shows a 1-based serial number, the item, the page, getB_val, getA_val and the time as
 * hours:minutes.
 */
package com.calvelio.goodcount;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class InfoListAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, not copied, so the caller's later changes show once the list is
     * refreshed.
     */
    List<UpdatedItemInfo> info_list;
    public InfoListAdapter(Context context, List<UpdatedItemInfo> info_list) {
        this.context = context;
        this.info_list = info_list;
    }

    int colors[] = new int[] {
            Color.parseColor("#00ff00"),
            Color.parseColor("#ff0000"),
            Color.parseColor("#ffff00"),
            Color.parseColor("#80ff00"),
            Color.parseColor("#00ffff"),
            Color.parseColor("#0080ff"),
            Color.parseColor("#ff00ff"),
            Color.parseColor("#ff00bf"),
            Color.parseColor("#ffaa98"),
            Color.parseColor("#82aa3f")
    };

    @Override
    public int getCount() {
        return info_list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the UpdatedItemInfo; callers that need the entry must
        // read info_list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on each call, and the passed-in view is not reused.
        View view_info = inflater.inflate(R.layout.info_layout,viewGroup,false);
        TextView stl = view_info.findViewById(R.id.info_sl_id);
        TextView item = view_info.findViewById(R.id.info_item_id);
        TextView page = view_info.findViewById(R.id.info_page_id);
        TextView b_val = view_info.findViewById(R.id.info_bVal_id);
        TextView a_val = view_info.findViewById(R.id.info_aVal_id);
        TextView time = view_info.findViewById(R.id.info_time_id);
        UpdatedItemInfo info = info_list.get(position);
        // Splits getTime() by 60 and pads the minutes, e.g. 605 becomes "10:05".
        String time_nw = info.getTime()/60 + ":" + (info.getTime()%60 < 10 ? "0" : "") + info.getTime()%60;

        // Evaluated left to right, position+1 is added before the string join, so position 0 shows
        // "1", not "01".
        stl.setText(position+1+"");
        item.setText(info.getItem());
        page.setText(info.getPage());
        // Appending "" turns the value into text for setText.
        b_val.setText(info.getB_val()+"");
        a_val.setText(info.getA_val()+"");
        time.setText(time_nw);
        return view_info;
    }
}
