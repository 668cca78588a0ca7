/*
 * One Robolectric test that sends a request through WebserviceWrapper to TestServer and checks the
 * parsed reply. The callback copies the code, object and exception into an array, which the test
 * polls with TestServer.await before asserting on the status and the TempToken.
 */
package com.obtevan.reval.ws;

import android.content.Context;

import com.obtevan.reval.TestServer;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.RequestParent;
import com.obtevan.reval.ws.responses.ResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WebserviceWrapperTest {

    @Test
    public void tokenRequestReachesTheServerAndComesBackParsed() {
        Context context = RuntimeEnvironment.getApplication();
        // An array is used because the lambda can only write into effectively final locals.
        // reply[0] being set marks that the callback has run.
        Object[] reply = new Object[3];
        new WebserviceWrapper(context, new RequestParent(context), (code, object, exception) -> {
            reply[0] = code;
            reply[1] = object;
            reply[2] = exception;
        }, false).new WebserviceCaller().execute(1);
        TestServer.await(() -> reply[0] != null);

        // A null exception and SUCCESS together show that the request reached the server and that
        // the reply was parsed.
        assertNull(reply[2]);
        ResponseHandler response = (ResponseHandler) reply[1];
        assertEquals(WebConstants.ResponseStatus.SUCCESS, response.getStatus());
        assertFalse(response.getTempToken().isEmpty());
    }
}
