/*
 * Base Retrofit callback that hides an optional progress view when a call ends and turns the
 * outcome into toasts and hook calls. On failure it runs gettedResponse, then preFailure, hides
 * the view, may toast a network error and passes the message to errorEvent. On a response it runs
 * gettedResponse, hides the view, then sends a missing body to a toast, a body with errors to
 * badResponse and errorEvent, and any other body to goodResponse.
 */
package com.calsanor.setdriver.Retrofit.Response;

import android.view.View;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.R;

import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class SDFCallback<T extends BaseResponse> implements Callback<T> {
    View bar;
    private boolean showToast = true;

    protected abstract void goodResponse(Response<T> response);

    public abstract void preFailure();

    /**
     * Shows the progress view right away, so create the callback as the call starts; the
     * two-argument constructor leaves visibility untouched.
     */
    public SDFCallback(View bar) {
        this.bar = bar;
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    public SDFCallback(View bar, boolean showToast) {
        this.bar = bar;
        this.showToast = showToast;
    }

    protected void gettedResponse() {
    }

    protected void badResponse(Response<T> response) {
    }

    public void errorEvent(String error) {
    }

    public void onFailure(Call<T> call, Throwable t) {
        gettedResponse();
        preFailure();
        if (this.bar != null) {
            this.bar.setVisibility(View.GONE);
        }
        // Messages "Socket closed" and "Canceled" are skipped so cancelled calls raise no toast; a
        // null message shows none either, though errorEvent still runs.
        if (this.showToast && t.getMessage() != null && !t.getMessage().equals("Socket closed") && !t.getMessage().equals("Canceled")) {
            App.toast(R.string.toast_error_internet);
        }
        errorEvent(t.getMessage());
    }

    public void onResponse(Call<T> call, Response<T> response) {
        gettedResponse();
        if (this.bar != null) {
            this.bar.setVisibility(View.GONE);
        }
        // Retrofit gives a null body for non-2xx replies; that case shows a generic toast and
        // calls no hook, not even errorEvent.
        if (response.body() == null) {
            if (this.showToast) {
                App.toast(R.string.toast_error_connection);
            }
        } else if (response.body().getErrors().size() > 0) {
            // Each error gets a trailing newline and substring drops the last one, so ["a", "b"]
            // becomes "a\nb"; size above zero ensures the string is not empty.
            String errors = "";
            Iterator<String> it = response.body().getErrors().iterator();
            while (it.hasNext()) {
                errors = errors + it.next() + "\n";
            }
            if (this.showToast) {
                App.toast(errors.substring(0, errors.length() - 1));
            }
            // badResponse runs before errorEvent, and both receive the joined error text or
            // response only after the toast.
            badResponse(response);
            errorEvent(errors.substring(0, errors.length() - 1));
        } else {
            // Exceptions thrown by goodResponse are printed and swallowed, so they never reach
            // Retrofit.
            try {
                goodResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
