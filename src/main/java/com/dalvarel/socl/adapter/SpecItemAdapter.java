/*
 * Shows each IdNamePair as a single-text row with its name, and inflates a row only when no view
 * is recycled.
 */
package com.dalvarel.socl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvarel.socl.R;
import com.dalvarel.socl.model.IdNamePair;

import java.util.ArrayList;

public final class SpecItemAdapter extends ArrayAdapter<IdNamePair> {
    public SpecItemAdapter(Context context, ArrayList<IdNamePair> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IdNamePair item = getItem(position);

        // A recycled row is reused as is, since its one text view is overwritten below.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list, parent, false);

        ((TextView)convertView.findViewById(R.id.text1)).setText(item.name);

        return convertView;
    }
}
