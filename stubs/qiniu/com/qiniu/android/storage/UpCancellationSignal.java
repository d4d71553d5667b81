// Replacement for Qiniu's cancellation signal: polled while the upload runs.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
