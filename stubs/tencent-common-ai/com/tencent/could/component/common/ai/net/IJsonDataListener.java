// Stand-in for the Tencent common AI component's HTTP listener (the real library isn't served).
package com.tencent.could.component.common.ai.net;

/**
 * Receives the reply body of a request sent by {@link TXCHttp}; called on a worker thread.
 */
public interface IJsonDataListener {
    void onSuccess(String jsonData);

    void onFailed(String errorMessage);
}
