// Stand-in for Fabric (io.fabric.sdk.android.Fabric): starts the given kits; the only kit here,
// the Crashlytics stand-in, has nothing to start, so crash reports stay on the device.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) instance = new Fabric();
        return instance;
    }
}
