/*
 * Lets the user pick a part for a DetailItem from a two-level list of categories and their parts,
 * filtered by the text typed above it. init fills the map with ten generated categories of ten
 * parts each. CatalogAdapter reads that map, the chooseItem flag and the categoryTitle text to
 * decide which level to show. Tapping a category opens its parts, and tapping a part, or pressing
 * the choose button after typing a name, writes the result into the item and returns to the
 * previous fragment. setItem must be called before the view is created, since customViewCreated
 * reads the item.
 */
package com.calsanor.setdriver.catalog;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.fragments.details.DetailItem;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.MTextWatcher;
import com.calsanor.setdriver.Utils.SimpleItemDivider;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;

import java.util.ArrayList;
import java.util.HashMap;

public class Catalog extends FragmentWithProgress {

    private HashMap<String, ArrayList<String>> map = new HashMap<>();
    public TextView categoryTitle;
    private EditText editText;
    private RecyclerView list;
    private View chooseBtn;
    private CatalogAdapter adapter;
    /**
     * False while categories are listed; true once a category is open and categoryTitle holds its
     * name.
     */
    public boolean chooseItem=false;
    private DetailItem item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_catalog, container, false);
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        init();
        getActivator().setTitle(R.string.title_catalog);
        // An item that already has a category opens straight at that category's parts, with its
        // current part name typed in.
        if (item.category!=null){
            chooseItem=true;
            categoryTitle.setText(item.category);
            categoryTitle.setVisibility(View.VISIBLE);
            chooseBtn.setVisibility(View.VISIBLE);
            editText.setText(item.item);
        }else {
            categoryTitle.setVisibility(View.GONE);
            chooseBtn.setVisibility(View.GONE);
        }
        chooseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endWithItem(editText.getText().toString());
            }

        });
        // The watcher is attached after the initial setText, so that text does not filter before
        // the adapter exists; every later setText does refilter.
        editText.addTextChangedListener(new MTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Lowercasing here makes the adapter's prefix match case-insensitive.
                adapter.updateFilter(s.toString().toLowerCase());
            }
        });
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new SimpleItemDivider(getActivity()));
        adapter = new CatalogAdapter(getActivity(), map,this);
        list.setAdapter(adapter);
    }
    private void endWithItem(String item){
        // Writes the choice back into the shared DetailItem and refreshes its holder's catalog
        // field before returning to the previous fragment.
        this.item.category= categoryTitle.getText().toString();
        this.item.item=item;
        this.item.holder.catalog.setText(this.item.getTitle());
        getActivator().activateFragment(getPrevFragment(),false);
    }

    @Override
    public void initHolder(View view) {
        chooseBtn=view.findViewById(R.id.chooseBtn);
        categoryTitle=view.findViewById(R.id.categoryTitle);
        editText=view.findViewById(roadkit.by.R.id.editText);
        list=view.findViewById(roadkit.by.R.id.list);
    }

    @Override
    protected boolean notHaveData() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves an open category. Clearing the text then refilters with chooseItem
        // false, which lists the categories again. Both branches report the press as handled.
        if (chooseItem) {
            chooseItem = false;
            categoryTitle.setVisibility(View.GONE);
            chooseBtn.setVisibility(View.GONE);
            editText.setText("");
        } else
            getActivator().activateFragment(getPrevFragment(), false);
        return true;

    }

    private void init() {
        // Example: i = 2 and j = 5 adds the part "Запчасть 2 - 5" under the key "Категория 2".
        for (int i=0;i<10;i++){
            ArrayList<String> list = new ArrayList<>();
            for (int j=0;j<10;j++){
                list.add("Запчасть "+i+" - "+j);
            }
            map.put("Категория "+i,list);

        }

    }

    public void chooseListItem(String item) {
        if (chooseItem) {
            endWithItem(item);
        } else {
            chooseItem = true;
            // The title is set before the text is cleared, because clearing triggers updateFilter,
            // which looks up the parts by that title.
            categoryTitle.setText(item);
            categoryTitle.setVisibility(View.VISIBLE);
            chooseBtn.setVisibility(View.VISIBLE);
            editText.setText("");
            adapter.notifyDataSetChanged();
        }
    }
    public FragmentWithProgress setItem(DetailItem item){
        this.item=item;
        return this;
    }
}
