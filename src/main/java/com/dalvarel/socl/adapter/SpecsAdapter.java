/*
 * Turns a list of SoCSpec items into list rows, choosing a layout for each item from its type and
 * recycling rows through holders stored in each view's tag. The summary row takes its bar values
 * from the Brand given to the constructor rather than from the item. It loads a thumbnail with
 * Glide when an image number is set and the user setting allows images. After the thumbnail
 * arrives, tapping it opens a dialog on the fragment with the full-size image and an author
 * credit. getViewTypeCount and getItemViewType let the list keep recycled rows of each type apart,
 * so each branch of getView only receives a convertView that the same branch built.
 */
package com.dalvarel.socl.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvarel.socl.CustomViews.SummarySpecProgressBar;
import com.dalvarel.socl.GlideRequests;
import com.dalvarel.socl.R;
import com.dalvarel.socl.ads.SocUtils;
import com.dalvarel.socl.fragment.DismissDialogListener;
import com.dalvarel.socl.fragment.ImageLoadListener;
import com.dalvarel.socl.fragment.SoCInfoFragment;
import com.dalvarel.socl.model.Brand;
import com.dalvarel.socl.model.SoCSpec;

import java.util.ArrayList;

/**
 * Builds the detail list for one SoC. Each item's type picks the row: 1 group header, 2 note,
 * 3 summary header with image and bars, 4 unreleased notice, and any other value a plain
 * name/value row.
 */
public final class SpecsAdapter extends ArrayAdapter<SoCSpec> {
    private Context context;
    /**
     * Fragment that hosts the image popup. When it is null the thumbnail is still shown, but no
     * tap handler is attached to it.
     */
    SoCInfoFragment fragment;
    String author;
    private int brandId;
    /**
     * Number used in both the thumbnail and the full-size image URLs. Zero or less skips loading
     * and shows the placeholder icon.
     */
    private int imageSoc;
    /**
     * The same list is passed to the superclass, and getItemViewType reads each item's type from
     * it.
     */
    private ArrayList<SoCSpec> items;
    private Brand brand;

