/*
 * Builds an OkHttpClient with ReqHeadersInterceptor followed by a last interceptor that records
 * the request it receives. That interceptor either throws the failure set by a test or answers 200
 * with a "sid" header of "new-sid". Each test therefore sees exactly which headers the interceptor
 * added and what it did with the answer, without any network.
 */
package com.ixvira.mb.commons.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.ixvira.mb.commons.AppMeta;
import com.ixvira.mb.commons.UserMeta;

import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReqHeadersInterceptorTest {
    private AppMeta appMeta;
    private UserMeta userMeta;
    /**
     * The last request that reached the end of the chain.
     */
    private Request sent;
    private OkHttpClient client;
    /**
     * When set, the end of the chain throws this instead of answering.
     */
    private IOException failure;

    @Before
    public void setUp() {
        appMeta = new AppMeta(RuntimeEnvironment.getApplication(), "yyjd");
        userMeta = new UserMeta();
        // The uuid's first eight characters, "0123abcd", are the DES key in the vCode test.
        userMeta.uuid = "0123abcd-0000-0000-0000-000000000000";
        userMeta.userId = 7;
        // This sid should go out on the request and then be replaced by the answer's "new-sid".
        userMeta.sid = "old-sid";
        client = new OkHttpClient.Builder()
                .addInterceptor(new ReqHeadersInterceptor(appMeta, userMeta))
                .addInterceptor(chain -> {
                    sent = chain.request();
                    // Thrown from inside proceed, so the header interceptor sees the IOException
                    // of a failed call.
                    if (failure != null) throw failure;
                    return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(200)
                            .message("OK").header("sid", "new-sid")
                            .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();
                }).build();
    }

    private void call(String path) throws Exception {
        // The response is closed so its body is released.
        client.newCall(new Request.Builder().url("http://localhost/hades/" + path).build()).execute().close();
    }

    @Test
    public void everyRequestCarriesTheAppAndUserHeadersAndTakesTheNewSid() throws Exception {
        // An ordinary path with a query, which must go out unsigned.
        call("yyjd_q?page=1&type=0");

        assertEquals("7", sent.header("userId"));
        assertEquals("old-sid", sent.header("sid"));
        assertEquals(userMeta.uuid, sent.header("uuid"));
        assertEquals("yyb", sent.header("channel"));
        assertEquals("yyjd", sent.header("appName"));
        assertEquals("2.2", sent.header("versionName"));
        assertEquals(appMeta.deviceInfo, sent.header("device"));
        assertEquals(AppMeta.OS_TYPE, sent.header("osType"));
        // No device token has been set, so none is sent.
        assertNull("no token yet", sent.header("deviceToken"));
        assertNull(sent.header("ts"));
        assertNull(sent.header("secret"));
        // The interceptor writes the answer's sid back into the shared UserMeta.
        assertEquals("new-sid", userMeta.sid);
    }

    @Test
    public void onlyVCodeRequestsAreSignedWithASecretThatDecryptsToTheSignedString() throws Exception {
        // A path containing vCode is the kind that gets signed.
        call("yyjd_user/13800000000/vCode/bind");

        String ts = sent.header("ts");
        assertNotNull(ts);
        // The secret is Base64 with no line wraps, holding DES/ECB/PKCS5 ciphertext keyed by the
        // uuid's first eight bytes.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("0123abcd".getBytes(StandardCharsets.UTF_8))));
        String plain = new String(cipher.doFinal(Base64.decode(sent.header("secret"), Base64.NO_WRAP)),
                StandardCharsets.UTF_8);
        // The signed string lists its keys in alphabetical order as key=value pairs joined by "&",
        // and its ts equals the ts header.
        assertEquals("device=" + appMeta.deviceInfo + "&osType=" + appMeta.osType + "&osVersion="
                + AppMeta.osVersion + "&ts=" + ts + "&uuid=" + userMeta.uuid + "&versionName=2.2", plain);
    }

    @Test
    public void aFailedRequestComesBackAsAnErrorResponse() throws Exception {
        failure = new ConnectException("Connection refused");
        try (Response response = client.newCall(new Request.Builder().url("http://localhost/hades/yyjd_q").build()).execute()) {
            // A ConnectException from the chain comes back as a 500 response rather than being
            // thrown out of execute.
            assertEquals(500, response.code());
        }
    }
}
