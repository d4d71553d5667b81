// Replacement for Qiniu's Zone (the served SDK lacks the configuration API the app calls): the upload hosts of a region.
package com.qiniu.android.common;

public abstract class Zone {
    /** Upload hosts in the order they are tried; a host without scheme gets http or https from the configuration. */
    public abstract String[] getUpHosts();
}
