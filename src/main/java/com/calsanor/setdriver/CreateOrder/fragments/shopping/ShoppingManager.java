/*
 * Process-wide cache of the shopping basket for the current car profile, together with the
 * requests that change it. A successful response to init replaces the whole static basket list
 * with the server's copy. So does a response to add, addOil or changeQuantity that carries no
 * message. Each replacement then notifies every registered UpdateBasketInterface, while a non-null
 * message appears as a toast and leaves the cache as it was. Totals and lookups are computed on
 * demand from the cached list, so they reflect the last successful response.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.PriceOrder;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.OrderItemPriceable;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.response.ShopBasketResponse;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.about.HelpChat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class ShoppingManager {

    /**
     * Replaced, never edited in place, on each successful response; it starts empty, so totals
     * read zero until a request succeeds.
     */
    private static ArrayList<BasketItem> basket=new ArrayList<>();
    /**
     * Fallback currency, returned by getCurrency only while the basket is empty.
     */
    private static String currency="BYN";
    private static ArrayList<UpdateBasketInterface> listeners = new ArrayList<>();
    /**
     * Cleared after the first added-item dialog, so that dialog appears once per process and later
     * additions only get a toast.
     */
    static boolean show = true;

    public static void setListener(UpdateBasketInterface ubi) {
        listeners.add(ubi);
    }

    public static void removeListener(UpdateBasketInterface ubi){
        listeners.remove(ubi);
    }

    /**
     * Fetches the basket for DataManager.getUnic(); until this or a change request succeeds, the
     * cache stays empty.
     */
    public static void init() {
        API.get().getBasket(DataManager.getUnic())
                .enqueue(new SDCallback<ShopBasketResponse>(null) {
                    @Override
                    protected void goodResponse(Response<ShopBasketResponse> response) {
                        basket = response.body().data;
                        notifyBasketChange();

                    }

                    @Override
                    protected void badResponse(Response<ShopBasketResponse> response) {
                        super.badResponse(response);

                        // Only the first error is checked: if it contains the marker word, the
                        // user is offered a dialog that leads to the help chat.
                        if (response.body().getErrors().size() > 0) {
                            if (response.body().getErrors().get(0).contains("модификацию")) {
                                needChangeModification(response.body().getErrors().get(0));
                            }
                        }
                    }
                });
    }

    public static void needChangeModification(String string){

        // Without a live MenuScreen there is no context for the dialog, so nothing is shown.
        if (MenuScreen.screen == null) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(MenuScreen.screen, R.style.Alert);
        builder.setMessage("" + string);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the help chat with a prefilled request message.
                MenuScreen.screen.activateFragment(new HelpChat().send(
                        "Прошу отредактировать модификацию автомобиля"
                ));
            }
        });


        builder.create().show();
    }

    /**
     * Counts units, not lines: items with has() true and counts 2 and 3 give 5, and items with
     * has() false are skipped.
     */
    public static int getSize() {
        int size=0;
        for(BasketItem ca:basket){
            if(ca.has()){
                size+=ca.getCount();
            }
        }
        return size;
    }

    /**
     * The quantity is sent as given; category is optional and left out when null.
     */
    public static void add(ProgressBar pb,String brand, String article, int providerId,Integer category, int quantity) {

        App.APP.createEvent("basket","added");

        final HashMap<String, Object> params = new HashMap<>();
        params.put("car_profile", DataManager.getUnic());
        params.put("brand", brand);
        params.put("article", article);
        params.put("provider_id", providerId);
        params.put("quantity", quantity);
        if(category!=null){
            params.put("category",category);
        }
        API.get().addInBasket(params)
                .enqueue(new SDCallback<ShopBasketResponse>(pb) {
                    @Override
                    protected void goodResponse(Response<ShopBasketResponse> response) {
                        // A body with a non-null message counts as a refusal: the message is shown
                        // as a toast, and neither the basket nor the listeners are touched.
                        if(response.body().message==null) {
                            basket = response.body().data;
                            notifyBasketChange();
                            showDialogIfNeed(pb);
                        }else{
                            Toast.makeText(pb.getContext(),response.body().message,Toast.LENGTH_SHORT).show();
                        }
                    }

                });

    }

    private static void showDialogIfNeed(ProgressBar pb) {

        // If MenuScreen is gone, the flag is not consumed, so the dialog can still appear on a
        // later add.
        if(show && MenuScreen.screen != null) {
            show=false;
            final AlertDialog.Builder builder = new AlertDialog.Builder(MenuScreen.screen, R.style.Alert);
            builder.setMessage("Товар успешно добавлен. Для завершения заказа перейдите в корзину.");
            builder.setPositiveButton("В корзину", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MenuScreen.screen.activateFragment(new ShoppingBasket());
                }
            });

            builder.setNegativeButton("Продолжить покупки", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.create().show();
        }else{
            Toast.makeText(pb.getContext(),R.string.toast_add_in_basket,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same flow as add, but on the oils endpoint, and the category is always sent.
     */
    public static void addOil(ProgressBar pb, String brand, String article, int shop, int category, int count) {
        App.APP.createEvent("basket","added");
        final HashMap<String, Object> params = new HashMap<>();
        params.put("car_profile", DataManager.getUnic());
        params.put("brand", brand);
        params.put("article", article);
        params.put("provider_id", shop);
        params.put("quantity", count);
        params.put("category", category);

        API.get().addOilsInBasket(params)
                .enqueue(new SDCallback<ShopBasketResponse>(pb) {
                    @Override
                    protected void goodResponse(Response<ShopBasketResponse> response) {
                        if(response.body().message==null) {
                            basket = response.body().data;
                            notifyBasketChange();
                            showDialogIfNeed(pb);
                        }else{
                            Toast.makeText(pb.getContext(),response.body().message,Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    private static void notifyBasketChange() {
        // Index loop over the live listener list; each updateBasket runs synchronously, in
        // registration order.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).updateBasket();
        }
    }

    /**
     * The quantity is the new absolute amount, not a delta; the item is identified by brand,
     * article and provider.
     */
    public static void changeQuantity(BasketItem item, ProgressBar pb, int quantity) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("car_profile", DataManager.getUnic());
        params.put("brand", item.getBrand());
        params.put("article", item.getArticle());
        params.put("provider_id", item.getProviderId());
        params.put("quantity", quantity);
        API.get().changeQuantityInBasket(params)
                .enqueue(new SDCallback<ShopBasketResponse>(pb) {
                    @Override
                    protected void goodResponse(Response<ShopBasketResponse> response) {
                        if(response.body().message==null) {
                            basket = response.body().data;
                            notifyBasketChange();
                        }else{
                            Toast.makeText(pb.getContext(),response.body().message,Toast.LENGTH_SHORT).show();
                        }

                    }

                });
    }

    public static void del(BasketItem item, ProgressBar pb) {
        // Deleting is the same as setting the quantity to zero.
        changeQuantity(item, pb, 0);
    }

    public static String getCurrency(){
        if(basket.size()>0){
            // Reads the currency of the first item only.
            return basket.get(0).currency;
        }
        return currency;
    }

    public static String getCost(){
        BigDecimal result= BigDecimal.ZERO;
        for(BasketItem b:basket){
            if(b.has()) {
                // BigDecimal.valueOf uses the double's shortest decimal form, so count 3 at price
                // 1.1 adds exactly 3.3 rather than a binary rounding artifact.
                result = result.add(BigDecimal.valueOf(b.getCount()).multiply(BigDecimal.valueOf(b.getPrice())));
            }
        }
        return result.toString();
    }

    public static String getDisc(){
        BigDecimal result= BigDecimal.ZERO;
        for(BasketItem b:basket){
            if(b.has()) {
                // Adds the full cost and subtracts the discounted cost for each item: count 2,
                // price 10.0 and discount price 8.5 add 20.0 and subtract 17.0, leaving 3.0.
                result = result.add(BigDecimal.valueOf(b.getCount()).multiply(BigDecimal.valueOf(b.getPrice())))
                .subtract(BigDecimal.valueOf(b.getCount()).multiply(BigDecimal.valueOf(b.getDiscPrice())));
            }
        }
        return result.toString();
    }

    /**
     * Same sum as getPrice, returned as a string instead of a double.
     */
    public static String getDiscCost(){
        BigDecimal result= BigDecimal.ZERO;
        for(BasketItem b:basket){
            if(b.has()) {
                result = result.add(BigDecimal.valueOf(b.getCount()).multiply(BigDecimal.valueOf(b.getDiscPrice())));
            }
        }
        return result.toString();
    }

    public static ArrayList<BasketItem> getList() {
        // Returns the cached list itself; once the next response replaces it, a reference held by
        // the caller no longer matches the cache.
        return basket;
    }

    public static double getPrice() {
        BigDecimal result= BigDecimal.ZERO;
        for(BasketItem b:basket){
            if(b.has()) {
                result = result.add(BigDecimal.valueOf(b.getCount()).multiply(BigDecimal.valueOf(b.getDiscPrice())));
            }
        }
        return result.doubleValue();
    }

    public static int getCount(OrderItemPriceable o, PriceOrder po){

        // Matches by article and provider id and returns the raw quantity field, without the has()
        // filter used by the totals; no match gives 0.
        for(BasketItem bi:basket){
            if(bi.article.equals(o.article) && po.shop.getId()==bi.provider.getId()){
                return bi.quantity;
            }
        }

        return 0;
    }
}
