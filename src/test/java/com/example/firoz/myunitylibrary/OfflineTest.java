package com.example.firoz.myunitylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;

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
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
    }

    @Test
    public void callApiReportsNoInternet() {
        assertEquals("Internet Not Available", MakeApiCall.callApi(activity));
    }

    @Test
    public void formCallShowsNetworkIssueAndReturnsNull() throws Exception {
        assertNull(AbstractJSONWebServiceStub.executeWebserviceCall(URL, new ArrayList<NameValuePair>(), activity));
        assertEquals("showModAlert:Network Issue", ShadowToast.getTextOfLatestToast());

        Context application = RuntimeEnvironment.getApplication();
        assertNull(AbstractJSONWebServiceStub.executeWebserviceCall(URL, new ArrayList<NameValuePair>(), application));
        assertEquals("Network Issue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formCallWithoutContextReturnsNull() throws Exception {
        assertNull(AbstractJSONWebServiceStub.executeWebserviceCall(URL, new ArrayList<NameValuePair>(), null));
        assertNull(ShadowToast.getLatestToast());
    }
}
