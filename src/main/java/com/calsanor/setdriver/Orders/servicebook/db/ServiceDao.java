/*
 * Room queries for the service book. Entries come newest first, by id. Parts are looked up by
 * ownerId. insert returns the new entry id, which the parts need as ownerId before insertAll.
 */
package com.calsanor.setdriver.Orders.servicebook.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ServiceDao {
    /**
     * Ids are generated in increasing order, so descending id puts the latest entry first.
     */
    @Query("SELECT * FROM ServiceBookItem ORDER BY id DESC")
    List<ServiceBookItem> getServices();

    @Query("SELECT * FROM ServiceBookItem WHERE orderId = :orderId")
    List<ServiceBookItem> getOrderItems(int orderId);

    @Query("SELECT * FROM ServiceSubItem WHERE ownerId = :ownerId")
    List<ServiceSubItem> getServicesItems(long ownerId);

    /**
     * Returns the generated row id of the entry.
     */
    @Insert
    long insert(ServiceBookItem item);

    @Insert
    void insertAll(List<ServiceSubItem> items);

    @Delete
    void delete(ServiceBookItem item);

    @Delete
    void deleteSub(ServiceSubItem item);
}
