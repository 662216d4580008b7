/*
 * Shows a list of TopSoc items, each with a name, a checkbox and a delete button, reusing row
 * views through a holder kept in the view tag. The checkbox writes its state straight into the
 * item's enabled field, and tapping anywhere on the row flips that checkbox. The delete button
 * does not remove anything itself: it passes the row position to the ResultListener, which decides
 * what to do.
 */
package com.dalvarel.socl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvarel.socl.R;
import com.dalvarel.socl.model.TopSoc;
import com.dalvarel.socl.ads.ResultListener;

import java.util.ArrayList;

public final class CheckableItemAdapter extends ArrayAdapter<TopSoc> {
    private Context context;
    private ResultListener listener;
    /**
     * Kept alongside the copy handed to the superclass; getView reads the checkbox tag from this
     * list by position.
     */
    public ArrayList<TopSoc> items;

    public CheckableItemAdapter(Context context, ArrayList<TopSoc> items, ResultListener listener) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TopSoc item = getItem(position);
        CheckableHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_with_trash_checkable, parent, false);
            holder = new CheckableHolder();

            holder.nameView = convertView.findViewById(R.id.text1);
            holder.checkBox = convertView.findViewById(R.id.checkBox);
            holder.deleteButton = convertView.findViewById(R.id.btDelete);

            convertView.setTag(holder);
        } else {
            holder = (CheckableHolder)convertView.getTag();
        }

        // A null item leaves the row with whatever text and listeners it had when last bound.
        if (item != null) {
            holder.checkBox.setTag(items.get(position));
            // The listener is replaced before setChecked below, so on a recycled row the
            // programmatic check only updates this item and never the item the row showed before.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    item.enabled = isChecked;
                }
            });
            holder.checkBox.setChecked(item.enabled);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the checkbox to the opposite of enabled, and the checkbox listener then
                    // stores that value back into the item.
                    holder.checkBox.setChecked(!item.enabled);
                }
            });

            holder.nameView.setText(item.name);
            // The position is stored on the button and read back in onClick, so the listener gets
            // the row that was bound last.
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onResult((Integer) v.getTag());
                    }
                }
            });
        }

        return convertView;
    }

    private static final class CheckableHolder {
        TextView nameView;
        ImageButton deleteButton;
        CheckBox checkBox;
    }
}
