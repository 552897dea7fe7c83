/*
 * Shows dialogs driven by server data and sends the driver's choice back. getMessageAndShop
 * requests the info message for an id together with the current local time, then shows its text in
 * a dialog that ignores touches outside it. getAdditionalImprove fetches duration options for a
 * request id and lists them in a dialog that cannot be cancelled. It passes the tapped option's
 * key to updateRequest, which sends that key as the "duration" field.
 */
package com.calsanor.setdriver.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.BaseResponse;
import com.calsanor.setdriver.Retrofit.Response.DurationResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Retrofit.Response.SDFCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Response;

public class NotifyUtility {

    public static void getMessageAndShop(final Activity activity, int id){
        API.get().getInfoMessage(id, getTime()).enqueue(new SDFCallback<InfoMessageResponse>(null) {
            @Override
            protected void goodResponse(Response<InfoMessageResponse> response) {
                // The dialog is built only when the response arrives, using the activity captured
                // when the call was made.
                AlertDialog.Builder builder=new AlertDialog.Builder(activity,R.style.Alert);
                builder.setMessage(response.body().info.getMessage());
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                Dialog dialog=builder.create();
                // Only touches outside the dialog are blocked. The OK listener is empty, so the
                // button just runs the standard dismiss behavior.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }


            // Overridden with an empty body, so this callback adds no action of its own in this
            // hook.
            @Override
            public void preFailure() {
                ;
            }
        });
    }

    /**
     * Formats the device's current time in 24-hour hours and minutes; for example, 9:05 pm becomes
     * "21:05".
     */
    private static String getTime(){
        SimpleDateFormat format=new SimpleDateFormat("HH:mm");
        return format.format(Calendar.getInstance().getTime());
    }

    public static void getAdditionalImprove(final Activity activity, final int id) {
        API.get().getDurations(id)
                .enqueue(new SDCallback<DurationResponse>(null) {
                    @Override
                    protected void goodResponse(Response<DurationResponse> response) {
                        // Shows nothing if the body is null, its duration list is null, or the
                        // list is empty.
                        if (response.body()!=null && response.body().getDurations()!=null
                                && !response.body().getDurations().isEmpty()){
                            AlertDialog.Builder builder=new AlertDialog.Builder(activity,R.style.Alert);
                            builder.setTitle(R.string.title_how_fast);
                            // Labels come from getArray, but the tapped index is looked up in
                            // getDurations. Both must have the same order and length, or the wrong
                            // key is sent.
                            builder.setItems(response.body().getArray(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateRequest(id, response.body().getDurations().get(which).getKey());
                                }
                            });
                            // The back button cannot dismiss the dialog, so the list stays up
                            // until the driver taps an option.
                            builder.setCancelable(false);
                            builder.create().show();
                        }
                    }
                });
    }

    /**
     * Sends the chosen key under "duration". goodResponse is empty, so a successful reply changes
     * nothing locally.
     */
    public static void updateRequest(int id, String duration) {
        HashMap<String, Object> map=new HashMap<>();
        map.put("duration", duration);
        API.get().updateRequest(id, map).enqueue(new SDCallback<BaseResponse>(null) {
            @Override
            protected void goodResponse(Response<BaseResponse> response) {

            }
        });
    }
}
