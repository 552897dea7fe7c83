/*
 * Callback through which one DeliveryInfo is passed to an implementer.
 */
package com.calsanor.setdriver.PaaymentDelivery.common;

public interface InfoListener {

    void setInfo(DeliveryInfo info);
}
