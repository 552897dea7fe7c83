/*
 * Callback base that supplies an empty preFailure, so subclasses need implement only goodResponse;
 * both constructors pass their arguments straight to SDFCallback.
 */
package com.calsanor.setdriver.Retrofit.Response;

import android.view.View;

public abstract class SDCallback<T extends BaseResponse> extends SDFCallback<T> {
    public void preFailure() {
    }

    public SDCallback(View bar, boolean showToast) {
        super(bar, showToast);
    }

    public SDCallback(View bar) {
        super(bar);
    }
}
