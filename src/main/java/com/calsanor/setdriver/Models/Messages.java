package com.calsanor.setdriver.Models;

import java.io.Serializable;

/**
 * Holds the total and unread message counts.
 */
public class Messages implements Serializable {
    int count;
    int count_new;

}
