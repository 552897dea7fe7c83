/*
 * Static helpers that send card and receipt requests through the API client and report the outcome
 * to UI listeners. Each one fills a HashMap with request fields, enqueues an asynchronous call and
 * reacts in the callback. loadCardInfo identifies the user by the stored card, or by
 * DataManager.getUnic when no card is stored, and then stores or clears the card according to the
 * reply. sendReceipt and missReceipt show the given progress bar and, on a good reply, show a
 * toast and notify an OnEndListener.
 */
package com.calsanor.setdriver.bonuses;

import android.view.View;
import android.widget.ProgressBar;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.GetBonusValueListener;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.BaseResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Retrofit.Response.SDFCallback;
import com.calsanor.setdriver.bonuses.api.CardResponse;
import com.calsanor.setdriver.bonuses.api.ReceiptResponse;
import com.calsanor.setdriver.managers.SettingManager;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ReceiptManager {

    public static void loadCardInfo(final GetBonusValueListener listener,
                                    final View.OnClickListener onClickListener) {
        // With no listener there is nowhere to show the result, so no request is sent.
        if (listener == null) {
            return;
        }
        listener.setText(R.string.ui_load_card);
        HashMap<String, Object> map = new HashMap<>();
        // With no stored card the request carries "car_profile" instead of "card"; exactly one of
        // the two keys is sent.
        if (DataManager.getCard().isEmpty()) {
            map.put("car_profile", DataManager.getUnic());
        } else {
            map.put("card", DataManager.getCard());
        }
        // onResponse is overridden below and handles every reply itself, which is why goodResponse
        // has an empty body.
        API.get().getCard(map).enqueue(new SDFCallback<CardResponse>(null) {
            @Override
            protected void goodResponse(Response<CardResponse> response) {
            }

            @Override
            public void preFailure() {
                listener.setText(R.string.toast_error_connection);
            }

            @Override
            public void onResponse(Call<CardResponse> call, Response<CardResponse> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses, and that case is
                // shown as a connection error.
                if (response.body() == null) {
                    listener.setText(R.string.toast_error_connection);
                } else if (response.body().isGood()) {
                    // The card id returned by the server replaces the stored card before promos
                    // are loaded and the card is shown.
                    DataManager.saveCard(response.body().card.getId());
                    DataManager.loadPromo();
                    listener.setValue(response.body().card);
                } else {
                    // A rejected card is cleared, so the next loadCardInfo call falls back to
                    // sending car_profile.
                    DataManager.saveCard("");
                    listener.setText(response.body().message);
                }
            }
        });
    }

    public static void  sendReceipt(final ProgressBar bar, float summ, String currency,
                                   int shopId, int requestId, Integer orderId,
                                   String photo, final OnEndListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("card", DataManager.getCard());
        map.put("amount", summ);
        // Optional fields are left out rather than sent empty: an empty currency, a null orderId
        // or an empty photo adds no key.
        if (!currency.isEmpty()) {
            map.put("currency", currency);
        }
        map.put("shop_id", shopId);

        map.put("request_id", requestId);
        if (orderId != null) {
            map.put("order_id", orderId);
        }
        if (!photo.isEmpty()) {
            map.put("photo", photo);
        }
        // The stored "push" setting is sent as gcmid, or an empty string if none is stored.
        map.put("gcmid", SettingManager.get("push", ""));
        // The bar is shown before the call and is also passed to SDCallback.
        bar.setVisibility(View.VISIBLE);
        API.get().sendReceipt(map).enqueue(new SDCallback<ReceiptResponse>(bar) {
            @Override
            protected void goodResponse(Response<ReceiptResponse> response) {
                App.toast(R.string.toast_add_receipt);
                listener.endGood();
            }
        });
    }

    public static void missReceipt(ProgressBar bar, int shopId, int requestId,
                                   final OnEndListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("shop_id", shopId);
        map.put("request_id", requestId);
        map.put("gcmid", SettingManager.get("push", ""));
        bar.setVisibility(View.VISIBLE);
        API.get().missingReceipt(map).enqueue(new SDCallback<BaseResponse>(bar) {
            @Override
            protected void goodResponse(Response<BaseResponse> response) {
                App.toast(R.string.toast_success_miss);
                // A successful missing-receipt report ends with endBad, while an accepted receipt
                // ends with endGood.
                listener.endBad();
            }
        });
    }


    /**
     * Completion callback for the receipt flows; endGood also follows a closed request in
     * WritesScore.
     */
    public interface OnEndListener {
        public void endGood();
        public void endBad();
    }
}
