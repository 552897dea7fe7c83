/*
 * Lists a station's answer items and tracks which item codes are checked. When checkable, the
 * constructor checks every code. getView draws each box from that set and updates the set as the
 * box changes, then calls listener.update(). getStringItems hands the current codes out as a copy.
 * Checks are kept by code, not row, so items sharing one code share one check state.
 */
package com.calsanor.setdriver.Shop.tabs.sto;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calsanor.setdriver.Models.AnswerItem;
import com.calsanor.setdriver.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Rows of a service station's answer: title and price, with a check box while a booking can be
 * made. Every item starts checked; the checked codes are what a booking is made for.
 */
public class AnswerItemAdapter extends ArrayAdapter<AnswerItem> {
    private final FragmentActivity context;
    private final boolean checkable;
    private final UpdateListener listener;
    /**
     * Keeps insertion order and drops duplicate codes.
     */
    private final LinkedHashSet<String> checked = new LinkedHashSet<>();

    public interface UpdateListener {
        void update();
    }

    public AnswerItemAdapter(FragmentActivity context, boolean checkable, ArrayList<AnswerItem> items, UpdateListener listener) {
        super(context, R.layout.i_answer_item, items);
        this.context = context;
        this.checkable = checkable;
        this.listener = listener;
        if (checkable)
            for (AnswerItem item : items)
                checked.add(item.getCode());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The recycled view is not reused, so each row gets a fresh box and listener and no old
        // listener fires.
        View row = context.getLayoutInflater().inflate(R.layout.i_answer_item, parent, false);
        final AnswerItem item = getItem(position);
        ((TextView) row.findViewById(roadkit.by.R.id.title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.textCost)).setText(item.getPriceText());
        CheckBox box = row.findViewById(R.id.check);
        if (checkable) {
            box.setVisibility(View.VISIBLE);
            // The state is set before the listener is attached, so drawing a row never changes the
            // set or calls update.
            box.setChecked(isChecked(item.getCode()));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        checked.add(item.getCode());
                    else
                        checked.remove(item.getCode());
                    // The listener must be non-null whenever checkable is true.
                    listener.update();
                }
            });
        } else {
            box.setVisibility(View.GONE);
        }
        return row;
    }

    public boolean isChecked(String code) {
        return checked.contains(code);
    }

    /**
     * The codes of the checked items, in the order they were checked.
     */
    public ArrayList<String> getStringItems() {
        // The copy leaves the set untouched. For example, with A, B and C checked, unchecking A
        // and checking it again gives B, C, A.
        return new ArrayList<>(checked);
    }
}
