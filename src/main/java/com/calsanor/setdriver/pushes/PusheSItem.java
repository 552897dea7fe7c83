/*
 * Wraps a push message's PusheSData, parsing the map as soon as the item is constructed.
 */
package com.calsanor.setdriver.pushes;

import java.io.Serializable;
import java.util.Map;

public class PusheSItem implements Serializable {
    public PusheSItem(Map<String, String> data){
        this.data = new PusheSData(data);
    }

    public PusheSData data;
}