    public SpecsAdapter(Context context, SoCInfoFragment fragment, ArrayList<SoCSpec> items, int brandId, int imageSoc, String author, Brand brand) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
        this.fragment = fragment;
        this.brandId = brandId;
        this.imageSoc = imageSoc;
        // A null author becomes an empty string, so the popup credit shows the label and ": " with
        // nothing after it instead of the text "null".
        if (author != null) {
            this.author = author;
        } else {
            this.author = "";
        }
        // brand must be non-null whenever a type 3 row is shown, because its fields are read there
        // without a check.
        this.brand = brand;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The type decides both the layout and the holder class. Because recycled views are
        // matched by type, the tag cast in each branch finds the holder class that the same branch
        // stored.
        int type = getItemViewType(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        NoteHolder holder;
        switch (type) {
            case 1:
                GroupHolder groupHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_info_group, parent, false);
                    groupHolder = new GroupHolder();
                    groupHolder.groupName = convertView.findViewById(R.id.groupName);
                    convertView.setTag(groupHolder);
                } else {
                    groupHolder = (GroupHolder) convertView.getTag();
                }
                SoCSpec currentItem = getItem(position);
                if (currentItem != null) {
                    groupHolder.groupName.setText(currentItem.name);
                    break;
                }
                break;
            case 2:
                // Note rows and default rows share NoteHolder and the same view ids, but each
                // inflates its own layout.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_info_notes, parent, false);
                    holder = new NoteHolder();
                    holder.nameText = convertView.findViewById(R.id.specificacionName);
                    holder.valueText = convertView.findViewById(R.id.specificacionValue);
                    convertView.setTag(holder);
                } else {
                    holder = (NoteHolder) convertView.getTag();
                }
                currentItem = getItem(position);
                if (currentItem != null) {
                    holder.nameText.setText(currentItem.name);
                    holder.valueText.setText(currentItem.value);
                    break;
                }
                break;
            case 3:
                SocHolder socHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_summary_specs_soc, parent, false);
                    socHolder = new SocHolder();
                    socHolder.socImage = convertView.findViewById(R.id.imgSoC);
                    socHolder.coresBar = convertView.findViewById(R.id.sspb_cores);
                    socHolder.clockBar = convertView.findViewById(R.id.sspb_clk);
                    socHolder.dataWidthBar = convertView.findViewById(R.id.sspb_datawidth);
                    convertView.setTag(socHolder);
                } else {
                    socHolder = (SocHolder) convertView.getTag();
                }
                // The SoC icon is used as the placeholder, as the error image and as the image
                // when loading is skipped.
                Drawable noImageRes = ContextCompat.getDrawable(context, R.drawable.soc_icon);
                if (imageSoc > 0) {
                    // With readAgain false, the defaults from user_settings are written into
                    // shared preferences only if they were never applied. The read below therefore
                    // sees the XML default on first run, and true is the fallback for a missing
                    // key.
                    PreferenceManager.setDefaultValues(context, R.xml.user_settings, false);
                    boolean showImg = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allow_show_soc_images", true);
                    if (showImg) {
                        // The thumbnail and the full-size image use the same image number and
                        // differ only in the thumbnails folder.
                        final String baseImgLocation = "http://www.vendor.example/images/socs/thumbnails/" + imageSoc + ".jpg";
                        final String baseLocation = "http://www.vendor.example/images/socs/" + imageSoc + ".jpg";
                        ((GlideRequests) Glide.with(context)).load(baseImgLocation).listener(new RequestListener<Drawable>() {
                            @Override
                            public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                                 DataSource dataSource, boolean isFirstResource) {
                                // The tap handler is attached only when a thumbnail load succeeds
                                // and a fragment exists. A failed load attaches none.
                                if (SpecsAdapter.this.fragment != null) {
                                    socHolder.socImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View view) {
                                            final SoCInfoFragment infoFragment = SpecsAdapter.this.fragment;
                                            // A new dialog is built on every tap and kept in the
                                            // fragment's imagePopup field.
                                            infoFragment.imagePopup = new Dialog(infoFragment.getActivity());
                                            Window window = infoFragment.imagePopup.getWindow();
                                            if (window != null) {
                                                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            }
                                            infoFragment.imagePopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            infoFragment.imagePopup.setContentView(R.layout.image_popup);
                                            ImageView popupImage = infoFragment.imagePopup.findViewById(R.id.imageSoC);
                                            final ProgressBar loadingBar = infoFragment.imagePopup.findViewById(R.id.pbLoadImage);
                                            // SRC_IN keeps the spinner's shape and replaces its
                                            // color with the primary dark color.
                                            loadingBar.getIndeterminateDrawable()
                                                    .setColorFilter(ContextCompat.getColor(infoFragment.getActivity(), R.color.colorPrimaryDark),
                                                    PorterDuff.Mode.SRC_IN);
                                            TextView authorText = infoFragment.imagePopup.findViewById(R.id.textImageAuthor);
                                            DisplayMetrics displayMetrics = infoFragment.getResources().getDisplayMetrics();
                                            // Screen size is converted from pixels to dp by
                                            // dividing by density, and the cast truncates the
                                            // result.
                                            int widthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
                                            int heightDp = (int) (displayMetrics.heightPixels / displayMetrics.density);
                                            // Shrink the popup image on small screens
                                            if (widthDp <= 320 || heightDp < 400) {
                                                // In portrait the image side is 95% of the width,
                                                // and otherwise it is 75% of the height, converted
                                                // back to pixels for both width and height. At
                                                // density 2, a 320 by 640 dp screen gives 304 dp
                                                // (608 px), and a 640 by 360 dp screen gives 270 dp
                                                // (540 px).
                                                if (widthDp < heightDp) {
                                                    ViewGroup.LayoutParams layoutParams = popupImage.getLayoutParams();
                                                    double size = widthDp * 0.95;
                                                    layoutParams.width = (int) (displayMetrics.density * size);
                                                    // getLayoutParams returns the same object that was
                                                    // given a width above, so both sides are set on one
                                                    // set of params.
                                                    popupImage.getLayoutParams().height = (int) (size * displayMetrics.density);
                                                } else {
                                                    ViewGroup.LayoutParams layoutParams = popupImage.getLayoutParams();
                                                    double size = heightDp * 0.75;
                                                    layoutParams.width = (int) (displayMetrics.density * size);
                                                    popupImage.getLayoutParams().height = (int) (size * displayMetrics.density);
                                                }
                                                // requestLayout makes the new size take effect when
                                                // the dialog lays out.
                                                popupImage.requestLayout();
                                            }
                                            authorText.setText(infoFragment.getString(R.string.txtAuthor) + ": " + SpecsAdapter.this.author);
                                            ((GlideRequests) Glide.with(infoFragment.getActivity())).load(baseLocation)
                                                    .listener(new ImageLoadListener(infoFragment, loadingBar)).into(popupImage);
                                            // Records an event named ImageSoC with the fragment's
                                            // socName each time the popup opens.
                                            infoFragment.trackEvent("ImageSoC", infoFragment.socName);
                                            popupImage.setOnClickListener(new DismissDialogListener(infoFragment));
                                            infoFragment.imagePopup.show();
                                        }
                                    });
                                }
                                // Returning false lets Glide go on to put the thumbnail into
                                // socImage itself.
                                return false;
                            }

                            @Override
                            public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                              boolean isFirstResource) {
                                // Returning false lets Glide show the error drawable set below.
                                return false;
                            }
                        }).placeholder(noImageRes).error(noImageRes).into(socHolder.socImage);
                    } else {
                        socHolder.socImage.setImageDrawable(noImageRes);
                    }
                } else {
                    socHolder.socImage.setImageDrawable(noImageRes);
                }
                // The cores bar is updated only for a positive core count. The clock and data
                // width bars are updated whenever the layout has them.
                if (brand.cores > 0 && socHolder.coresBar != null) {
                    socHolder.coresBar.setVisibility(View.VISIBLE);
                    socHolder.coresBar.setSpecProgress(brand.cores);
                    socHolder.coresBar.setSpecTextValue(String.valueOf(brand.cores));
                }
                if (socHolder.clockBar != null) {
                    socHolder.clockBar.setVisibility(View.VISIBLE);
                    socHolder.clockBar.setSpecProgress(brand.clock);
                    // A clock of zero or less still sets the bar's progress, but the bar shows N/A
                    // as its text.
                    if (brand.clock > 0) {
                        socHolder.clockBar.setSpecTextValue(SocUtils.formatMegahertz(brand.clock));
                    } else {
                        socHolder.clockBar.setSpecTextValue("N/A");
                    }
                }
                if (socHolder.dataWidthBar != null) {
                    socHolder.dataWidthBar.setVisibility(View.VISIBLE);
                    socHolder.dataWidthBar.setSpecProgress(brand.dataWidth);
                    // The brand's label is shown as is, while dataWidth drives the bar's progress.
                    socHolder.dataWidthBar.setSpecTextValue(brand.dataWidthLabel);
                    break;
                }
                break;
            case 4:
                if (convertView == null) {
                    // The unreleased row binds no data, so a fresh inflation is returned at once
                    // and a recycled row is returned unchanged.
                    return inflater.inflate(R.layout.item_unreleased, parent, false);
                }
                break;
            default:
                // Handles type 0, the only value in the allowed range that the cases above leave
                // out.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_info_new, parent, false);
                    holder = new NoteHolder();
                    holder.nameText = convertView.findViewById(R.id.specificacionName);
                    holder.valueText = convertView.findViewById(R.id.specificacionValue);
                    convertView.setTag(holder);
                } else {
                    holder = (NoteHolder) convertView.getTag();
                }
                currentItem = getItem(position);
                if (currentItem != null) {
                    holder.nameText.setText(currentItem.name);
                    holder.valueText.setText(currentItem.value);
                    break;
                }
                break;
        }
        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        return 5;
    }

    @Override
    public final int getItemViewType(int position) {
        // Reads the type straight from the list. A position outside the list throws
        // IndexOutOfBoundsException.
        return this.items.get(position).type;
    }

    private static final class NoteHolder {
        TextView nameText;
        TextView valueText;

        private NoteHolder() {
        }
    }

    private static final class GroupHolder {
        TextView groupName;

        private GroupHolder() {
        }
    }

    /**
     * A bar is null when the inflated summary layout lacks it, so getView checks each bar before
     * using it.
     */
    static final class SocHolder {
        ImageView socImage;
        SummarySpecProgressBar coresBar;
        SummarySpecProgressBar clockBar;
        SummarySpecProgressBar dataWidthBar;

        private SocHolder() {
        }
    }
}
