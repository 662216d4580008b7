/*
 * Shows a numbered list of TopSoc items in which each row has a favorite button and a compare
 * button. getView recycles rows through an ItemHolder kept in the view's tag, and it rebinds both
 * buttons on every call because a recycled row may have belonged to another position. The favorite
 * button sends the row's id, brand id and name to an AddFavoriteTask and shows the outcome in a
 * toast. The compare button passes the row's position back to the ResultListener given to the
 * constructor.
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
import com.dalvarel.socl.ads.Constants;
import com.dalvarel.socl.ads.ResultListener;
import com.dalvarel.socl.model.TopSoc;

import java.util.ArrayList;

public final class FavoritesAdapter extends ArrayAdapter<TopSoc> {
    private Context context;
    /**
     * Receives the zero-based position of the row whose compare button was tapped. It may be null,
     * and then compare taps do nothing.
     */
    private ResultListener listener;

    public FavoritesAdapter(Context context, ArrayList<TopSoc> socs, ResultListener listener) {
        super(context, 0, socs);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated, its
        // views are looked up once and the holder is stored in the tag. A recycled row gets that
        // holder back from its tag instead of searching the views again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_with_compare_and_star, parent, false);
            holder = new ItemHolder();
            holder.titleText = convertView.findViewById(R.id.text1);
            holder.compareButton = convertView.findViewById(R.id.btCompare);
            holder.favoriteButton = convertView.findViewById(R.id.btDelete);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        final TopSoc item = getItem(position);
        if (item != null) {
            // Numbering starts at 1, so the item at position 0 shows as "1. " followed by its
            // name.
            holder.titleText.setText((position + 1) + ". " + item.name);
            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putInt("idSoC", item.id);
                    args.putInt("idBrand", item.brandId);
                    args.putString("nameSoC", item.name);
                    // Sends the item's id, brand id and name to Constants.ADD_FAVORITE. A result of
                    // 0 shows the success toast; any other value shows the error toast.
                    new AddFavoriteTask(Constants.ADD_FAVORITE, args, context, new AddFavoriteTask.ResultListener() {
                        @Override
                        public final void onResult(int result) {
                            if (result == 0) {
                                Toast.makeText(context, item.name + " " + context.getString(R.string.txtFavoriteAddOk), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, context.getString(R.string.errInsertSoCFavorite), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).execute();
                }
            });
            // The tag holds the position that the click handler reports. It is set again on every
            // bind, so a reused button reports its new row rather than its old one.
            holder.compareButton.setTag(position);
            holder.compareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (listener != null) {
                        listener.onResult((Integer) view.getTag());
                    }
                }
            });
        }
        return convertView;
    }

    private static final class ItemHolder {
        TextView titleText;
        ImageButton compareButton;
        ImageButton favoriteButton;

        private ItemHolder() {
        }
    }
}
