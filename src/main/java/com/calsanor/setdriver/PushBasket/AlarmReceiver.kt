/*
 * Handles the weekly basket reminder alarm: on each broadcast it asks PushBasket to re-check the
 * basket, which schedules the next alarm, and then posts a notification whose text alternates with
 * the alarm's step. The notification opens MenuScreen on fragment 6, with the auto-login car
 * profile attached when it is found, and plays a user-chosen or bundled sound through a channel
 * created for that sound. Each post also raises the stored badge count by one.
 */
package com.calsanor.setdriver.PushBasket

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.calsanor.setdriver.DataManager
import com.calsanor.setdriver.MenuScreen.MenuScreen
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager
import com.calsanor.setdriver.R
import com.calsanor.setdriver.managers.SettingManager

import java.io.Serializable
import java.util.Random

import me.leolin.shortcutbadger.ShortcutBadger

class AlarmReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        println("ExcM alarm receive + ${intent.getLongExtra("step",0)}")
        // The re-check is asynchronous and only happens for an auto-login profile; the
        // notification below is posted whatever the basket holds, using the step and car name
        // carried in the alarm's extras, with 0 and a fixed name when they are missing.
        PushBasket.checkBasket(context)
        showNotification(context, intent.getLongExtra("step", 0), intent.getStringExtra("car") ?: "BEST CAR" )

    }


    private fun showNotification(context: Context, step: Long, carName: String) {


        val text =
            when(step.toInt() % 2) {
                0 -> context.resources.getString(R.string.ui_basket_push_first, carName)
                1 -> context.resources.getString(R.string.ui_basket_push_second, carName)
                else -> return
            }

        val intent = Intent(context, MenuScreen::class.java)

         intent.putExtra("fragment", 6)


        val autoId = SettingManager.get("auto_login_id_1", -1)

        NewCarProfileManager.getManager().getPosition(autoId).let {

            if (it != -1) {
                intent.putExtra("profile", NewCarProfileManager.getManager().list[it] as Serializable)
            }


        }





        // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TASK makes
        // MenuScreen open in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        // Request code 31 with FLAG_CANCEL_CURRENT replaces any earlier pending intent with the
        // same code.
        val pending = PendingIntent.getActivity(context,31,intent, PendingIntent.FLAG_CANCEL_CURRENT)

        val defaultSound = Uri.parse("android.resource://${context.packageName}/${R.raw.msg}")

        // User-chosen sound if set, otherwise the bundled one
        val sound = SettingManager.get("sound${DataManager.getUnic()}", "")
            .let {
                if (it.isEmpty()) defaultSound else Uri.parse(
                    SettingManager.get("sound${DataManager.getUnic()}", "")
                )
            }

        // Register the channel with the system; you can't change the importance, sound
        // or other notification behaviors after this, so each sound has its own channel
        val channel = createNotificationChannel(context, sound)



        // If building with the chosen sound throws, the same notification is built again with the
        // bundled sound.
        var builder = try {
            NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_notifi)
                .setContentTitle(context.resources.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(sound)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(text)
                ).setContentIntent(pending)
        } catch (e: Exception) {
            e.printStackTrace()
            NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_notifi)
                .setContentTitle(context.resources.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(text)
                )
                .setSound(defaultSound)
                .setContentIntent(pending)

        }

        try {
            // A failure to load or set the large icon is ignored, and the notification is posted
            // without it.
            BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
                .let {
                    if (builder != null) {
                        builder.setLargeIcon(it)
                    }
                }
        } catch (e: Exception) {}

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager
        // A random id means each reminder is posted as a new notification instead of replacing the
        // previous one.
        notificationManager.notify(
            Random().nextInt(),
            if (builder != null) builder.build() else null
        )

        try {
            // The badge shows the stored count plus one, which is stored as the new count.
            SettingManager.get("notify_count", 0).plus(1).let {
                SettingManager.set("notify_count", it)
                ShortcutBadger.applyCount(context, it)
                ShortcutBadger.applyNotification(context, if (builder != null) builder.build() else null, it)
            }
        } catch (e: Exception) {}
    }



    private fun createNotificationChannel(context: Context, sound: Uri): String {
        // The channel id is derived from the sound URI's hash, so a new sound yields a new channel
        // while the same sound reuses the one already created.
        val id = "123_${sound.hashCode()}"
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // The id returned is the channel id the builder uses.
            val channel = NotificationChannel(id, "Важные уведомления", importance).apply {
                description = "Уведомления о ваших заказах"
                setSound(sound, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
            }

            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel again with an existing id does not change its sound or
            // importance.
            notificationManager.createNotificationChannel(channel)
        }
        return id
    }

}
