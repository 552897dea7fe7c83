/*
 * Receives Firebase Cloud Messaging messages and turns them into system notifications whose tap
 * opens a chosen screen. A message with isForce "Y" is shown at once from its notification payload
 * and opens SplashScreen. Other messages with a data payload go through sendNotification. That
 * step applies the user's on/off and quiet-hours settings, picks a MenuScreen tab, and may fetch
 * car, order and bonus details over the network. pushLoad calls itself after each fetch, adding
 * one Intent extra per step, until nothing is left to load; push then broadcasts the gathered data
 * and posts the notification.
 */
package com.calsanor.setdriver.pushes.newest;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calsanor.setdriver.Activity.SplashScreen;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.BonusResponse;
import com.calsanor.setdriver.Retrofit.Response.OrderResponse;
import com.calsanor.setdriver.Retrofit.Response.SearchProfileResponse;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.managers.SettingManager;
import com.calsanor.setdriver.pushes.PusheSData;
import com.calsanor.setdriver.pushes.PusheSItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Prefix of every channel id; createNotificationChannel appends the sound URI's hash.
     */
    public static final String CHANNEL_ID = "123";

    private static final String TAG = "MyFirebaseService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // A forced message skips the data path entirely. Any other isForce value falls through to
        // normal handling.
        if(remoteMessage.getData().containsKey("isForce"))
        {
            String value = remoteMessage.getData().get("isForce");
            if(value.equals("Y"))
            {
                showForceMessage(remoteMessage);
                return;
            }
        }
                System.out.println("ExcM === get "+remoteMessage);
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            System.out.println("Exc "+remoteMessage.getData());
            // Only the data payload produces a notification on this path. The notification payload
            // below is only logged.
            sendNotification(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            System.out.println("Exc "+remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        System.out.println("ExcM === token "+s);
        Log.d("NEW_TOKEN",s);
        // The new token is only stored locally under the "push" key.
        sendRegistrationToServer(s);

    }
    /**
     * Takes the title and body from the message's notification payload rather than its data. A tap
     * restarts the app at SplashScreen in a cleared task.
     */
    private void showForceMessage(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Constants.ID_GET_PUSH, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Default sound is the bundled msg raw resource.
        Uri defaultSoundUri= Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.msg);
        Uri soundUri = defaultSoundUri;
        // A non-empty sound saved for the current user, under "sound" plus DataManager.getUnic(),
        // replaces the default.
        if(SettingManager.get("sound"+DataManager.getUnic(),"").isEmpty()){
        }else{
            soundUri = Uri.parse(SettingManager.get("sound"+DataManager.getUnic(),""));
        }
        NotificationCompat.Builder notificationBuilder;
        // If building with the chosen sound throws, the builder is built again with the default
        // sound and that sound's own channel.
        try {
            notificationBuilder =
                    new NotificationCompat.Builder(this, createNotificationChannel(soundUri))
                            .setSmallIcon(R.drawable.ic_notifi)
                            .setContentTitle(remoteMessage.getNotification().getTitle())
                            .setContentText(remoteMessage.getNotification().getBody())
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(remoteMessage.getNotification().getBody()))
                            .setContentIntent(pendingIntent);
        }catch (Exception e){
                e.printStackTrace();
                // fall back to the bundled sound
                notificationBuilder =
                        new NotificationCompat.Builder(this, createNotificationChannel(defaultSoundUri))
                                .setSmallIcon(R.drawable.ic_notifi)
                                .setContentTitle(remoteMessage.getNotification().getTitle())
                                .setContentText(remoteMessage.getNotification().getBody())
                                .setAutoCancel(true)
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(remoteMessage.getNotification().getBody()))
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);
        }

        // The large icon is optional; any failure to decode it is ignored.
        try{notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));}catch (Exception e){}

        NotificationManager notificationManager =
                (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
        // A random id posts each notification separately instead of replacing the previous one.
        notificationManager.notify( new Random().nextInt(),  notificationBuilder.build());
        try {
            // The badge count is kept in settings and grows by one for each posted notification;
            // badge failures are ignored.
            int current = SettingManager.get( "notify_count", 0 );
            current += 1;
            SettingManager.set( "notify_count", current );
            ShortcutBadger.applyCount(this, current);
            ShortcutBadger.applyNotification(this, notificationBuilder.build(), current );
        }catch (Exception e){};
    }

    private void sendRegistrationToServer(String token) {
        SettingManager.setC(this, "push", token);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param data FCM message body received.
     */
    private void sendNotification(Map<String, String> data) {
        PusheSItem item = new PusheSItem(data);
        // The allowed window is given as minutes since midnight. The defaults 1 and 1439 cover
        // 00:01 through 23:59.
        int min = SettingManager.getC(this, "start_time"+DataManager.getUnic(),1);
        int max = SettingManager.getC(this, "end_time"+DataManager.getUnic(),1439);
        // For example, 14:30 gives 14*60+30 = 870.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)*60 + Calendar.getInstance().get(Calendar.MINUTE);

        // With notifications turned off for this user, nothing is parsed further or posted.
        if(!SettingManager.getC(this, "notify"+DataManager.getUnic(),true))
            return;

       // The window is inclusive and does not wrap past midnight. With min 480 and max 1320, a
       // message at 07:59 (479) is dropped. If min is greater than max, no time of day passes.
       if (now<min || now>max) return;

        Intent intent = new Intent(this, MenuScreen.class);
        // Chooses the start tab in MenuScreen through the "fragment" extra. APPROVED and CHAT fall
        // to the default tab FRAGMENT_SHOP.
        switch (item.data.getType()){
            case PusheSData.ANSWER: {
                intent.putExtra("fragment", Constants.FRAGMENT_ANSWERS);
                // The shop id travels under "border" for the answers screen.
                intent.putExtra("border", item.data.shop_id);
            }break;
            case PusheSData.INSURANCE: {
                intent.putExtra("fragment", Constants.FRAGMENT_SHOP);
            }break;
            case PusheSData.BOOKING_APPROVE:
            case PusheSData.BOOKING_REJECT:
            case PusheSData.BOOKING_NOTIFY: {
                intent.putExtra("fragment", Constants.FRAGMENT_SHOP);
            }break;

            case PusheSData.APPROVE:{
                intent.putExtra("fragment", Constants.FRAGMENT_JOURNAL_BUY);
            }break;
            case PusheSData.RECEIPT_APPROVE:
            case PusheSData.RECEIPT_REJECT:{
                intent.putExtra("fragment", Constants.FRAGMENT_JOURNAL_RECEIPT);
            }break;

            case PusheSData.CLOSE_REQUEST:
            case PusheSData.CLOSE_REQUEST_SOON:
            case PusheSData.RECEIVED_ORDER_WAYBILL:
            case PusheSData.SENDING_ORDER_EXTERNAL:
            case PusheSData.CONFIRM_ORDER:{
                // All order-progress types open the request list.
                intent.putExtra("fragment", Constants.FRAGMENT_REQUEST_LIST);
                break;
            }
            case PusheSData.CHAT_SUPPORT:{
                intent.putExtra("fragment", Constants.FRAGMENT_CHAT_SUPPORT);
            }break;
            default:
                {
                    intent.putExtra("fragment",Constants.FRAGMENT_SHOP);
                }break;
        }


        // Without a VIN, only three order types post a notification, and they pass a null Intent.
        // Their notification therefore has no tap target and nothing is broadcast. Other types
        // without a VIN post nothing.
        if(item.data.notHaveVin())
        {
            switch (item.data.getType())
            {
                case PusheSData.CONFIRM_ORDER:
                case PusheSData.RECEIVED_ORDER_WAYBILL:
                case PusheSData.SENDING_ORDER_EXTERNAL:
                    push(null, item.data);
                    break;
            }
        } else {
            // A car already known on the device goes straight to pushLoad; otherwise it is looked
            // up on the server by VIN.
            CarProfile profile = NewCarProfileManager.getManager().getByVin(item.data.vin);
            if(profile != null) {
                intent.putExtra("profile", profile);
                pushLoad(intent, item.data);
            } else
                loadVin(intent, item.data);
        }


    }

    /**
     * Adds the found car as "profile" and continues with pushLoad. When the car is not found or
     * the call fails, no notification is posted.
     */
    private void loadVin(Intent intent, PusheSData data) {
        API.get().findCar(data.vin).enqueue(new Callback<SearchProfileResponse>() {
            @Override
            public void onResponse(Call<SearchProfileResponse> call, Response<SearchProfileResponse> response) {
                if(response.body() != null && response.body().isFinded())
                {
                    intent.putExtra("profile", response.body().getCar());
                    pushLoad(intent, data);
                }
            }

            @Override
            public void onFailure(Call<SearchProfileResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Each branch enqueues one call and returns. Its callback stores an extra and calls pushLoad
     * again, and the stored extra makes the next pass skip that branch. The order comes first,
     * then the bonus, then push. Example: request_id 5 with bonus_id 0 fetches the order, then the
     * second pass skips the bonus and posts. A failed or erroneous response ends the chain without
     * a notification.
     */
    public void pushLoad(Intent intent, PusheSData data)
    {
        // A positive shop_id selects getOrderWithAnswer; otherwise getOrderWithoutAnswer is used.
        if(data.request_id>0 && intent.getSerializableExtra("order") == null) {
            (data.shop_id>0?API.get().getOrderWithAnswer(data.request_id, data.shop_id):API.get().getOrderWithoutAnswer(data.request_id)).enqueue(new Callback<OrderResponse>() {
                @Override
                public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                    if(response.body()!=null && response.body().getErrors().size()<=0)
                    {
                        // For a booking rejection on a request of type 0, canBook(true) is called
                        // on the returned shop before it is stored.
                        if(response.body().getRequest().getType() == 0 && data.getType() == PusheSData.BOOKING_REJECT)
                            response.body().getShop().canBook(true);
                        intent.putExtra("order", response.body().getRequest());
                        intent.putExtra("answer", response.body().getShop());
                        pushLoad(intent, data);
                    }
                }

                @Override
                public void onFailure(Call<OrderResponse> call, Throwable t) {

                }
            });
            return;
        }

        if(data.bonus_id>0 && intent.getSerializableExtra("bonus") == null) {
            API.get().getBonus(data.bonus_id).enqueue(new Callback<BonusResponse>() {
                @Override
                public void onResponse(Call<BonusResponse> call, Response<BonusResponse> response) {
                    if(response.body()!=null && response.body().getErrors().size()<=0) {
                        intent.putExtra("bonus", response.body().getBonus());
                        pushLoad(intent, data);
                    }
                }

                @Override
                public void onFailure(Call<BonusResponse> call, Throwable t) {

                }
            });
            return;
        }

        // Exceptions while posting are swallowed, so a failure here produces no notification and
        // no error.
        try {
            push(intent, data);
        }catch (Exception e)
        {
        }
    }

    /**
     * With a non-null intent, this also broadcasts the loaded data so open screens can update. The
     * fixed request code ID_GET_PUSH with FLAG_CANCEL_CURRENT means a newer notification's tap
     * target replaces older ones.
     */
    public void push(Intent intent, PusheSData data) {

        // With a null intent the notification has no content intent, so a tap opens nothing.
        PendingIntent pendingIntent = null;
        if(intent!=null) {
            // PushContainer reads the Intent's extras at construction, so it captures everything
            // pushLoad added.
            sendMessage(new PushContainer(data, intent));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pendingIntent = PendingIntent.getActivity(this, Constants.ID_GET_PUSH, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }


        Uri defaultSoundUri= Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.msg);
        Uri soundUri = defaultSoundUri;
        if(SettingManager.get("sound"+DataManager.getUnic(),"").isEmpty()){
        }else{
            soundUri = Uri.parse(SettingManager.get("sound"+DataManager.getUnic(),""));
        }
        Log.d("SND1",soundUri.toString());
        Log.d("SND2",SettingManager.get("sound"+DataManager.getUnic(),""));

        NotificationCompat.Builder notificationBuilder;
        try {
             notificationBuilder =
                     new NotificationCompat.Builder(this, createNotificationChannel(soundUri))
                            .setSmallIcon(R.drawable.ic_notifi)
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setContentText(data.message)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(data.message))
                            .setContentIntent(pendingIntent);
        }catch (Exception e){
                e.printStackTrace();
                // fall back to the bundled sound
                notificationBuilder =
                        new NotificationCompat.Builder(this, createNotificationChannel(defaultSoundUri))
                                .setSmallIcon(R.drawable.ic_notifi)
                                .setContentTitle(getResources().getString(R.string.app_name))
                                .setContentText(data.message)
                                .setAutoCancel(true)
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(data.message))
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);
        }

        try{notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));}catch (Exception e){}

        NotificationManager notificationManager =
                (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
        notificationManager.notify( new Random().nextInt(),  notificationBuilder.build());
        try {
            int current = SettingManager.get( "notify_count", 0 );
            current += 1;
            SettingManager.set( "notify_count", current );
            ShortcutBadger.applyCount(this, current);
            ShortcutBadger.applyNotification(this, notificationBuilder.build(), current );
        }catch (Exception e){};
    }

    /**
     * Re-creating an existing channel is harmless. Its importance and sound cannot be changed
     * later once created, so each sound has its own channel, whose id is returned.
     */
    private String createNotificationChannel(Uri sound) {
        // The id is the prefix, an underscore and the URI's hashCode, so the same sound always
        // maps to the same channel id.
        String id = CHANNEL_ID + "_" + sound.hashCode();
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Name and description the user sees for the channel in system settings.
            String name = "Важные уведомления";
            String description = "Уведомления о ваших заказах";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            // On API 26 and up the channel's sound is what plays; the builder's setSound applies
            // on older versions.
            channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // Below API 26 no channel is created; the id is still returned for the compat builder.
        return id;
    }

   public String getUriByFile(){
        String path = Environment.getExternalStorageDirectory() + "/setDriver.mp3";

        try {
            getResources().openRawResource(R.raw.car);

            FileOutputStream fos = new FileOutputStream(path); fos.close();
            return new File(path).getAbsolutePath();
        } catch (FileNotFoundException e) {
            Log.e("MyApp","FileNotFoundException in getFileFromRawResource()");
        } catch (IOException e) {
            Log.e("MyApp","IOException in getFileFromRawResource()");
        }

        return "";
    }

    /**
     * The action string is where receivers listen for PushContainer updates. The broadcast is
     * limited to this app's package, so no other app receives the loaded data.
     * FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach stopped apps too.
     */
    public void sendMessage( PushContainer container) {
        Intent intent = new Intent();
        intent.setAction( "ru.setdriver.action.PUSH_UPDATE" );
        intent.setPackage( getPackageName() );
        // The container travels as a Serializable extra; receivers read it under "push_container".
        intent.putExtra("push_container", container);
        intent.addFlags( Intent.FLAG_INCLUDE_STOPPED_PACKAGES );
        sendBroadcast( intent );
    }
}
