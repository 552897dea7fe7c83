/*
 * Represents a chat message in a support thread, with the shop/owner markers, a new flag, creation
 * time and inherited images. Hint builds a local, hint-flagged message with a fixed greeting and
 * support working hours. getDate parses created_at and falls back to the current time.
 */
package com.calsanor.setdriver.Models;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Message extends ImageExpansion {
    String message;
    /**
     * Both markers default to -1, meaning the field was not set.
     */
    int is_owner = -1;
    int shop = -1;
    /**
     * The JSON key is "new", which is a reserved word in Java, so Gson maps it to this field.
     */
    @SerializedName("new")
    int new_;
    String created_at;
    boolean hint = false;

    public static Message Hint() {
        Message m = new Message();
        m.hint = true;
        m.message = "Здравствуйте! Наши специалисты постараются ответить на Ваш запрос как можно быстрее. Спасибо за обращение!\n\nВремя работы и сроки ожидания ответа от технической поддержки:\nПонедельник-суббота с 09:00 до 18:00, ответ до 30 минут\nПонедельник-суббота с 18:00 до 23:00, ответ до 90 минут\nВоскресенье с 09:00 до 23:00: ответ до 4 часов.\nОбращения поступившие после 23:00 обрабатываются с 09:00 первого рабочего дня";
        return m;
    }

    public boolean isShop() {
        // && binds tighter than ||. So it is true when shop is 1, or when shop is unset (-1) and
        // is_owner is 0; shop 0 with is_owner 0 gives false.
        return shop == 1 || shop == -1 && is_owner == 0;
    }

    public boolean isNew() {
        return new_ == 1;
    }

    public String getMessage() {
        return message != null ? message : "";
    }

    public String getCreated() {
        return created_at;
    }

    public Date getDate() {
        Date date = null;
        try {
            // Parses in the default time zone. On a parse error it returns the current time
            // instead of null.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = format.parse(created_at);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    public boolean hasMessage() {
        if (message == null) return false;
        return !message.isEmpty();
    }

    public boolean isHint() {
        return hint;
    }

}
