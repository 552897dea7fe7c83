/*
 * Shows a two-tab screen that switches between the buy history and the bonus journal, each shown
 * as a child fragment inside a container. customViewCreated sets the title, tab labels, listener
 * and initial tab from pos. onStart and each tab click call updateContainer, which builds a fresh
 * child for the selected tab and replaces the container content. Pushes are forwarded to the
 * visible child, and back returns to the previous fragment when one was set.
 */
package com.calsanor.setdriver.bonuses.journal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.Utils.ui.TabsView;
import com.calsanor.setdriver.bonuses.journal.history.BHistory;
import com.calsanor.setdriver.bonuses.journal.log.BJournal;
import com.calsanor.setdriver.pushes.newest.PushContainer;

public class FullJournal extends FragmentWithProgress implements TabsView.OnTabClickListener {
    public static final int TYPE_BUY_HISTORY = 0;
    public static final int TYPE_JOURNAL_HISTORY = 1;

    private TabsView tabs;
    private LinearLayout container;
    private FragmentWithProgress visibleFragment;
    /**
     * Index of the initially selected tab, where 0 is the buy history. It is read only in
     * customViewCreated.
     */
    private int pos = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_full_journal, container, false);
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle(R.string.title_bonus_journal);
        tabs.initText(new String[]{getString(R.string.title_buy_history),
                getString(R.string.title_bonus_journal)});
        tabs.setListener(this);
        tabs.setSelectedInd(pos, false);
    }

    @Override
    public void initHolder(View v) {
        tabs = v.findViewById(R.id.tabs);
        container = v.findViewById(R.id.hContainer);
    }

    @Override
    protected boolean notHaveData() {
        return false;
    }


    @Override
    public boolean onBackPressed() {
        // Activates the previous fragment when one is set. Otherwise it returns false, leaving
        // back handling to the caller.
        if (getPrevFragment() != null){
            getActivator().activateFragment(getPrevFragment());
            return true;
        }
        return false;
    }

    @Override
    public void click(int pos) {
        // Either known index triggers a rebuild. The rebuild reads the selection from tabs, not
        // from this argument.
        if (pos == TYPE_BUY_HISTORY ||pos == TYPE_JOURNAL_HISTORY){
            updateContainer();
        }
    }

    private void updateContainer(){
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // An index with no matching fragment gives null, which leaves the container unchanged.
        visibleFragment = getFragment(tabs.getPos());
        if (visibleFragment != null){
            // Replacing drops the current child, so every switch or restart creates a new fragment
            // and its earlier state is not kept.
            ft.replace(container.getId(), visibleFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        }
    }

    private FragmentWithProgress getFragment(int pos){

        switch (pos){
            case TYPE_BUY_HISTORY:
                // Each child shares this screen's bar and activator and gets this fragment as its
                // previous one, so its back action can return here.
                return new BHistory()
                        .setBar(getBar())
                        .setActivator(getActivator())
                        .setPrevFragment(this);
            case TYPE_JOURNAL_HISTORY:
                return new BJournal()
                        .setBar(getBar())
                        .setActivator(getActivator())
                        .setPrevFragment(this);
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding on every start means a return to this screen always creates a fresh child for
        // the selected tab.
        updateContainer();
    }

    @Override
    public void pushGet(PushContainer container) {
        super.pushGet(container);
        // Null until the first updateContainer call, and it stays null if the tab index had no
        // fragment.
        if (visibleFragment != null)
            visibleFragment.pushGet(container);
    }

    /**
     * Fluent setter. Call it before the view is created, because pos is only applied in
     * customViewCreated.
     */
    public FullJournal setPos(int pos) {
        this.pos = pos;
        return this;
    }
}
