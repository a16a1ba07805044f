/*
 * Reports whether the device has a connected network, through one instance that is created when
 * the class loads and shared by every caller.
 */
package com.example.firoz.myunitylibrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UtilFunctions {

    private static final UtilFunctions instance = new UtilFunctions();

    public static UtilFunctions getInstance() {
        return instance;
    }

    /**
     * True when the device's active network is connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network, as when no network is set up, counts as unavailable instead of
        // failing.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
