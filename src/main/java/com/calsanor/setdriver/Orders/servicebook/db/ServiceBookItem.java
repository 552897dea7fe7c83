/*
 * A Room entity for one service-book entry. Its parts live in ServiceSubItem rows whose ownerId
 * equals this id. list is not stored, so it is empty after a query until it is filled from
 * getServicesItems. getText and getFullPrice read only list and workPrice.
 */
package com.calsanor.setdriver.Orders.servicebook.db;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.calsanor.setdriver.App;

import java.util.ArrayList;
import java.util.List;

/**
 * One visit in the service book: its date, the mileage, the price of the work and, in list, what
 * was changed.
 */
@Entity
public class ServiceBookItem {
    /**
     * Room fills this in on insert, and insert returns it for the sub items' ownerId.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String date;
    public int orderId;
    public int distance;
    public double workPrice;
    public String currency;
    /**
     * Not a column; its rows are saved and loaded separately through ServiceDao.
     */
    @Ignore
    public List<ServiceSubItem> list = new ArrayList<>();

    public ServiceBookItem(String date, int orderId, int distance, double workPrice, String currency) {
        this.date = date;
        this.orderId = orderId;
        this.distance = distance;
        this.workPrice = workPrice;
        this.currency = currency;
    }

    public String getText() {
        StringBuilder text = new StringBuilder();
        for (ServiceSubItem item : list) {
            // The newline goes only between items, so an empty list gives an empty string.
            if (text.length() > 0) text.append('\n');
            text.append(item.getText());
        }
        return text.toString();
    }

    public String getFullPrice() {
        double full = workPrice;
        // For example, workPrice 20 with parts 5×2 and 3×1 gives 33 before formatting.
        for (ServiceSubItem item : list)
            full += item.price * item.quantity;
        return App.getPrice(full);
    }
}
