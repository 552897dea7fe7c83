package com.calsanor.setdriver.Models;

import java.io.Serializable;

/**
 * Holds a single status value that defaults to 0.
 */
public class Delivery implements Serializable {
    int status = 0;

}
