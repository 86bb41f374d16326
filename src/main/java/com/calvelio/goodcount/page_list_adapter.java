/*
 * Feeds a list view one row per page name, showing the row's 1-based number, the title and the
 * item count looked up in the supplied map by that name.
 */
package com.calvelio.goodcount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;
import java.util.Random;

public class page_list_adapter extends BaseAdapter {

    Context context;
    String[] arr;
    Random rnd;
    Map<String, Integer> map;


    public page_list_adapter(Context c, String[] pages,Map<String,Integer> page_map)

    {
        context=c;
        arr=pages;
        map=page_map;
    }

    @Override
    public int getCount() {
        return arr.length;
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        LayoutInflater inflater=LayoutInflater.from(context);
        // A fresh row is inflated on every call; the passed-in convertView is overwritten rather
        // than reused.
        convertView=inflater.inflate(R.layout.page_list,viewGroup,false);

        TextView title=convertView.findViewById(R.id.name_id);
        TextView num=convertView.findViewById(R.id.num);
        TextView item_num=convertView.findViewById(R.id.item_num);

        // Numbering starts at 1, so position 0 shows "1.".
        num.setText((position+1)+".");

        title.setText(arr[position]);

        // A page missing from the map shows "null items", since concatenating a null Integer
        // prints null.
        item_num.setText(map.get(arr[position])+" items");

        return convertView;
    }
}
