/*
 * Shows a paged list of the current card's bonus orders on top of ScreenWithList. request()
 * supplies the call for the inherited page counter, and clearList and addItems apply each result
 * to the adapter's live list. BonusHistoryAdapter calls back into this screen in two ways: for
 * paging, and through OpenBonusListener to open a bonus or to reload after a reject or approve. A
 * push for the current profile also triggers a reload. setBar must be called before the view is
 * created, because customViewCreated copies that bar into the inherited field.
 */
package com.calsanor.setdriver.bonuses.journal.history;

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
import com.calsanor.setdriver.bonuses.api.Bonus;
import com.calsanor.setdriver.bonuses.one.BonusScreen;
import com.calsanor.setdriver.pushes.newest.PushContainer;

import retrofit2.Call;

public class BHistory extends ScreenWithList<HistoryResponse> implements BonusHistoryAdapter.OpenBonusListener {

    private ProgressBar bars;
    private BonusHistoryAdapter adapter;


    /**
     * Returns this so it can be chained straight after construction.
     */
    public BHistory setBar(ProgressBar bars) {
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
        // null if setBar was never called.
        bar = bars;
    }

    @Override
    protected void clearList() {
        adapter.getList().clear();
    }

    @Override
    protected void addItems(HistoryResponse response) {
        // The adapter's list is live, so the redraw has to be requested here.
        adapter.getList().addAll(response.getItems());
        adapter.notifyDataSetChanged();
    }


    @Override
    protected boolean notHaveData() {
        // Returns false unconditionally, so this screen never reports missing data through this
        // hook.
        return false;
    }

    @Override
    protected Call<HistoryResponse> request() {
        // The card is read fresh for every page, and the page number is the inherited counter.
        return API.get().getBonusHistory(DataManager.getCard(), page);
    }

    private void createList() {
        adapter = new BonusHistoryAdapter(getActivity(), this, this);
        recycler.setAdapter(adapter);
    }

    @Override
    public void pushGet(PushContainer push) {
        if (push.isThis(DataManager.getProfile())) {
            reloadList();
        }
    }

    @Override
    public void openBonus(Bonus bonus) {
        // Passes this screen's own previous fragment along, so the bonus screen shares its back
        // target.
        getActivator().activateFragment(new BonusScreen().setBonus(bonus).setPrevFragment(getPrevFragment()));
    }

    @Override
    public void reloadList() {
        // This public override is what satisfies OpenBonusListener.reloadList, while the actual
        // work stays in the base class.
        super.reloadList();
    }


}
