// Stand-in for Netease HTProtect's init callback: the init code (200 when ready) and its message.
package com.netease.htprotect;

public interface HTPCallback {
    void onReceive(int code, String msg);
}
