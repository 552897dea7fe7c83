package com.calsanor.setdriver.Orders.servicebook.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The service book kept on the phone: entries and the parts or works of each.
 */
@Database(entities = {ServiceBookItem.class, ServiceSubItem.class}, version = 1, exportSchema = false)
public abstract class ServiceDB extends RoomDatabase {
    // Room generates the implementation. Changing either entity needs a higher version and a
    // migration.
    public abstract ServiceDao getServiceDao();
}
