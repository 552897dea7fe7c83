/*
 * Builds price data for a city outside Minsk, with empty arrays and nulls in place of its days,
 * and checks that the day's courier is still listed as the only option, priced 9.0.
 */
package com.calsanor.setdriver.buy;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The delivery options that checkout lists for a city outside Minsk. */
public class PriceLogicDataTest {

    @Test(timeout = 10000)
    public void courierOfTheDayIsListedWhenItsDaysAreMissing() {
        PriceLogicData prices = new PriceLogicData(9.0, new Boolean[0], null, new Boolean[0], null, null, new Boolean[0]);
        assertEquals(1, prices.getList().size());
        assertTrue(prices.getList().get(0).getTitle().endsWith(") - 9.0 BYN"));
    }
}
