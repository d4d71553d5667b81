// Stand-in for the Tencent common AI component's crash listener (the real library isn't served).
package com.tencent.could.component.common.ai.callback;

public interface CrashListener {
    /**
     * Receives the crash report (thread, exception and the stack lines of the filtered package).
     */
    void onCrash(String result);
}
