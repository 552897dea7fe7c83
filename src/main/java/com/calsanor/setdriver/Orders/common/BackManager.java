/*
 * Keeps a shared, static list of back items fetched from the API and checks basket items against
 * it. setListener stores one listener and calls updateList. The asynchronous response from
 * updateList replaces the list and notifies that listener. isNew and isConfirm match entries by
 * item id. The filtred and filtredMassive helpers build new lists from those checks. Until the
 * first good response arrives the list is null, so every status check reports false.
 */
package com.calsanor.setdriver.Orders.common;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class BackManager {
    public interface BackUpdateListener{
        void updateByBackManager();
    }
    /**
     * Only one listener is kept, so a later setListener call replaces the earlier one.
     */
    static BackUpdateListener listener;
    private static ArrayList<BackItem> data;

    public static void updateList(){
        API.get().getBack(DataManager.getUnic()).enqueue(new SDCallback<BackResponse>(null) {
            @Override
            protected void goodResponse(Response<BackResponse> response) {
                setList(response.body().data);
            }
        });
    }

    public static void setListener(BackUpdateListener listener){
        BackManager.listener = listener;
        updateList();
    }

    private static void setList(ArrayList<BackItem> data){
        BackManager.data = data;
        if(listener != null) {
            // Exceptions thrown by the listener are caught and dropped, so the new list stays in
            // place even if the callback fails.
            try {
                listener.updateByBackManager();
            }catch (Exception ignore){}
        }
    }

    public static boolean isNew(BasketItem item){
        if(data == null)
            return false;
        // The first entry with a matching id decides the result. For example, if id 7 is listed
        // first as new and then as confirm, isNew returns true.
        for(BackItem i: data)
            if(i.order_item.id == item.id)
                return i.isNew();
        return false;
    }

    public static boolean isConfirm(BasketItem item){
        if(data == null)
            return false;
        for(BackItem i: data)
            if(i.order_item.id == item.id)
                return i.isConfirm();
        return false;
    }

    public static List<BasketItem> filtred(ArrayList<BasketItem> items){
        ArrayList<BasketItem> result = new ArrayList<>();
        for(BasketItem item: items){
            if(!isConfirm(item))
                result.add(item);
            else
                System.out.println("ExcM "+item.description);
        }
        return result;
    }

    /**
     * With confirmOnly true this returns only confirm entries, otherwise only new entries; entries
     * with any other status are never included.
     */
    public static List<BackItem> filtred(boolean confirmOnly){
        ArrayList<BackItem> result = new ArrayList<>();
        if(data == null)
            return result;
        for(BackItem item: data) {
            if (item.isConfirm() && confirmOnly) {
                result.add(item);
            } else if (item.isNew() && !confirmOnly) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Keeps basket items that have neither a new nor a confirm entry, including items absent from
     * the list.
     */
    public static List<BasketItem> filtredMassive(ArrayList<BasketItem> items){
        ArrayList<BasketItem> result = new ArrayList<>();
        for(BasketItem item: items)
            if(!isConfirm(item) && !isNew(item))
                result.add(item);

        return result;
    }
}
