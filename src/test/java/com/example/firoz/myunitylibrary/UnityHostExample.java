package com.example.firoz.myunitylibrary;

import android.app.Activity;

import java.nio.file.Paths;

import keyserver.KeyServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the Unity game's part, which is not rebuilt here: with the key server standing in for the
 * backend, it calls the library from an activity and prints what it returns. Left out of the test
 * run; started by `mvn -q test -Dtest=UnityHostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        KeyServer server = KeyServer.start(Paths.get("stubs/keys.txt"), "YOUR_USERNAME", "YOUR_PASSWORD");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            System.out.println(MakeApiCall.callApi(activity));
        } finally {
            server.stop();
        }
    }
}
