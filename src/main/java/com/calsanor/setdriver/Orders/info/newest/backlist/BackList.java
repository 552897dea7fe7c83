/*
 * A screen that lists return items from BackManager, filtered by the isConfirm flag, and rebuilds
 * the whole list whenever BackManager reports a change. initHolder must have found the
 * RecyclerView before customViewCreated runs, because customViewCreated configures it and fills it
 * through setList.
 */
package com.calsanor.setdriver.Orders.info.newest.backlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Orders.common.BackManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.SimpleItemDivider;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;

public class BackList extends FragmentWithProgress implements BackManager.BackUpdateListener {

    RecyclerView list;
    private BackListAdapter adapter;
    /**
     * Passed to BackManager.filtred on every setList call, so a change made through setConfirm
     * shows up at the next rebuild.
     */
    boolean isConfirm = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_back_list, container, false);
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle(getString(R.string.title_back_list));
        // This fragment is registered as BackManager's listener before the first fill, so later
        // changes reach updateByBackManager.
        BackManager.setListener(this);
        list.addItemDecoration(new SimpleItemDivider(getActivity()));
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        setList();
    }

    @Override
    protected boolean notHaveData() {
        return false;
    }

    @Override
    public void initHolder(View view) {
        list = view.findViewById(roadkit.by.R.id.list);
    }
    @Override
    public void updateByBackManager() {
        setList();
    }

    /**
     * Returns this fragment so the flag can be set in the same expression that creates it.
     */
    public FragmentWithProgress setConfirm(boolean isConfirm){
        this.isConfirm = isConfirm;
        return this;
    }

    /**
     * Each call makes a new adapter over a freshly filtered list rather than updating the old one,
     * so every refresh replaces all rows.
     */
    private void setList() {
        adapter = new BackListAdapter(getActivity(), BackManager.filtred(isConfirm));
        this.list.setAdapter(adapter);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
