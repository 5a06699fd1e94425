/*
 * Checks under Robolectric that the share flag saved by saveShareStatus reads true only once
 * through getShareStatusAndRemove and is then cleared, while the pay flag from savePayStatus stays
 * true on every read until removePay. setUp calls build with the application context before it
 * reads the static instance.
 */
package com.ixvira.mb.commons.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {
    private CacheHelper cache;

    @Before
    public void setUp() {
        CacheHelper.build(RuntimeEnvironment.getApplication(), "yyjd");
        cache = CacheHelper.instance;
    }

    @Test
    public void shareFlagIsReadOnceAndPayFlagUntilRemoved() {
        // This is checked before anything is saved, so a true here would mean a share flag was
        // already stored.
        assertFalse(cache.getShareStatusAndRemove());
        cache.saveShareStatus();
        assertTrue(cache.isWxShareSuccess());
        assertTrue(cache.getShareStatusAndRemove());
        assertFalse(cache.getShareStatusAndRemove());

        // getPayStatus is read twice to show that, unlike the share flag, reading it does not
        // clear it.
        cache.savePayStatus();
        assertTrue(cache.getPayStatus());
        assertTrue(cache.getPayStatus());
        cache.removePay();
        assertFalse(cache.getPayStatus());
    }
}
