/*
 * Holds answer totals for a request; Request reads shops as its displayed answer count.
 */
package com.calsanor.setdriver.Models;

import java.io.Serializable;

public class AnswersCount implements Serializable {
    int total;
    int shops;
}
