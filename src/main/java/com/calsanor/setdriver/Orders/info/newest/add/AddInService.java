/*
 * Records a service-book entry, optionally tied to a placed order, and lets the user pick which
 * order items were serviced and add manual ones. The item list comes from the order's basket items
 * that BackManager flags as neither new nor confirm. A background task then blocks items already
 * saved in the service book for that order. Saving requires distance, price and a chosen date. The
 * save inserts a ServiceBookItem, then inserts the chosen sub-items linked to it, and finally
 * opens ServiceList.
 */
package com.calsanor.setdriver.Orders.info.newest.add;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.PlacedOrderItem;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.Orders.common.BackManager;
import com.calsanor.setdriver.Orders.info.newest.OrderInfo;
import com.calsanor.setdriver.Orders.info.newest.list.ServiceList;
import com.calsanor.setdriver.Orders.servicebook.db.ServiceBookItem;
import com.calsanor.setdriver.Orders.servicebook.db.ServiceDao;
import com.calsanor.setdriver.Orders.servicebook.db.ServiceSubItem;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.NonScrollListView;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class AddInService extends FragmentWithProgress implements View.OnClickListener {
    /**
     * Holds the order being serviced. When it is null the entry is saved with order id -1 and back
     * navigation goes to ServiceList.
     */
    private PlacedOrderItem item;
    private View add, cancel, addItem;
    private EditText distance, price;
    private TextView date;
    private NonScrollListView list;
    public AddAdapter adapter;
    /**
     * Display format for the chosen date in day.month.year order.
     */
    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Filled on a background thread and copied into the adapter only in onPostExecute.
     */
    private HashSet<Integer> serviceItemIds = new HashSet<>();

    public FragmentWithProgress setOrder(PlacedOrderItem item) {
        this.item = item;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_add_in_service, container, false);
    }

    @Override
    protected void customViewCreated(View v, Bundle savedInstanceState) {
        super.customViewCreated(v, savedInstanceState);
        getActivator().setTitle(getString(R.string.title_add_in_service));
        add.setOnClickListener(this);
        cancel.setOnClickListener(this);
        addItem.setOnClickListener(this);
        date.setOnClickListener(this);

        // The adapter is built before the blocked ids are known, so a blocked row shows a checkbox
        // until the task below finishes.
        adapter = new AddAdapter(getListFromItem(), getActivity());
        list.setAdapter(adapter);
        // collect item ids already saved in the service book for this order
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                // Cleared first so ids from an earlier run of this view setup are not kept.
                serviceItemIds.clear();
                if(item != null) {
                    // Walks every service-book entry stored for this order and collects the itemId
                    // of each of its sub-items.
                    List<ServiceBookItem> books = App.APP.db.getServiceDao().getOrderItems(item.getId());
                    for (ServiceBookItem item : books) {
                        List<ServiceSubItem> subItems = App.APP.db.getServiceDao().getServicesItems(item.id);
                        for (ServiceSubItem subItem : subItems) {
                            serviceItemIds.add(subItem.itemId);
                        }
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread, so the adapter's set and its redraw are only touched
                // there.
                adapter.blocked.addAll(serviceItemIds);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private List<ServiceSubItem> getListFromItem() {
        ArrayList<ServiceSubItem> list = new ArrayList<>();
        if (item != null)
            for (BasketItem item : item.items) {
                // Items that BackManager lists as new or confirm are left out. The rest become
                // sub-items keyed by item id, with description and brand as their text.
                if(!BackManager.isNew(item) && !BackManager.isConfirm(item))
                    list.add(new ServiceSubItem(item.id, item.description + " " + item.brand, item.currency, item.price, item.quantity));
            }
        return list;
    }

    /**
     * The currency comes from the first order item; with no order or no items the default is BYN.
     */
    private String getCurrency() {
        // For example, an order whose first item is priced in USD gives USD for every new entry.
        // No order or an empty item list gives BYN.
        return item == null || item.items.isEmpty() ? "BYN" : item.items.get(0).currency;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addItem: {
                AddItemAlert alert = new AddItemAlert();
                alert.setCurrency(getCurrency()).setListener(new AddItemAlert.ChooseListener() {
                    @Override
                    public void addItem(int quantity, double price, String serviceTitle) {
                        // A manual entry gets itemId -1, so the adapter shows it with a delete
                        // button and getUnic always saves it.
                        adapter.add(new ServiceSubItem(-1, serviceTitle, getCurrency(), price, quantity));
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void cancel() {

                    }
                }).show(getFragmentManager());
            }
            break;
            case R.id.add: {
                if (checkFields()) {
                    // getUnic returns ticked, non-blocked rows plus all manual rows. An empty
                    // result stops the save with a toast.
                    List<ServiceSubItem> data = adapter.getUnic();
                    if(data.isEmpty()){
                        Toast.makeText(getActivity(), "Выберите хотя бы одну запчасть", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            getBar().setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            ServiceDao dao = App.APP.db.getServiceDao();
                            // Prefixing "0" lets the numbers parse even from an empty field; for
                            // example "120" becomes "0120", which parses as 120.
                            ServiceBookItem book = new ServiceBookItem(date.getText().toString(), item == null ? -1 : item.getId(),
                                    Integer.parseInt("0" + distance.getText().toString()),
                                    Double.parseDouble("0" + price.getText().toString()),
                                    getCurrency());
                            // The book is inserted first because its generated row id becomes the
                            // ownerId that links each sub-item to it.
                            long id = dao.insert(book);
                            for (ServiceSubItem subItem : data)
                                subItem.ownerId = id;
                            App.APP.db.getServiceDao().insertAll(data);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // Hides the progress bar and moves to the service list once both
                            // inserts have run.
                            getBar().setVisibility(View.GONE);
                            getActivator().activateFragment(new ServiceList());
                        }
                    }.execute();
                }
            }
            break;
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.editDate: {
                // The picker starts from today, or from the order date parsed as yyyy-MM-dd. If
                // parsing fails, the picker keeps today.
                Calendar calendar = Calendar.getInstance();
                if (item != null)
                    try {
                        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(item.getDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The picked date is written into the same calendar and shown in the date
                        // field using format.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        date.setText(format.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // With an order, dates before the order date cannot be picked.
                if (item != null)
                    datePickerDialog.setMinDate(calendar);
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
            }
            break;
        }
    }

    /**
     * Rejects an empty distance or price, or a date field still showing the button_date text.
     */
    public boolean checkFields() {
        if ((distance.getText().toString().isEmpty()) ||
                (price.getText().toString().isEmpty()) ||
                (date.getText().equals(getString(R.string.button_date)))) {
            Toast.makeText(getActivity(), "Заполните доп. поля", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void initHolder(View view) {
        distance = view.findViewById(R.id.editDistance);
        price = view.findViewById(R.id.editPrice);
        date = view.findViewById(R.id.editDate);
        add = view.findViewById(R.id.add);
        cancel = view.findViewById(R.id.cancel);
        addItem = view.findViewById(R.id.addItem);
        list = view.findViewById(R.id.list);
    }

    /**
     * Always consumes the back press. Without an order it opens ServiceList; otherwise it opens
     * the order's info screen with OrdersList as its previous fragment.
     */
    @Override
    public boolean onBackPressed() {
        if (item == null)
            getActivator().activateFragment(new ServiceList());
        else
            getActivator().activateFragment(new OrderInfo().setOrder(item).setPrevFragment(new OrdersList()));
        return true;
    }

    @Override
    protected boolean notHaveData() {
        return false;
    }
}
