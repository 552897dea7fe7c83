/*
 * Feeds an expandable list whose groups are lists of LocItem objects. Each outer entry becomes one
 * group, and each LocItem in it becomes a child row showing its title. Group headers take their
 * text from three string resources chosen by group position, and positions also serve as ids. A
 * view is inflated only when the list passes in none to reuse.
 */
package com.calsanor.setdriver.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calsanor.setdriver.Models.Loc.LocItem;
import com.calsanor.setdriver.R;

import java.util.ArrayList;

public class CityAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * The outer index is the group position and the inner index the child position; the
     * constructor stores the given list itself rather than a copy.
     */
    public ArrayList<ArrayList<LocItem>> mGroups;

    public CityAdapter(Context context, ArrayList<ArrayList<LocItem>> objects) {
        mContext = context;
        mGroups = objects;
    }

    public int getGroupCount() {
        return mGroups.size();
    }

    public int getChildrenCount(int i) {
        return mGroups.get(i).size();
    }

    public ArrayList<LocItem> getGroup(int i) {
        return mGroups.get(i);
    }

    public LocItem getChild(int i, int j) {
        return mGroups.get(i).get(j);
    }

    public long getGroupId(int i) {
        return i;
    }

    /**
     * Positions double as ids, and child ids restart at 0 in every group, so only the pair of
     * group id and child id tells two children apart.
     */
    public long getChildId(int i, int j) {
        return j;
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getGroupView(int i, boolean b, View view, ViewGroup viewgroup) {
        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.group_view, null);
        }
        TextView t = view.findViewById(R.id.textView12);
        t.setText(getName(i));
        return view;
    }

    /**
     * Positions 0, 1 and 2 map to their category titles; any other position, such as a fourth
     * group at index 3, gets an empty header.
     */
    private String getName(int i) {
        switch (i) {
            case 0:
                return mContext.getString(R.string.title_category_1);
            case 1:
                return mContext.getString(R.string.title_category_2);
            case 2:
                return mContext.getString(R.string.title_category_3);
            default:
                return "";
        }
    }

    public boolean isChildSelectable(int i, int j) {
        return true;
    }

    public View getChildView(int i, int j, boolean b, View view, ViewGroup viewgroup) {

        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.child_view, null);
        }

        TextView t = view.findViewById(R.id.textView15);
        t.setText(mGroups.get(i).get(j).getTitle());

        return view;
    }

}
