/*
 * Turns the string map of a push message into typed fields and maps its "type" text to one of the
 * integer codes declared here. Id keys that are present are parsed with Integer.parseInt, so a
 * non-numeric value makes the constructor throw NumberFormatException. Absent ids stay 0. The
 * class is Serializable so it can travel in Intents and inside PushContainer.
 */
package com.calsanor.setdriver.pushes;

import java.io.Serializable;
import java.util.Map;

public class PusheSData implements Serializable {

    /**
     * Codes returned by getType. The messaging service switches on them to choose the screen and
     * whether to load more data.
     */
    public static final int CHAT = 0;
    public static final int ANSWER = 1;
    public static final int INSURANCE = 2;
    public static final int APPROVE= 3;
    public static final int APPROVED= 4;
    public static final int RECEIPT_APPROVE = 5;
    public static final int RECEIPT_REJECT = 6;
    public static final int CHAT_SUPPORT = 7;
    public static final int BOOKING_APPROVE = 8;
    public static final int BOOKING_NOTIFY = 9;
    public static final int BOOKING_REJECT = 10;
    public static final int CLOSE_REQUEST = 11;
    public static final int CLOSE_REQUEST_SOON = 12;
    public static final int RECEIVED_ORDER_WAYBILL = 13;
    public static final int SENDING_ORDER_EXTERNAL = 14;
    public static final int CONFIRM_ORDER = 15;



    /**
     * Field initializers run before this body. type and message are always overwritten by
     * data.get, so a missing key leaves them null rather than at their initial values. Only the
     * ids keep their 0 default when their key is absent.
     */
    public PusheSData(Map<String, String> data){
        this.type = data.get("type");
        this.message = data.get("message");
            if(data.containsKey("request_id")) this.request_id = Integer.parseInt(data.get("request_id"));
            if(data.containsKey("shop_id")) this.shop_id = Integer.parseInt(data.get("shop_id"));
            if(data.containsKey("answer_id")) this.answer_id = Integer.parseInt(data.get("answer_id"));
            if(data.containsKey("bonus_id")) this.bonus_id = Integer.parseInt(data.get("bonus_id"));
            if(data.containsKey("order_id")) this.order_id = Integer.parseInt(data.get("order_id"));
            if(data.containsKey("booking_id")) this.booking_id = Integer.parseInt(data.get("booking_id"));
            // Null when the message has no "vin" key.
            this.vin = data.get("vin");
    }
    public String type ="chat";
    public String message= "текст сообщения";
    public int request_id = 0;
    public int shop_id = 0;
    public int answer_id = 0;
    public int bonus_id = 0;
    public int order_id = 0;
    public int booking_id = 0;
    public String vin = null;

    /**
     * Lowercases the type and compares it with each known name, so "Booking_Reject" becomes
     * booking_reject and returns 10. Any unrecognised text, including an empty string, returns
     * ANSWER. A null type throws NullPointerException at the first toLowerCase.
     */
    public int getType(){
        if(type.toLowerCase().equals("chat")){
            return CHAT;
        }else
        if(type.toLowerCase().equals("insurance")){
            return INSURANCE;
        } else if (type.toLowerCase().equals("bonus_approved")){
            return APPROVED;
        }else if (type.toLowerCase().equals("bonus_approve")){
            return APPROVE;
        }else if (type.toLowerCase().equals("receipt_approve")){
            return RECEIPT_APPROVE;
        }else if (type.toLowerCase().equals("receipt_reject")){
            return RECEIPT_REJECT;
        }else if (type.toLowerCase().equals("chat_support")){
            return CHAT_SUPPORT;
        }else if (type.toLowerCase().equals("booking_approve")){
            return BOOKING_APPROVE;
        }else if (type.toLowerCase().equals("booking_notify")){
            return BOOKING_NOTIFY;
        }else if (type.toLowerCase().equals("booking_reject")){
            return BOOKING_REJECT;
        }else if (type.toLowerCase().equals("close_request")){
            return CLOSE_REQUEST;
        }else if (type.toLowerCase().equals("close_request_soon")){
            return CLOSE_REQUEST_SOON;
        }else if (type.toLowerCase().equals("confirm_order")){
            return CONFIRM_ORDER;
        }else if (type.toLowerCase().equals("sending_order_external")){
            return SENDING_ORDER_EXTERNAL;
        }else if (type.toLowerCase().equals("received_order_waybill")){
            return RECEIVED_ORDER_WAYBILL;
        }
        else{
            return ANSWER;
        }
    }

    /**
     * True for a null or empty VIN. A VIN made only of spaces counts as present.
     */
    public boolean notHaveVin() {
        if(vin == null)
            return true;
        if(vin.isEmpty())
            return true;
        return false;
    }
}
