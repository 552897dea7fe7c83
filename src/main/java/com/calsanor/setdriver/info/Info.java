/*
 * Data holder for an info message; only the message text has a getter.
 */
package com.calsanor.setdriver.info;

public class Info {
    String message;
    String time;
    String shop;

    public String getMessage() {
        return message;
    }
}
