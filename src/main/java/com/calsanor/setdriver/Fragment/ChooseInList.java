/*
 * A list-picker dialog. setListener takes a string array and turns each entry after the first into
 * an item whose id is its index in that array. The items are shown through SpinnerAdapter, which
 * calls back chooseItem here, and the choice is passed on to the listener before the dialog
 * closes. An optional search field filters the shown list as the user types, and an optional
 * cancel button reports id 0. map keeps the full list and is never changed by filtering; mapRes is
 * the list on screen.
 */
package com.calsanor.setdriver.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Adapters.SpinnerAdapter;
import com.calsanor.setdriver.Models.Goo.SpinnerItem;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.MTextWatcher;
import com.calsanor.setdriver.Utils.ui.MSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChooseInList extends DialogFragment implements MSpinner.OnItemChoose {

    SpinnerAdapter adapter;
    ArrayList<SpinnerItem> map = new ArrayList<>();
    ArrayList<SpinnerItem> mapRes = new ArrayList<>();
    MSpinner.OnItemChoose listener;
    String title;
    boolean edit = false, cancel = false;
    /**
     * When true, matching ignores everything from the first "(" in an item's name.
     */
    private boolean ignore =false;

    /**
     * Shorter overloads default edit and cancel to false.
     */
    public ChooseInList setListener(MSpinner.OnItemChoose listener, String[] items) {
        return setListener(listener,items,false);
    }


    public ChooseInList setListener(MSpinner.OnItemChoose listener, String[] items, boolean edit) {
        return setListener(listener,items,edit,false);
    }

    // The first element is the title, the rest are the list entries
    public ChooseInList setListener(MSpinner.OnItemChoose listener, String[] items, boolean edit, boolean cancel) {
        this.listener = listener;
        title = items[0];
        // Ids start at 1, so {"Title", "A", "B"} gives A=1 and B=2, which leaves 0 for the cancel
        // button. Calling setListener again on the same instance appends to the existing list.
        for (int i = 1; i < items.length; i++)
            map.add(new SpinnerItem(items[i], i));
        this.edit = edit;
        this.cancel = cancel;
        return this;
    }

    public void show(FragmentManager manager) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomThemeDelete);
        show(manager, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system recreates (rotation, process restore) has lost its listener and items, which
        // the bundle does not keep, so it closes and the user opens it again.
        if (savedInstanceState != null && listener == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_list, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recycler = view.findViewById(roadkit.by.R.id.list);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A shallow copy, so filtering can replace mapRes while map keeps every item.
        mapRes = (ArrayList<SpinnerItem>) map.clone();
        final TextView textTitle = view.findViewById(roadkit.by.R.id.text2);
        textTitle.setText(title);

        recycler.setAdapter(adapter = new SpinnerAdapter(getActivity(), mapRes, this));

        if (cancel) {
            view.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel reports id 0, which no list item uses.
                    chooseItem(0,false);
                }
            });

        }

        if (edit) {
            view.findViewById(R.id.searchContainer).setVisibility(View.VISIBLE);

            final EditText text = view.findViewById(R.id.search);

            text.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Enter and "navigate next" only hide the keyboard and are consumed, so they
                    // never insert a line break.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NAVIGATE_NEXT)) {

                        if (getActivity().getCurrentFocus() != null) {
                            InputMethodManager inputManager = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        return true;
                    }
                    return false;
                }
            });
            // Every edit filters the list again, starting from the full map.
            text.addTextChangedListener(new MTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    updateAdapter(s.toString());
                }
            });
        }
    }

    /**
     * Keeps the items whose normalized name contains the lowercased query with "ё" changed to "е".
     * Names that start with the query come first, and each group is sorted alphabetically; for
     * query "мо", "Москва" comes before "Кимовск". An empty query matches every item, so clearing
     * the search shows the whole list in alphabetical order rather than the original order.
     */
    private void updateAdapter(String query) {
        mapRes = new ArrayList<>();

        for (SpinnerItem s : map) {
            if (getConvertString(s).contains(query.toLowerCase().replace("ё", "е"))) {
                mapRes.add(s);
            }
            Collections.sort(mapRes, new Comparator<SpinnerItem>() {
                @Override
                public int compare(SpinnerItem lhs, SpinnerItem rhs) {
                    if (lhs.getName().toLowerCase().startsWith(query.toLowerCase())) {
                        if (rhs.getName().toLowerCase().startsWith(query.toLowerCase()))
                            return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                        else
                            return -1;
                    } else {
                        if (rhs.getName().toLowerCase().startsWith(query.toLowerCase()))
                            return 1;
                        return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());

                    }
                }
            });
        }

        // The adapter gets the new list object, because mapRes was replaced rather than changed.
        adapter.update(mapRes);
        adapter.notifyDataSetChanged();
    }

    /**
     * Lowercases the name and changes "ё" to "е". With ignore set it keeps only the text before
     * the first "(", so "Name (extra)" becomes "name ".
     */
    private String getConvertString(SpinnerItem s){
        if (ignore && s.getName().contains("(")) {
            int indexOf = s.getName().indexOf("(");
            return s.getName().substring(0, indexOf).toLowerCase().replace("ё", "е");
        }
        return  s.getName().toLowerCase().replace("ё", "е");
    }

    @Override
    public void chooseItem(int position, boolean flag) {
        listener.chooseItem(position,true);
        dismiss();
    }

    public ChooseInList setIgnore(boolean ignore) {
        this.ignore = ignore;
    return this;
    }
}
