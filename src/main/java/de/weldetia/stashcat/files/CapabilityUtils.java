/*
 * Reports the feature as available only when both static checks on c_2 return true.
 */
package de.weldetia.stashcat.files;

import b.c.a.a.a.c_2;

public abstract class CapabilityUtils {

    public static boolean isFeatureAvailable() {
        return c_2.a() && c_2.b();
    }
}
