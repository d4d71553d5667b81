// Replacement for Qiniu's AutoZone (the served SDK lacks the configuration API the app calls): Qiniu's default upload
// host, or the host in the system property qiniu.upload.host (the start runner points it at its local upload server).
package com.qiniu.android.common;

public class AutoZone extends Zone {
    @Override
    public String[] getUpHosts() {
        return new String[] {System.getProperty("qiniu.upload.host", "upload.qiniup.com")};
    }
}
