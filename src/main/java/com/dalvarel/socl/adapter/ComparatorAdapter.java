/*
 * Feeds an ExpandableListView that compares two SoCs. Each ComparatorGroup's type picks the
 * header: type 0 has open and close indicators and exactly one child, and type 1 is a plain title
 * with no children. A group's child is the SectionItem stored in childrenMap under the group key.
 * That item's order field picks the child layout: 0 is a name and detail pair, 1 is a pair of
 * spinners for choosing the variant of each SoC from the FilterSet. The adapter only reads the
 * FilterSet and reports spinner choices to the VariantSelectListener.
 */
package com.dalvarel.socl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvarel.socl.R;
import com.dalvarel.socl.model.ComparatorGroup;
import com.dalvarel.socl.model.FilterSet;
import com.dalvarel.socl.model.SectionItem;

import java.util.ArrayList;
import java.util.HashMap;

public final class ComparatorAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;

    private ArrayList<ComparatorGroup> groups;
    /**
     * One SectionItem per group key rather than a list, so each group has at most one child.
     */
    private HashMap<String, SectionItem> childrenMap;
    /**
     * Supplies the variant name lists and the current selection index for each SoC.
     */
    private FilterSet comparison;
    private Context context;
    private VariantSelectListener listener;

    /**
     * spinner is 1 for the left (first SoC) spinner and 2 for the right one; position is the
     * chosen index in that spinner's name list.
     */
    public interface VariantSelectListener {
        void onVariantSelected(int spinner, int position);
    }

    public ComparatorAdapter(ArrayList<ComparatorGroup> groups, HashMap<String, SectionItem> childrenMap, FilterSet comparison, Context context, VariantSelectListener listener) {
        this.groups = groups;
        this.childrenMap = childrenMap;
        this.comparison = comparison;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored, since each group has one child. getChildType reads order from
        // this item, so every type-0 group's key needs an entry in the map.
        return childrenMap.get(groups.get(groupPosition).key);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are child positions, which here is always 0.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Two child types are declared, so the list only passes back a recycled view of the same
        // type. That keeps the holder casts below matching the layout.
        int currentType = getChildType(groupPosition, childPosition);

        switch(currentType) {
            case 0:
                ChildTextHolder childTextHolder;

                if (convertView == null) {
                    // Inflated with no parent, so the layout's root layout parameters are not
                    // applied.
                    convertView = inflater.inflate(R.layout.comparator2soc_root_item_socs, null);
                    childTextHolder = new ChildTextHolder();

                    childTextHolder.keyView = convertView.findViewById(R.id.txtComparatorChildValue1);
                    childTextHolder.valueView = convertView.findViewById(R.id.txtComparatorChildValue2);

                    convertView.setTag(childTextHolder);
                } else {
                    childTextHolder = (ChildTextHolder)convertView.getTag();
                }

                SectionItem child = (SectionItem)getChild(groupPosition, childPosition);

                // With no map entry the text views keep their previous contents.
                if (child != null) {
                    childTextHolder.keyView.setText(child.name);
                    childTextHolder.valueView.setText(child.detail);
                }
            break;
            case 1:
                VariantSpinnerHolder variantSpinnerHolder;

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.comparator_root_item_selectvariant, null);
                    variantSpinnerHolder = new VariantSpinnerHolder();

                    variantSpinnerHolder.leftSpinner = convertView.findViewById(R.id.spVariantsSoC1);
                    variantSpinnerHolder.rightSpinner = convertView.findViewById(R.id.spVariantsSoC2);

                    convertView.setTag(variantSpinnerHolder);
                } else {
                    variantSpinnerHolder = (VariantSpinnerHolder)convertView.getTag();
                }

                // The left spinner lists variantNamesSoC1 and starts at selectedSoC1. With one
                // entry or none there is nothing to choose, so it is disabled instead.
                boolean allowChangeSoC1 = comparison.variantNamesSoC1.size() > 1;
                if (allowChangeSoC1) {
                    // A fresh ArrayAdapter is built on every bind, because a recycled row may have
                    // been bound to different name lists.
                    ArrayAdapter adapter = new ArrayAdapter(context, R.layout.simple_spinner_item, comparison.variantNamesSoC1);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    variantSpinnerHolder.leftSpinner.setAdapter(adapter);
                    // The selection is set before the listener is attached, and the listener
                    // ignores a position equal to selectedSoC1. So the spinner's own selection
                    // callback for the current value is not reported as a change.
                    variantSpinnerHolder.leftSpinner.setSelection(comparison.selectedSoC1);
                    variantSpinnerHolder.leftSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (comparison.selectedSoC1 != position) {
                                // selectedSoC1 is not changed here; the value the listener is
                                // checked against comes from comparison as it stands when the row
                                // is bound.
                                listener.onVariantSelected(1, position);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {}
                    });
                } else {
                    // With one variant or none the spinner gets no adapter, so it shows nothing to
                    // choose.
                    variantSpinnerHolder.leftSpinner.setEnabled(false);
                }

                // The right spinner works the same way, using variantNamesSoC2 and selectedSoC2.
                boolean allowChangeSoC2 = comparison.variantNamesSoC2.size() > 1;
                if (allowChangeSoC2) {
                    ArrayAdapter adapter = new ArrayAdapter(context, R.layout.simple_spinner_item, comparison.variantNamesSoC2);

                    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    variantSpinnerHolder.rightSpinner.setAdapter(adapter);
                    variantSpinnerHolder.rightSpinner.setSelection(comparison.selectedSoC2);
                    variantSpinnerHolder.rightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (comparison.selectedSoC2 != position) {
                                // Reports spinner 2 only for a position that differs from
                                // selectedSoC2.
                                listener.onVariantSelected(2, position);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else {
                    variantSpinnerHolder.rightSpinner.setEnabled(false);
                }
                break;
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only type-0 groups can expand, and they hold the single SectionItem. Type-1 headers have
        // nothing below them.
        if (getGroupType(groupPosition) == 0) {
            return 1;
        } else {
            return 0;
        }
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
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        int groupType = getGroupType(groupPosition);
        // Read once here and shared by both header branches.
        ComparatorGroup group = (ComparatorGroup)getGroup(groupPosition);

        switch(groupType) {
            case 0:
                SpecGroupHolder groupHolder;

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.comparator_root_item_spec, null);
                    groupHolder = new SpecGroupHolder();
                    groupHolder.nameView = convertView.findViewById(R.id.txtComparatorGroup);
                    groupHolder.closeIndicator = convertView.findViewById(R.id.groupIndicatorClose);
                    groupHolder.openIndicator = convertView.findViewById(R.id.groupIndicatorOpen);

                    convertView.setTag(groupHolder);
                } else {
                    groupHolder = (SpecGroupHolder)convertView.getTag();
                }

                // The open indicator shows while the group is expanded.
                if (isExpanded) {
                    groupHolder.openIndicator.setVisibility(View.VISIBLE);
                    groupHolder.closeIndicator.setVisibility(View.GONE);
                } else {
                    groupHolder.openIndicator.setVisibility(View.GONE);
                    groupHolder.closeIndicator.setVisibility(View.VISIBLE);
                }

                if (group != null) {
                    groupHolder.nameView.setText(group.title);
                }
                break;
            case 1:
                GroupTextHolder groupTextHolder;

                if (convertView == null) {
                    // Type-1 headers use their own layout without indicators, so they have their
                    // own holder class.
                    convertView = inflater.inflate(R.layout.comparator_root_item_group, null);
                    groupTextHolder = new GroupTextHolder();
                    groupTextHolder.nameView = convertView.findViewById(R.id.txtComparatorGroup);

                    convertView.setTag(groupTextHolder);
                } else {
                    groupTextHolder = (GroupTextHolder)convertView.getTag();
                }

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
        // The type must be 0 or 1 to match getGroupTypeCount. With any other value no branch of
        // getGroupView runs, and convertView is returned as given.
        return groups.get(groupPosition).type;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The child's order doubles as the view type, so it must be 0 or 1 to match
        // getChildTypeCount and the switch in getChildView.
        return ((SectionItem)getChild(groupPosition, childPosition)).order;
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
    private static final class SpecGroupHolder {
        TextView nameView;
        ImageView closeIndicator;
        ImageView openIndicator;
    }
    // И для обычного текста
    private static final class GroupTextHolder {
        TextView nameView;
    }
    /**
     * Holds the spinner row of child type 1: the left spinner is for the first SoC and the right
     * one is for the second.
     */
    private static final class VariantSpinnerHolder {
        Spinner leftSpinner;
        Spinner rightSpinner;
    }
    // Класс для хранения ссылок на дочерние элементы групп
    private static final class ChildTextHolder {
        TextView keyView;
        TextView valueView;
    }

    @Override
    public int getChildTypeCount() {
        // One type for the text row (order 0) and one for the spinner row (order 1).
        return 2;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }
}
