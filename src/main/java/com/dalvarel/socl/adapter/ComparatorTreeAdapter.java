/*
 * Feeds an expandable comparison list in which each group key maps to a list of BrandWithSeries.
 * Group headers are chosen by group type, as in ComparatorAdapter. Each child's view is picked by
 * getChildType. Every child of the group at position 1 is a name-only row. Elsewhere, a brand with
 * exactly one series entry shows its name and that entry's value. A brand with any other number of
 * entries becomes a nested FullHeightExpandableListView backed by a VariantsAdapter that lists the
 * whole series under the brand name.
 */
package com.dalvarel.socl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvarel.socl.CustomViews.FullHeightExpandableListView;
import com.dalvarel.socl.R;
import com.dalvarel.socl.model.BrandWithSeries;
import com.dalvarel.socl.model.ComparatorGroup;

import java.util.ArrayList;
import java.util.HashMap;

public final class ComparatorTreeAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;

    private ArrayList<ComparatorGroup> groups;
    /**
     * Each group key must be present here: getChild and getChildrenCount index the looked-up list
     * directly.
     */
    private HashMap<String, ArrayList<BrandWithSeries>> childrenMap;
    private Context context;

    public ComparatorTreeAdapter(ArrayList<ComparatorGroup> groups, HashMap<String, ArrayList<BrandWithSeries>> childrenMap, Context context) {
        this.groups = groups;
        this.childrenMap = childrenMap;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenMap.get(groups.get(groupPosition).key).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        BrandWithSeries element = (BrandWithSeries)getChild(groupPosition, childPosition);
        int currentType = getChildType(groupPosition, childPosition);
        FullHeightExpandableListView variantsList = null;

        // With three child types declared, a recycled view for type 1 is always a nested list
        // created by an earlier bind, so it can be cast and reused.
        if (currentType == 1){
            variantsList = (FullHeightExpandableListView)convertView;
        }

        // Only a fresh row is created here. For type 1 the new list goes into variantsList, while
        // convertView stays null.
        if (convertView == null) {
            switch(currentType) {
                case 0:
                    convertView = inflater.inflate(R.layout.comparator_root_item_socs, null);
                break;
                case 1:
                    variantsList = new FullHeightExpandableListView(context);
                break;
                case 2:
                    convertView = inflater.inflate(R.layout.comparator_root_item_name_socs, null);
                break;
            }
        }


        if (currentType == 1) {
            // A new VariantsAdapter is set even on a reused nested list, so it always shows the
            // current element's series.
            VariantsAdapter adapter = new VariantsAdapter(element.name, element.series, context);
            variantsList.setAdapter(adapter);
            // Removes the list's default arrow; VariantsAdapter draws its own open and close
            // indicators.
            variantsList.setGroupIndicator(null);

            return variantsList;
        }
        else
        if (convertView != null) {
            // No holder is kept for these rows; the text views are looked up on every bind.
            switch(currentType) {
                case 2:
                    // Name-only rows have a key view and no value view.
                    TextView txtValue = convertView.findViewById(R.id.txtComparatorChildKey);
                    txtValue.setText(element.name);
                break;
                case 0:
                    TextView txtKey = convertView.findViewById(R.id.txtComparatorChildKey);
                    txtValue = convertView.findViewById(R.id.txtComparatorChildValue);
                    txtKey.setText(element.name);
                    // Type 0 is only chosen when series has exactly one entry, so index 0 always
                    // exists here.
                    txtValue.setText(element.series.get(0).value);
                break;
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The number of brands listed under the group's key.
        return childrenMap.get(groups.get(groupPosition).key).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        int groupType = getGroupType(groupPosition);

        switch(groupType) {
            case 0:
                TreeGroupHolder groupHolder;

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.comparator_root_item_spec, null);
                    groupHolder = new TreeGroupHolder();
                    groupHolder.nameView = convertView.findViewById(R.id.txtComparatorGroup);
                    groupHolder.closeIndicator = convertView.findViewById(R.id.groupIndicatorClose);
                    groupHolder.openIndicator = convertView.findViewById(R.id.groupIndicatorOpen);

                    convertView.setTag(groupHolder);
                } else {
                    groupHolder = (TreeGroupHolder)convertView.getTag();
                }

                // The open indicator shows while the group is expanded.
                if (isExpanded) {
                    groupHolder.openIndicator.setVisibility(View.VISIBLE);
                    groupHolder.closeIndicator.setVisibility(View.GONE);
                } else {
                    groupHolder.openIndicator.setVisibility(View.GONE);
                    groupHolder.closeIndicator.setVisibility(View.VISIBLE);
                }

                ComparatorGroup group = (ComparatorGroup)getGroup(groupPosition);
                if (group != null) {
                    groupHolder.nameView.setText(group.title);
                }
                break;
            case 1:
                TreeGroupTextHolder groupTextHolder;

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.comparator_root_item_group, null);
                    groupTextHolder = new TreeGroupTextHolder();
                    groupTextHolder.nameView = convertView.findViewById(R.id.txtComparatorGroup);

                    convertView.setTag(groupTextHolder);
                } else {
                    groupTextHolder = (TreeGroupTextHolder)convertView.getTag();
                }

                group = (ComparatorGroup)getGroup(groupPosition);
                if (group != null) {
                    groupTextHolder.nameView.setText(group.title);
                }
                break;
        }

        return convertView;
    }

    // Получение типа группы по ее номеру
    @Override
    public int getGroupType(int groupPosition) {
        return groups.get(groupPosition).type;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        BrandWithSeries element = (BrandWithSeries)getChild(groupPosition, childPosition);

        // The type is decided by group position, not group type. For example, group 1 always gives
        // 2. In group 0, a brand with one series entry gives 0, and a brand with three entries
        // gives 1. An empty series also gives 1, a nested list with no children.
        if (groupPosition == 1)
            return 2;
        else
        if (element.series.size() == 1)
            return 0;
        else
            return 1;
    }

    @Override
    public int getChildTypeCount() {
        // Matches the three values getChildType can return: single value, nested variants, and
        // name only.
        return 3;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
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
    private static final class TreeGroupHolder {
        TextView nameView;
        ImageView closeIndicator;
        ImageView openIndicator;
    }
    // И для простого текста
    private static final class TreeGroupTextHolder {
        TextView nameView;
    }
}
