package com;

/**
 * App-wide values: what SplashScreenActivity reads about this handset, and the device types the
 * cloud serves.
 */
public class CONFIG {

    /**
     * Read by Device.showInAdapter before it shows a device as reachable through the cloud.
     */
    public static boolean NETWORK_AVAILABLE = true;

    /**
     * Device types that can be switched to the device cloud (the context menu's turnOnCloud and
     * turnOffCloud).
     */
    public static final String[] WIFIABLE_DEVICE_TYPES = {"Log Fire"};

    /**
     * The handset's ANDROID_ID and SDK level, set once at start by SplashScreenActivity.
     */
    public static class MOBILE_INFO {
        public static String UUID = "";
        public static int API_VERSION;

        public static void init(String uuid, int apiVersion) {
            UUID = uuid;
            API_VERSION = apiVersion;
        }
    }
}
