// Small working replacement of the Tencent common AI component's DNS probe (the real library isn't served).
package com.tencent.could.component.common.ai.net;

import java.net.InetAddress;

/**
 * Resolves one host name when run; {@link #getHasAddress()} stays null until an address is found.
 */
public class DnsResolver implements Runnable {
    private final String host;
    private volatile InetAddress address;

    public DnsResolver(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            address = InetAddress.getByName(host);
        } catch (Exception e) {
            address = null;
        }
    }

    public synchronized InetAddress getHasAddress() {
        return address;
    }
}
