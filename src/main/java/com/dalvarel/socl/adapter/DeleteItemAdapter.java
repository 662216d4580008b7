/*
 * Shows TopSoc names in rows with a delete button. A tap on the button passes the row position to
 * the ResultListener, which does the actual removal.
 */
package com.dalvarel.socl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvarel.socl.R;
import com.dalvarel.socl.model.TopSoc;
import com.dalvarel.socl.ads.ResultListener;

import java.util.ArrayList;

public final class DeleteItemAdapter extends ArrayAdapter<TopSoc> {
    private Context context;
    private ResultListener listener;
    private ArrayList<TopSoc> items;

    public DeleteItemAdapter(Context context, ArrayList<TopSoc> items, ResultListener listener) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike the other list adapters there is no null check, so every entry in the list must
        // be non-null.
        final TopSoc item = getItem(position);

        // No holder is used: the text and button views are looked up on every bind.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_with_trash, parent, false);

        ((TextView)convertView.findViewById(R.id.text1)).setText(item.name);  // Наименование SoC

        ImageButton deleteButton = convertView.findViewById(R.id.btDelete);
        // Stored on the button so the click handler reports the row as last bound, even after the
        // view is recycled.
        deleteButton.setTag(position);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult((Integer)v.getTag());
                }
            }
        });

        return convertView;
    }
}
