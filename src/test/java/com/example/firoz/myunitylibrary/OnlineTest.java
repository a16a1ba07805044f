package com.example.firoz.myunitylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import keyserver.KeyServer;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calls against the key server that stands in for test-api.example, through the shared client. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    private static final String URL = "https://test-api.example/index.php/account/getkey";
    /**
     * Read relative to the working directory, and the expectations below need it to hold the USER1
     * and TEAM entries.
     */
    private static final Path KEYS = Paths.get("stubs/keys.txt");
    /**
     * Address, xmpp id and public key joined by single spaces, the same shape XmppData.toString
     * gives, which is how callApi lists each entry.
     */
    private static final String USER1 = "user1@mail.example user1@xmpp.test-api.example MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEuser1key";
    private static final String TEAM = "team@mail.example team@xmpp.test-api.example MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEteamkey";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KeyServer server;
    private Activity activity;

    /** A subclass, as the game's own stubs reach the GET call. */
    static class GetStub extends AbstractJSONWebServiceStub {
        static Object get(String url) throws Exception {
            return executeWebserviceCall(url);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = KeyServer.start(KEYS, "YOUR_USERNAME", "YOUR_PASSWORD");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void restartServer(Path directory, String user, String password) throws Exception {
        server.stop();
        server = KeyServer.start(directory, user, password);
    }

    @Test
    public void callApiListsEachAddressAndTheCount() {
        // Each entry starts on a new line, so the string opens with a newline: USER1, then TEAM,
        // then the count, giving "2 DATA FOUND".
        assertEquals("\n" + USER1 + "\n" + TEAM + "\n2 DATA FOUND", MakeApiCall.callApi(activity));
    }

    @Test
    public void callApiNamesAnAddressTheServerLacks() throws Exception {
        // A directory file holding only USER1, so the team address that callApi asks for is
        // missing from ResponseDetail.
        Path directory = folder.newFile("keys.txt").toPath();
        Files.write(directory, Collections.singletonList(USER1));
        restartServer(directory, "YOUR_USERNAME", "YOUR_PASSWORD");

        // The text is org.json's message for a missing key, and callApi returns it in place of the
        // list.
        assertEquals("No value for team@mail.example", MakeApiCall.callApi(activity));
    }

    @Test
    public void callApiReportsAStatusOtherThan200() throws Exception {
        // With other credentials the server answers every request with 401. The loop runs from 0
        // to MAX_CONNECTIONS_PER_ROUTE inclusive, one call more than that limit.
        restartServer(KEYS, "other", "secret");
        // More failures in a row than the pool holds connections for one host: each hands its back.
        for (int i = 0; i <= AbstractJSONWebServiceStub.HttpClient.MAX_CONNECTIONS_PER_ROUTE; i++) {
            assertEquals("Status Not OK. Code: 401", MakeApiCall.callApi(activity));
        }
    }

    @Test
    public void jsonCallReturnsTheEntriesForTheAddressesSent() throws Exception {
        JSONObject reply = (JSONObject) AbstractJSONWebServiceStub.executeWebserviceCall(URL,
                new JSONObject().put("emailid", "team@mail.example,nobody@mail.example"));
        JSONObject detail = reply.getJSONObject("ResponseDetail");
        assertEquals(1, detail.length());
        assertEquals("team@xmpp.test-api.example",
                detail.getJSONArray("team@mail.example").getJSONObject(0).getString("xmpp_id"));
    }

    @Test
    public void formCallReturnsTheEntriesForTheAddressesSent() throws Exception {
        JSONObject reply = (JSONObject) AbstractJSONWebServiceStub.executeWebserviceCall(URL,
                Collections.<NameValuePair>singletonList(new BasicNameValuePair("emailid", "user1@mail.example")),
                activity);
        assertEquals("success", reply.getJSONObject("ResponseHeader").getString("request_type"));
        assertEquals("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEuser1key", reply.getJSONObject("ResponseDetail")
                .getJSONArray("user1@mail.example").getJSONObject(0).getString("public_key"));
    }

    @Test
    public void getCallReturnsTheReplyForTheQuery() throws Exception {
        // The query rides in the URL with @ percent-encoded as %40, and the server decodes it
        // before the lookup.
        JSONObject reply = (JSONObject) GetStub.get(URL + "?emailid=team%40mail.example");
        assertEquals(1, reply.getJSONObject("ResponseDetail").getJSONArray("team@mail.example").length());
    }

    @Test
    public void nonLatinAddressesArriveIntact() throws Exception {
        // A non-Latin address written as Unicode escapes, which must survive both the JSON body
        // and the form body to match the directory key.
        String address = "\u0438\u0433\u0440\u043e\u043a@mail.example";
        Path directory = folder.newFile("keys.txt").toPath();
        Files.write(directory, Collections.singletonList(address + " player@xmpp.test-api.example key"));
        restartServer(directory, "YOUR_USERNAME", "YOUR_PASSWORD");

        JSONObject jsonReply = (JSONObject) AbstractJSONWebServiceStub.executeWebserviceCall(URL,
                new JSONObject().put("emailid", address));
        assertTrue(jsonReply.getJSONObject("ResponseDetail").has(address));
        JSONObject formReply = (JSONObject) AbstractJSONWebServiceStub.executeWebserviceCall(URL,
                Collections.<NameValuePair>singletonList(new BasicNameValuePair("emailid", address)), activity);
        assertTrue(formReply.getJSONObject("ResponseDetail").has(address));
    }

    @Test
    public void aPathTheServerDoesNotServeThrows() {
        // More failures in a row than the pool holds connections for one host: each hands its back.
        for (int i = 0; i <= AbstractJSONWebServiceStub.HttpClient.MAX_CONNECTIONS_PER_ROUTE; i++) {
            HttpRequestException e = assertThrows(HttpRequestException.class, () ->
                    AbstractJSONWebServiceStub.executeWebserviceCall(URL.replace("getkey", "nokey"), new JSONObject()));
            assertTrue(e.getMessage(), e.getMessage().contains("404"));
        }
    }
}
