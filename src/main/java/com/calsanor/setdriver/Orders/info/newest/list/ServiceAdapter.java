/*
 * Lists service book entries and lets the user delete one by tapping its row. A tap shows a
 * confirm dialog through the given FragmentManager; on confirmation a background task deletes the
 * entry's sub-items and then the entry from the database, after which the main thread removes it
 * from the list and redraws. The items list is held by reference and shrinks on each deletion, so
 * the caller's list changes too.
 */
package com.calsanor.setdriver.Orders.info.newest.list;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Fragment.TwoButtonAlert;
import com.calsanor.setdriver.Orders.servicebook.db.ServiceBookItem;
import com.calsanor.setdriver.Orders.servicebook.db.ServiceSubItem;
import com.calsanor.setdriver.R;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only to show the delete confirmation dialog.
     */
    private final FragmentManager manager;
    private Activity context;
    private List<ServiceBookItem> items;

    public ServiceAdapter(FragmentManager manager, Activity context, List<ServiceBookItem> items) {
        this.manager = manager;
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_service, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ServiceBookItem item = items.get(position);
        viewHolder.date.setText(item.date);
        // Numbers are turned into text by concatenation before formatting; for example, a distance
        // of 12000 is passed as "12000" into ui_distance_service.
        viewHolder.distance.setText(context.getResources().getString(R.string.ui_distance_service, "" + item.distance));
        viewHolder.price.setText(context.getResources().getString(R.string.ui_price_service, "" + item.workPrice, "" + item.currency));
        viewHolder.text.setText(item.getText());
        viewHolder.fullPrice.setText(context.getResources().getString(R.string.ui_full_service_price, "" + item.getFullPrice(), "" + item.currency));
        // A new listener is set on every bind and replaces the one from the holder's previous row,
        // so the captured item is always the row currently shown.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // good() runs the deletion; cancel() leaves the entry and the list untouched.
                new TwoButtonAlert().setMessageS("Удалить запись?").setLeftButton("Нет").setRightButton("Да")
                        .setListener(new TwoButtonAlert.ChooseListener() {
                            @Override
                            public void good() {
                                new AsyncTask<Void, Void, Void>() {

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // Sub-items are read by the entry's id and deleted one
                                        // call each, all before the entry itself is deleted.
                                        for (ServiceSubItem subItem : App.APP.db.getServiceDao().getServicesItems(item.id)) {
                                            App.APP.db.getServiceDao().deleteSub(subItem);
                                        }
                                        App.APP.db.getServiceDao().delete(item);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        // Runs on the main thread only after the database work;
                                        // the entry is removed by object, and if it is no longer
                                        // in the list nothing is removed, but all rows are still
                                        // redrawn.
                                        items.remove(item);
                                        notifyDataSetChanged();
                                    }
                                }.execute();
                            }

                            @Override
                            public void cancel() {

                            }
                        }).show(manager);
            }
        });
    }


    /**
     * Returns the live list that deletions change.
     */
    public List<ServiceBookItem> getList() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView date, text, distance, price;
        View main;
        TextView fullPrice;

        ViewHolder(View main) {
            super(main);
            this.main = main;
            date = main.findViewById(R.id.date);
            text = main.findViewById(R.id.text);
            distance = main.findViewById(R.id.distance);
            price = main.findViewById(roadkit.by.R.id.price);
            fullPrice = main.findViewById(R.id.fullPrice);
        }
    }
}
