/*
 * Callback through which a receiver is handed a PushContainer.
 */
package com.calsanor.setdriver.pushes.newest;

public interface PushGetListener {
    public void pushGet(PushContainer pushContainer);
}
