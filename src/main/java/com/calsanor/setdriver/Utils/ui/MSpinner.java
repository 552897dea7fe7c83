/*
 * A FrameLayout that acts as a spinner. It shows the title of the current item from a string
 * array, and tapping it opens a ChooseInList dialog whose pick is passed to Press. Position 0 is
 * the placeholder: it gets the spinner_main background, and getSelectedItemOrDef returns the
 * default for it. Every init overload that takes a FragmentManager ends in the five-argument one,
 * which must run before a tap can open the list. The listener receives byUser true from Press and
 * false from setSelection.
 */
package com.calsanor.setdriver.Utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.Fragment.ChooseInList;
import com.calsanor.setdriver.R;

import java.util.ArrayList;

public class MSpinner extends FrameLayout {
    private View root;
    private     TextView title;
    String[] list;
    /**
     * Index into list; 0 is the unselected placeholder entry.
     */
    int position;
    private ImageView icon;
    private OnItemChoose listener;
    /**
     * Passed to the dialog through setIgnore each time it is opened; set by ignoreBusket.
     */
    private boolean ignore = false;

    public interface OnItemChoose {
        public void chooseItem(int item, boolean byUser);
    }

    public MSpinner(Context context) {
        super(context);
        init();
    }

    public MSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The inflated layout is attached to this view; the root field then points at the inner
        // view with id root, which takes the clicks and the background changes.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.el_spinner, this);
        this.root = root.findViewById(R.id.root);
        title = root.findViewById(roadkit.by.R.id.title);
        icon = root.findViewById(roadkit.by.R.id.icon);
    }

    public void init(FragmentManager manager, String[] strings, final OnItemChoose listener) {
        init(manager, strings, listener, false);
    }

    public void init(FragmentManager manager, ArrayList<String> strings, final OnItemChoose listener) {
        init(manager, strings.toArray(new String[]{}), listener, false);
    }

    public void init(FragmentManager manager, ArrayList<String> strings, final OnItemChoose listener, boolean search) {
        init(manager, strings.toArray(new String[]{}), listener, search);
    }

    public void init(FragmentManager manager, String[] strings, final OnItemChoose listener, boolean search) {
        init(manager, strings, listener, search, false);
    }

    public void init(FragmentManager manager, final String[] strings, final OnItemChoose listener, final boolean search, final boolean cancel) {
        this.listener = listener;
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // list is read when the tap happens, so a later setList is used by the dialog
                // without calling init again.
                new ChooseInList().setListener(new OnItemChoose() {
                    @Override
                    public void chooseItem(int item, boolean byUser) {
                        Press(item);
                    }
                }, list, search, cancel).setIgnore(ignore).show(manager);
            }
        });
        setList(strings);
    }


    /**
     * Handles a pick from the dialog: it stores the index, shows its text, reports it as
     * user-made, and uses the placeholder background only for index 0.
     */
    public void Press(int which) {
        position = which;
        title.setText(list[position]);
        if(listener != null) listener.chooseItem(position, true);
        if (position == 0) {
            root.setBackgroundResource(R.drawable.spinner_main);
        } else {
            root.setBackgroundResource(R.drawable.spinner_choosed);
        }
    }

    public void setList(String[] strings) {
        // With one item or fewer the root is disabled, so the dialog cannot be opened; each new
        // list also resets the selection to the placeholder.
        root.setEnabled(strings.length > 1);
        list = strings;
        position = 0;
        title.setText(list[position]);
        root.setBackgroundResource(R.drawable.spinner_main);
    }

    public void setList(ArrayList<String> strings) {
        setList(strings.toArray(new String[]{}));
    }

    public String getItem(int position) {
        return list[position];
    }


    public int getSelectedItemPosition() {
        return position;
    }

    /**
     * Same display update as Press, but the listener is told the change did not come from the
     * user.
     */
    public void setSelection(int position) {
        this.position = position;
        title.setText(list[position]);
        root.setBackgroundResource(position == 0 ? R.drawable.spinner_main : R.drawable.spinner_choosed);
        if(listener != null)listener.chooseItem(this.position, false);
    }

    /**
     * Selects every index whose text matches, so with duplicate entries the last match wins and
     * the listener is called once per match.
     */
    public void setSelection(String text) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(text)) {
                setSelection(i);
            }
        }
    }

    public void setClickable(boolean c) {
        root.setClickable(c);
    }

    /**
     * Changes only the shown text and background; position and list stay as they were.
     */
    public void setAdapter(String string) {
        title.setText(string);
        root.setBackgroundResource(R.drawable.spinner_choosed);
    }

    public String getSelectedItemOrDef(String defValue) {
        if (position == 0)
            return defValue;
        return list[position];
    }

    /**
     * Replaces the click listener that init set on root, so the ChooseInList dialog no longer
     * opens.
     */
    public void setOnClickListener(OnClickListener listener) {
        root.setOnClickListener(listener);
    }

    /**
     * Unlike setText(String), this leaves the background unchanged.
     */
    public void setText(int textId) {
        title.setText(textId);
    }

    public String getText() {
        return title.getText().toString();
    }

    public void setText(String text) {
        title.setText(text);
        root.setBackgroundResource(R.drawable.spinner_choosed);
    }


    /**
     * Shows the hint and returns to the placeholder position and background without notifying the
     * listener.
     */
    public void clear(int hint) {
        setText(hint);
        position = 0;
        root.setBackgroundResource(R.drawable.spinner_main);
    }

    public void ignoreBusket(boolean ignore) {
        this.ignore = ignore;
    }
}
