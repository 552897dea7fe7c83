/*
 * Dialog that lists facet items, lets the user pick one or clear the choice, and, when search is
 * enabled, filters the list as the user types. setListener must run before show, since it supplies
 * the items, title and callback that onViewCreated uses to build the list. Every pick, including
 * the clear button's null, goes through chooseItem, which passes it to the caller's callback and
 * closes the dialog. Filtering always starts from the full item list and pushes the matches into
 * the adapter.
 */
package com.calsanor.setdriver.Utils.ui.facets;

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

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.MTextWatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FacetsChooseInList extends DialogFragment implements FacetsSpinner.OnItemChoose{
    ArrayList<FacetsItem> map = new ArrayList<>();
    FacetsAdapter adapter;
    ArrayList<FacetsItem> mapRes = new ArrayList<>();
    FacetsSpinner.OnItemChoose listener;
    String title;
    boolean edit = false;

    /**
     * Appends the given items to any already held rather than replacing them, and returns this so
     * the call can be chained into show.
     */
    public FacetsChooseInList setListener(FacetsSpinner.OnItemChoose listener, ArrayList<FacetsItem> map, String title, boolean edit){
        this.listener=listener;
        this.title = title;
        this.map.addAll(map);
        this.edit = edit;
        return this;
    }

    public void show(FragmentManager manager){
        // setStyle takes effect only before the dialog is created, so it is called just before
        // show.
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
        RecyclerView list = view.findViewById(roadkit.by.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets its own shallow copy, so update can clear and refill it while map keeps
        // every item for later searches.
        mapRes = (ArrayList<FacetsItem>)map.clone();
        ((TextView) view.findViewById(roadkit.by.R.id.text2)).setText(title);
        list.setAdapter(adapter = new FacetsAdapter(getActivity(), mapRes, this));
        view.findViewById(roadkit.by.R.id.buttons).setVisibility(View.VISIBLE);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null item tells the caller to drop the current selection.
                chooseItem(null, false);
            }
        });
        if (edit){
            view.findViewById(R.id.searchContainer).setVisibility(View.VISIBLE);
            EditText search = view.findViewById(R.id.search);
            search.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter, or "navigate next", only hides the keyboard and consumes the key;
                    // filtering already runs on every text change.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NAVIGATE_NEXT)) {
                        View view = getActivity().getCurrentFocus();
                        if (view != null){
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        return true;
                    }
                    return false;
                }
            });
            search.addTextChangedListener(new MTextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    updateAdapter(s.toString());
                }
            });
        }
    }

    private void updateAdapter(String s) {
        mapRes = new ArrayList<>();
        for(FacetsItem item:map){
            // Matching is a case-insensitive substring test, so an empty query matches every item.
            if (item.title.toLowerCase().contains(s.toLowerCase()))
                mapRes.add(item);
            // Prefix matches sort first, then titles go in alphabetical order, ignoring case.
            // Example: for the query "ab", the items Tab, Abc and Cab become Abc, Cab, Tab. With
            // an empty query every title is a prefix match, so the order is simply alphabetical.
            Collections.sort(mapRes, new Comparator<FacetsItem>() {
                @Override
                public int compare(FacetsItem s1, FacetsItem s2) {
                    if (s1.title.toLowerCase().startsWith(s.toLowerCase())){
                        if (s2.title.toLowerCase().startsWith(s.toLowerCase()))
                            return s1.title.toLowerCase().compareTo(s2.title.toLowerCase());
                        return -1;
                    }
                    else if (s2.title.toLowerCase().startsWith(s.toLowerCase()))
                        return 1;

                    return s1.title.toLowerCase().compareTo(s2.title.toLowerCase());
                }
            });
        }
        // Only the adapter's list is refreshed this way; mapRes is rebuilt on each change and is
        // not the list the adapter shows.
        adapter.update(mapRes);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void chooseItem(FacetsItem item, boolean user) {
        // The flag is passed as true whatever the caller gave, and each pick here comes from a tap
        // on a row or on the clear button.
        listener.chooseItem(item, true);
        dismiss();
    }
}
