/*
 * Holds the server address and the authorization header value, sets up the theme and the custom
 * widget package once when the class loads, and offers a blocking reachability check that callers
 * run before they talk to the server.
 */
package com.belrania.cancercare;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.ThemeManager;
import org.holoeverywhere.app.Application;

public class CancerCareApplication extends Application {
	public static final String SERVER_HOST = System.getProperty("cancercare.server.host", "10.0.2.2");
	public static final String SERVER_PORT = System.getProperty("cancercare.server.port", "8080");
	public static final String SERVER_NAME = "canceraid";
	public static final String SERVER_URL = "https://"+SERVER_HOST+":"+SERVER_PORT+"/"+SERVER_NAME;
	
	public static String AUTH_KEY = null;
	static {
		try {
			// The key text is UTF-8 encoded, then Base64 encoded in URL-safe form without line
			// breaks, and prefixed with the scheme word to form a header value; if the encoding
			// throws, AUTH_KEY stays null.
			String key = Base64.encodeToString(new String("YOUR_AUTH_KEY").getBytes("UTF-8"), Base64.URL_SAFE|Base64.NO_WRAP);
			AUTH_KEY = "AUTHKEY " +key;
		} catch (UnsupportedEncodingException e) {}
	}
	
	private static final String PACKAGE = CancerCareApplication.class.getPackage().getName();

	static {
		LayoutInflater.registerPackage(PACKAGE + ".widget");
		ThemeManager.setDefaultTheme(ThemeManager.LIGHT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            ThemeManager.modify(ThemeManager.FULLSCREEN);
        }
		ThemeManager.map(ThemeManager.LIGHT | ThemeManager.FULLSCREEN,
				R.style.Holo_Demo_Theme_Light_Fullscreen);
	}
	
    /**
     * Returns true only when a network is active and the server host answers within 5000 ms; a
     * failed lookup or probe counts as not connected. It can block for seconds, so HomeActivity
     * calls it from a background thread.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean connected = false;
        if (ni != null && ni.isConnectedOrConnecting()) {
        	 connected = true;
        }
        
        if (connected) {
        	try {
	            InetAddress address = InetAddress.getByName(SERVER_HOST);
	            connected = address.isReachable(5000);
        	} catch(Exception e) {
        		Log.i(CancerCareApplication.class.getName(), "Error when reaching the server: "+e.getMessage());
        		connected = false;
        	}
        }
        
        if (!connected)
        	Log.i(CancerCareApplication.class.getName(), "No connection to the server");
        
        return connected;
    }
}
