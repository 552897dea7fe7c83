/*
 * Reply with a message list and two queries over it: whether any message came from a shop, and how
 * many shop messages are still new.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.Message;

import java.util.ArrayList;
import java.util.Iterator;

public class MessagesResponse extends BaseResponse {
    ArrayList<Message> messages = new ArrayList<>();

    public ArrayList<Message> getMessages() {
        // A null list is replaced by a new empty one on each call.
        return this.messages == null ? new ArrayList<>() : this.messages;
    }

    public boolean hasNotMy() {
        Iterator<Message> it = getMessages().iterator();
        while (it.hasNext()) {
            // Stops at the first shop message; an empty list gives false.
            if (it.next().isShop()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only messages that are both from a shop and new; for example, three shop messages of
     * which two are new, plus one new own message, give 2.
     */
    public int getNotReaded() {
        int count = 0;
        Iterator<Message> it = this.messages.iterator();
        while (it.hasNext()) {
            Message mess = it.next();
            if (mess.isShop() && mess.isNew()) {
                count++;
            }
        }
        return count;
    }
}
