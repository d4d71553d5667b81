package com.tencent.cloud.ekyc.ekycsdk.ocr.net;

import android.util.Log;

import com.tencent.could.component.common.ai.net.IJsonDataListener;

/**
 * Logs each failure before passing it on. listener must not be null, since both callbacks call it
 * directly.
 */
final class ListenerWrapper implements IJsonDataListener {

  final IJsonDataListener listener;

  ListenerWrapper(IJsonDataListener listener) {
    this.listener = listener;
  }

  @Override
  public void onFailed(String s) {
    Log.e("NetWorkManager", "netWork error:" + s);
    listener.onFailed(s);
  }

  @Override
  public void onSuccess(String s) {
    listener.onSuccess(s);
  }
}
