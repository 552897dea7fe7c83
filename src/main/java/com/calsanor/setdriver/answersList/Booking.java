/*
 * Serializable booking attached to a request answer. Its package-private fields are filled from
 * outside this class, and the status string drives the is* checks.
 */
package com.calsanor.setdriver.answersList;

import com.calsanor.setdriver.Models.AnswerItem;

import java.io.Serializable;
import java.util.ArrayList;

public class Booking implements Serializable {
    int id;
    int request_id;
    String phone, comment;
    String status;
    String type;
    String created_at;
    ArrayList<AnswerItem> items = new ArrayList<>();
    int answer_id;
    public int getAnswerId() {
        return answer_id;
    }

    public ArrayList<AnswerItem> getItems() {
        return items;
    }

    public int getId() {
        return id;
    }

    public boolean isBooked() {
        // Status is compared as a string, so it must be non-null before any of these checks run.
        return status.equals("booked");
    }

    /**
     * Both "rejected" and "closed" count as finished here, while isClosed matches only "closed".
     */
    public boolean isRejectedOrClosed() {
        return status.equals("rejected") || status.equals("closed");
    }

    public boolean isClosed() {
        return status.equals("closed");
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
