/*
 * A horizontal row of text tabs inflated into a container, with one TabHolder per tab handling its
 * title, underline and count label. initText builds a new row only when the number of titles
 * changes; otherwise it relabels the existing holders. pos holds the selected index: a tap updates
 * pos and the checked states, then calls the listener. setSelectedInd changes the selection from
 * code and calls the listener only when forced.
 */
package com.calsanor.setdriver.Utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsanor.setdriver.R;

import java.io.Serializable;
import java.util.ArrayList;

public class TabsView extends FrameLayout implements Serializable {
    /**
     * Holds only the tab items and not the delimiters, so a position here is a tab index, not a
     * container child index.
     */
    ArrayList<TabHolder> tabs = new ArrayList<>();
    private LinearLayout container;
    ArrayList<String> strings = new ArrayList<>();
    int pos = 0;
    private OnTabClickListener listener;
    private View root;

    public interface OnTabClickListener extends Serializable {
        public void click(int pos);
    }

    public TabsView(Context context) {
        super(context);
        init(null);
    }

    public TabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        root = LayoutInflater.from(getContext()).inflate(R.layout.tab_container, this);
        container = root.findViewById(R.id.tab_container);
    }

    /**
     * Keeps the current selection index.
     */
    public void initText(ArrayList<String> titles) {
        initText(titles, pos);
    }

    public void initText(String[] ss) {
        ArrayList<String> titles = new ArrayList<>();
        for (String s : ss)
            titles.add(s);
        initText(titles, pos);
    }

    public void initText(ArrayList<String> titles, int selected) {
        pos = selected;
        strings.clear();
        strings.addAll(titles);
        // With the same count, the existing holders and their click handlers are reused, since
        // each handler is tied to a position rather than to a title.
        if (titles.size() == tabs.size()) {
            for (int i = 0; i < tabs.size(); i++) {
                tabs.get(i).setValue(titles.get(i));
                tabs.get(i).setChecked(selected == i);
            }
        } else {
            // A different count means the whole row is built again from nothing.
            container.removeAllViews();
            tabs.clear();
            for (int i = 0; i < titles.size(); i++) {
                // When inflating with a parent, the item is attached to container, so the new tab
                // is read back as the last child.
                LayoutInflater.from(getContext()).inflate(R.layout.tab_item, container);
                TabHolder holder = new TabHolder(container.getChildAt(container.getChildCount() - 1));
                holder.setValue(titles.get(i));
                holder.setChecked(i == selected);
                final int finalI = i;
                holder.getRoot().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateTab(finalI);
                        if (listener != null) listener.click(finalI);
                    }
                });
                tabs.add(holder);
                // Delimiters go only between tabs; for example, 3 titles give 3 items and 2
                // delimiters, 5 children in all.
                if (i < titles.size() - 1)
                    LayoutInflater.from(getContext()).inflate(R.layout.tab_delim, container);
            }
        }
    }

    public void setListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    private void updateTab(int num) {
        pos = num;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setChecked(num == i);
        }
    }

    public int getPos() {
        return pos;
    }

    public void setClickableTabs(boolean clickable) {
        for (TabHolder holder : tabs)
            holder.getRoot().setClickable(clickable);
    }

    /**
     * Numbers at or beyond the tab count are ignored; force decides whether the listener hears
     * about the change.
     */
    public void setSelectedInd(int num, boolean force) {
        if (num < tabs.size()) {
            pos = num;
            updateTab(num);
            if (force && listener != null) {
                listener.click(num);
            }
        }
    }

    public int getSize() {
        return tabs.size();
    }

    public void setLabelValue(int index, int count) {
        tabs.get(index).setLabelValue(count);
    }

    /**
     * An inner class so that update can use the enclosing view's getResources.
     */
    public class TabHolder {
        private String text;
        View root;
        TextView title;
        View line;
        TextView label;
        boolean checked = false;

        public TabHolder(View child) {
            root = child;
            title = root.findViewById(R.id.tab_text);
            line = root.findViewById(R.id.tab_line);
            label = root.findViewById(R.id.tab_label);
        }

        public void setValue(String s) {
            text = s;
            title.setText(s);
        }

        public void setChecked(boolean b) {
            checked = b;
            update();
        }

        /**
         * A count of 0 or less hides the label; a count of 3 shows "3".
         */
        public void setLabelValue(int count) {
            if (count <= 0) label.setVisibility(GONE);
            else {
                label.setVisibility(VISIBLE);
                label.setText("" + count);
            }
        }

        private void update() {
            // INVISIBLE rather than GONE keeps the underline's space, so tabs do not shift height
            // when the selection changes.
            title.setTextColor(getResources().getColor(checked ? R.color.colorPrimary : R.color.gray_text));
            line.setVisibility(checked ? VISIBLE : INVISIBLE);
        }

        public View getRoot() {
            return root;
        }
    }
}
