/*
 * Holds a phone number and its hidden form; toString returns the full phone whenever the flag is
 * set. The flag is static, so it is shared by every instance. Both constructors and see() set it
 * to true.
 */
package com.calsanor.setdriver.Models;

import java.io.Serializable;

public class CallShower implements Serializable {
    static boolean see;
    public String phone;
    String phoneHide;

    public CallShower(String hide) {
        phoneHide = hide;
        phone = hide;
        see = true;
    }

    public CallShower(String value, String hide) {
        phone = value;
        phoneHide = hide;
        see = true;
    }
    @Override
    public String toString() {
        return see ? phone : phoneHide;
    }

    public boolean isSee() {return see;}

    public void see() {
        see = true;
    }
}
