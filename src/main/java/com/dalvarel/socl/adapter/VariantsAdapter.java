/*
 * Feeds an expandable list with exactly one group, used by ComparatorTreeAdapter as the nested
 * variants list. The group header shows the name given to the constructor, with open and close
 * indicators that follow the expanded state. Its children are the KeyValue entries, each shown as
 * key and value text. getGroup and getChild both ignore the group position, since only one group
 * exists.
 */
package com.dalvarel.socl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvarel.socl.R;
import com.dalvarel.socl.model.KeyValue;

import java.util.ArrayList;

public final class VariantsAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;

    private ArrayList<KeyValue> variants;
    private Context context;

    /**
     * Returned by getGroup as the single group's title.
     */
    private String groupName;

    public VariantsAdapter(String name, ArrayList<KeyValue> list, Context context) {
        groupName = name;
        variants = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition indexes variants directly, since every entry belongs to the one group.
        return variants.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;

        if (convertView == null) {
            // Inflated with no parent; the holder is stored in the tag so later binds skip the
            // view lookups.
            convertView = inflater.inflate(R.layout.comparator_child_item_variants, null);

            childHolder = new ChildHolder();
            childHolder.keyView = convertView.findViewById(R.id.txtComparatorChildKey);
            childHolder.valueView = convertView.findViewById(R.id.txtComparatorChildValue);

            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder)convertView.getTag();
        }

        KeyValue child = (KeyValue)getChild(groupPosition, childPosition);
        // A null entry in the list leaves the recycled row's previous text in place.
        if (child != null) {
            childHolder.keyView.setText(child.key);
            childHolder.valueView.setText(child.value);
        }

        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty list gives a header that expands to nothing.
        return variants.size();
    }


    @Override
    public Object getGroup(int groupPosition) {
        return groupName;
    }


    @Override
    public int getGroupCount() {
        // Exactly one group, so groupPosition is always 0 in the methods above.
        return 1;
    }


    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        VariantGroupHolder groupHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comparator_child_item_group_variants, null);
            groupHolder = new VariantGroupHolder();
            groupHolder.nameView = convertView.findViewById(R.id.txtComparatorSpecName);
            groupHolder.closeIndicator = convertView.findViewById(R.id.groupIndicatorClose);
            groupHolder.openIndicator = convertView.findViewById(R.id.groupIndicatorOpen);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (VariantGroupHolder)convertView.getTag();
        }

        // The open indicator is shown only while the group is expanded, and the closed one
        // otherwise.
        if (isExpanded) {
            groupHolder.openIndicator.setVisibility(View.VISIBLE);
            groupHolder.closeIndicator.setVisibility(View.GONE);
        } else {
            groupHolder.openIndicator.setVisibility(View.GONE);
            groupHolder.closeIndicator.setVisibility(View.VISIBLE);
        }

        // The cast holds because getGroup returns groupName.
        String currentGroup = (String)getGroup(groupPosition);
        groupHolder.nameView.setText(currentGroup);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // Класс для хранения ссылок на view-элементы групп
    private static final class VariantGroupHolder {
        TextView nameView;
        ImageView closeIndicator;
        ImageView openIndicator;
    }
    // Класс для хранения ссылок на дочерние элементы групп
    private static final class ChildHolder {
        TextView keyView;
        TextView valueView;
    }
}
