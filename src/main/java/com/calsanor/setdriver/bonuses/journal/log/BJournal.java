/*
 * Shows a paged list of receipts for the current card on ScreenWithList. It works like the history
 * screen, but its rows cannot be opened. request() builds the call for the inherited page number,
 * clearList and addItems update the adapter's live list, and the adapter asks this screen for more
 * pages as the user scrolls. A push for the current profile reloads the list. setBar must be
 * called before the view is created, because customViewCreated copies that bar into the inherited
 * field.
 */
package com.calsanor.setdriver.bonuses.journal.log;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Utils.SimpleItemDivider;
import com.calsanor.setdriver.Utils.fragments.ScreenWithList;
import com.calsanor.setdriver.pushes.newest.PushContainer;

import retrofit2.Call;

public class BJournal extends ScreenWithList<ReceiptsResponse> {

    private ProgressBar bars;
    private BonusJournalAdapter adapter;

    public BJournal setBar(ProgressBar bars){
        this.bars = bars;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_list, container, false);
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.addItemDecoration(new SimpleItemDivider(getActivity()));
        createList();
        // Assigned after super returns, so this bar is the one left in the inherited field; it is
        // null if setBar was not called.
        bar = bars;
    }

    @Override
    protected void clearList() {
        adapter.getList().clear();
    }

    @Override
    protected void addItems(ReceiptsResponse response) {
        adapter.getList().addAll(response.getReceipts());
        // The adapter's list is live, so the redraw has to be requested here.
        adapter.notifyDataSetChanged();
    }


    @Override
    protected boolean notHaveData() {
        // Returns false unconditionally, so this screen never reports missing data through this
        // hook.
        return false;
    }

    @Override
    protected Call<ReceiptsResponse> request() {
        // The card is read fresh for every page, and the page number is the inherited counter.
        return API.get().getReceipts(DataManager.getCard(), page);
    }

    private void createList() {
        adapter = new BonusJournalAdapter(getActivity(), this);
        recycler.setAdapter(adapter);
    }

    @Override
    public void pushGet(PushContainer push) {
        if (push.isThis(DataManager.getProfile()))
            reloadList();
    }



}
