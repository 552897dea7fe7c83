/*
 * Lists service sub-items so the user can pick which ones to record, and lets manually added
 * entries be removed. Rows with itemId -1 are manual entries. They show a delete button instead of
 * a checkbox, and getUnic always returns them. Other rows show a checkbox unless their itemId is
 * in blocked. Ticks are stored by row position in checked, and getUnic combines checked with
 * blocked to build the final selection.
 */
package com.calsanor.setdriver.Orders.info.newest.add;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calsanor.setdriver.Orders.servicebook.db.ServiceSubItem;
import com.calsanor.setdriver.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AddAdapter extends ArrayAdapter<ServiceSubItem> {
    private final List<ServiceSubItem> list;
    private final Activity context;
    /**
     * Holds row positions, not item ids, for the rows whose checkbox is ticked.
     */
    HashSet<Integer> checked = new HashSet<>();
    /**
     * Filled with item ids from the service book; getView and getUnic compare it with itemId.
     */
    HashSet<Integer> blocked = new HashSet<>();

    public AddAdapter(List<ServiceSubItem> items, Activity context) {
        super(context, R.layout.i_add_item, items);
        this.context = context;
        list = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = context.getLayoutInflater().inflate(R.layout.i_add_item, null, true);
        final ServiceSubItem item = getItem(position);
        // An itemId of -1 marks a manually added entry, which cannot be ticked but can be deleted.
        if(item.itemId == -1) {
            rowView.findViewById(R.id.checkbox).setVisibility(View.INVISIBLE);
            rowView.findViewById(R.id.delete).setVisibility(View.VISIBLE);
        }else {
            rowView.findViewById(R.id.delete).setVisibility(View.GONE);
            // Blocked items get no checkbox at all, so they cannot be ticked from this row.
            if(blocked.contains(item.itemId))
               rowView.findViewById(R.id.checkbox).setVisibility(View.INVISIBLE);
            else {
                rowView.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
                ((CheckBox) rowView.findViewById(R.id.checkbox)).setChecked(checked.contains(position));
                ((CheckBox) rowView.findViewById(R.id.checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The position toggles in checked regardless of isChecked. For example,
                        // ticking row 2 adds 2 and unticking it removes 2.
                        if(checked.contains(position))
                            checked.remove(position);
                        else
                            checked.add(position);
                        notifyDataSetChanged();
                    }
                });
            }
        }
        ((TextView) rowView.findViewById(R.id.text)).setText(item.getText());
        rowView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry from the backing list by position and redraws. The button is
                // only visible on manual rows.
                list.remove(position);
                notifyDataSetChanged();
            }
        });
        return rowView;
    }

    // checked rows plus all manually added items (itemId == -1)
    public List<ServiceSubItem> getUnic() {
        ArrayList<ServiceSubItem> unicData = new ArrayList<>();
        int i = 0;
        for(ServiceSubItem item: list) {
            // For example, with checked {0, 2}, row 2's itemId blocked and row 3 manual, the
            // result holds rows 0 and 3.
            if((checked.contains(i) && !blocked.contains(item.itemId)) || item.itemId == -1)
                unicData.add(item);
            i++;
        }
        return unicData;
    }
}
