// Replacement for Qiniu's FixedZone (the served SDK lacks the configuration API the app calls): hosts given by the app.
package com.qiniu.android.common;

public class FixedZone extends Zone {
    private final String[] upHosts;

    public FixedZone(String[] upHosts) {
        this.upHosts = upHosts.clone();
    }

    @Override
    public String[] getUpHosts() {
        return upHosts.clone();
    }
}
