/*
 * Holds a Counter, started as a fresh instance, with a getter and setter so callers can read it or
 * replace it.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.Counter;

public class CounterResponse extends BaseResponse {
    Counter counters = new Counter();

    public Counter getCounters() {
        return this.counters;
    }

    public void setCounters(Counter counters) {
        this.counters = counters;
    }
}
