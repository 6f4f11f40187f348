// Stand-in for Fabric (io.fabric.sdk.android.Fabric), which is not served here: with() keeps the
// kits it is given for the application; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            // Kits are only kept, while Fabric initializes them.
            singleton = new Fabric(Arrays.asList(kits));
        }
        return singleton;
    }
}
