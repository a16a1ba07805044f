/*
 * Checks the library's calls while Robolectric's connectivity shadow reports no active network, so
 * each call gives a fixed offline result and reaches no server. Setup builds a fresh activity
 * before every test and then clears the active network, so isNetworkAvailable sees null and
 * returns false.
 */
package com.example.firoz.myunitylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The calls with no connected network: nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    private static final String URL = "https://test-api.example/index.php/account/getkey";

    private Activity activity;

    @Before
    public void goOffline() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null is the value isNetworkAvailable treats as offline, which drives every test below.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
    }

    @Test
    public void callApiReportsNoInternet() {
        assertEquals("Internet Not Available", MakeApiCall.callApi(activity));
    }

    @Test
    public void formCallShowsNetworkIssueAndReturnsNull() throws Exception {
        assertNull(AbstractJSONWebServiceStub.executeWebserviceCall(URL, new ArrayList<NameValuePair>(), activity));
        // Idling the main looper runs anything posted to it, so the toast exists before the latest
        // one is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("showModAlert:Network Issue", ShadowToast.getTextOfLatestToast());

        // With an activity the toast carries a showModAlert: prefix, but with the application
        // context the same failure toasts only the bare text.
        Context application = RuntimeEnvironment.getApplication();
        assertNull(AbstractJSONWebServiceStub.executeWebserviceCall(URL, new ArrayList<NameValuePair>(), application));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Network Issue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formCallFromAWorkerThreadReturnsNullAndToastsOnTheMainThread() throws Exception {
        // Runs the call on its own thread, where get waits for its result, and the toast it causes
        // only appears once the main looper is idled.
        FutureTask<Object> call = new FutureTask<>(() -> AbstractJSONWebServiceStub.executeWebserviceCall(URL,
                new ArrayList<NameValuePair>(), activity));
        new Thread(call).start();
        assertNull(call.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("showModAlert:Network Issue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formCallWithoutContextReturnsNull() throws Exception {
        // A null context still gives null, and no toast is recorded at all.
        assertNull(AbstractJSONWebServiceStub.executeWebserviceCall(URL, new ArrayList<NameValuePair>(), null));
        assertNull(ShadowToast.getLatestToast());
    }
}
