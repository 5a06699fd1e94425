/*
 * Checks that formatPrice turns fen into yuan with two decimals, so 150 gives "1.50".
 */
package com.ixvira.ec.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberUtilsTest {

    @Test
    public void pricesInFenShowAsYuanWithTwoDecimals() {
        assertEquals("19.99", NumberUtils.formatPrice(1999));
        assertEquals("1.50", NumberUtils.formatPrice(150));
    }
}
