/*
 * Holds the phone number and creation time text of a call attached to an answer.
 */
package com.calsanor.setdriver.Models;

import java.io.Serializable;

public class Call implements Serializable {
    String phone;
    String created_at;

}
