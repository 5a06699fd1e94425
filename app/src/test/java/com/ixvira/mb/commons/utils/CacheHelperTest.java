package com.ixvira.mb.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvira.mb.commons.UserMeta;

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
    public void userRoundTripsAndIsRemoved() {
        UserMeta user = new UserMeta();
        user.uuid = "u-1";
        user.userId = 3;
        user.nick = "张三";
        user.expert = true;
        cache.saveUserMeta(user);

        UserMeta back = cache.getUserMeta();
        assertEquals(3, back.userId);
        assertEquals("张三", back.nick);
        assertTrue(back.expert);
        assertTrue(back.isLogin());
        assertEquals("never stamped", -1, back.loginTime);

        cache.removeUser();
        assertNull(cache.getUserMeta());
    }

    @Test
    public void shareFlagIsReadOnceAndPayFlagUntilRemoved() {
        assertFalse(cache.getShareStatusAndRemove());
        cache.saveShareStatus();
        assertTrue(cache.isWxShareSuccess());
        assertTrue(cache.getShareStatusAndRemove());
        assertFalse(cache.getShareStatusAndRemove());

        cache.savePayStatus();
        assertTrue(cache.getPayStatus());
        assertTrue(cache.getPayStatus());
        cache.removePay();
        assertFalse(cache.getPayStatus());
    }
}
