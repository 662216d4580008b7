/*
 * Shows TopSoc rows with a name, a compare button and a favorite button, reusing views through a
 * holder. The favorite button packs the SoC's id, brand id and name into a Bundle and runs an
 * AddFavoriteTask with it, then shows a toast for the result. The compare button only passes the
 * row position to the ResultListener.
 */
package com.dalvarel.socl.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvarel.socl.AddFavoriteTask;
import com.dalvarel.socl.R;
import com.dalvarel.socl.model.TopSoc;
import com.dalvarel.socl.ads.Constants;
import com.dalvarel.socl.ads.ResultListener;

import java.util.ArrayList;

public final class CompareDeleteAdapter extends ArrayAdapter<TopSoc> {
    private Context context;
    private ResultListener listener;

    public CompareDeleteAdapter(Context context, ArrayList<TopSoc> items, ResultListener listener) {
        super(context, 0, items);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TopSoc item = getItem(position);
        CompareDeleteHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_with_compare_and_star, parent, false);
            holder = new CompareDeleteHolder();

            holder.nameView = convertView.findViewById(R.id.text1);
            holder.compareButton = convertView.findViewById(R.id.btCompare);
            // The favorite button is the view with id btDelete in this layout.
            holder.favoriteButton = convertView.findViewById(R.id.btDelete);

            convertView.setTag(holder);
        } else {
            holder = (CompareDeleteHolder)convertView.getTag();
        }

        // For a null item the row keeps the listeners from its previous binding.
        if (item != null) {
            holder.nameView.setText(item.name);

            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These three keys are what the task receives for the SoC to add.
                    Bundle bundle = new Bundle();
                    bundle.putInt("idSoC", item.id);
                    bundle.putInt("idBrand", item.brandId);
                    bundle.putString("nameSoC", item.name);

                    // The captured item fixes which SoC is added, whatever the row shows when the
                    // task finishes.
                    AddFavoriteTask addTask = new AddFavoriteTask(Constants.ADD_FAVORITE, bundle, context, new AddFavoriteTask.ResultListener() {
                        @Override
                        public void onResult(int result) {
                            // A result of 0 is treated as success; any other value shows the
                            // insert error.
                            if (result == 0) {
                                Toast.makeText(context, item.name + " " + context.getString(R.string.txtFavoriteAddOk), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, context.getString(R.string.errInsertSoCFavorite), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    addTask.execute();
                }
            });

            // The position is read back from the tag on click, so the listener gets the most
            // recent binding of this row.
            holder.compareButton.setTag(position);
            holder.compareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onResult((Integer)v.getTag());
                    }
                }
            });
        }
        return convertView;
    }

    private static final class CompareDeleteHolder {
        TextView nameView;
        ImageButton favoriteButton;
        ImageButton compareButton;
    }
}
