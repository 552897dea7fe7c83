/*
 * A service book screen: an add button opens AddInService, and on view creation a background task
 * loads every entry together with its sub-items. The adapter is built on the background thread and
 * attached to the RecyclerView in onPostExecute on the main thread. The task is kept so onDestroy
 * can cancel it.
 */
package com.calsanor.setdriver.Orders.info.newest.list;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Orders.info.newest.add.AddInService;
import com.calsanor.setdriver.Orders.servicebook.db.ServiceBookItem;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.SimpleItemDivider;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;

import java.util.List;

public class ServiceList extends FragmentWithProgress {

    private RecyclerView recycler;
    private View add;
    ServiceAdapter adapter;
    /**
     * Kept so onDestroy can cancel the load if the fragment goes away first.
     */
    private AsyncTask<Void,Void,Void> task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_service_list, container, false);
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle(R.string.title_service_book);

        recycler.addItemDecoration(new SimpleItemDivider(getActivity()));
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivator().activateFragment(new AddInService());
            }
        });

        task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // One query loads the entries, then one more per entry fills its list, so 10
                // entries take 11 DAO calls.
                List<ServiceBookItem> items = App.APP.db.getServiceDao().getServices();
                for(ServiceBookItem item:items) {
                    item.list.addAll(App.APP.db.getServiceDao().getServicesItems(item.id));
                }
                // getChildFragmentManager throws IllegalStateException when the fragment is no
                // longer attached; the adapter is then left unset (null on the first load) and the
                // list stays empty.
                try {
                    adapter = new ServiceAdapter(getChildFragmentManager(), getActivity(), items);
                }catch (IllegalStateException ignored){}
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    // Any failure while attaching the adapter is ignored, so the screen simply
                    // shows no rows.
                    recycler.setAdapter(adapter);
                }catch (Exception ignored){}
            }
        };
        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancelling means onPostExecute is not called, so the adapter is never attached to a
            // destroyed view.
            task.cancel(true);
        }catch (Exception ignored){}
    }

    @Override
    protected boolean notHaveData() {
        return false;
    }

    @Override
    public void initHolder(View view) {
        // Finds the views that customViewCreated later uses.
        recycler = view.findViewById(roadkit.by.R.id.list);
        add = view.findViewById(R.id.add);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
