package com.calsanor.setdriver.Orders.servicebook.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.calsanor.setdriver.App;

/**
 * A part or work of a service book entry; itemId is the order item it came from, -1 when typed
 * by hand.
 */
@Entity
public class ServiceSubItem {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public long ownerId;
    public int itemId;
    public String text;
    public String currency;
    public double price;
    public int quantity;

    /**
     * ownerId is not set here; it must be given the owning entry's id before the row is inserted.
     */
    public ServiceSubItem(int itemId, String text, String currency, double price, int quantity) {
        this.itemId = itemId;
        this.text = text;
        this.currency = currency;
        this.price = price;
        this.quantity = quantity;
    }

    public String getText() {
        // The price shown is the line total, e.g. price 10.5 with quantity 2 shows x2 and 21.
        return text + " x" + quantity + " — " + App.getPrice(price * quantity) + " " + currency;
    }
}
