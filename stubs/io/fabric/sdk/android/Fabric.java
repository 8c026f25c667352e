/*
 * Stand-in for the Fabric SDK, which no registry serves: it keeps the kits it is started with, so
 * that each kit can find its running instance.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Kit[] kits = new Kit[0];

    public static void with(Context context, Kit... kits) {
        Fabric.kits = kits;
    }

    /**
     * The running kit of that class, or null before with() started one.
     */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        for (Kit kit : kits)
            if (kitClass.isInstance(kit))
                return kitClass.cast(kit);
        return null;
    }
}
