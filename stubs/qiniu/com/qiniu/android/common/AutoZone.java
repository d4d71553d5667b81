// Replacement for Qiniu's AutoZone (the served SDK lacks the configuration API the app calls): the default upload host.
package com.qiniu.android.common;

/** Qiniu's default upload host, or the host in the system property qiniu.upload.host (the start runner's server). */
public class AutoZone extends Zone {
    @Override
    public String[] getUpHosts() {
        // No per-bucket host lookup, unlike Qiniu's AutoZone.
        return new String[] {System.getProperty("qiniu.upload.host", "upload.qiniup.com")};
    }
}
