/*
 * Wraps a JSON data listener so that each failure is logged under the NetWorkManager tag before it
 * is passed on, while success results go straight through unchanged.
 */
package com.tencent.cloud.ekyc.ekycsdk.ocr.net;

import android.util.Log;

import com.tencent.could.component.common.ai.net.IJsonDataListener;

final class ListenerWrapper implements IJsonDataListener {

  final IJsonDataListener listener;

  ListenerWrapper(IJsonDataListener listener) {
    this.listener = listener;
  }

  @Override
  public void onFailed(String errorMessage) {
    Log.e("NetWorkManager", "netWork error:" + errorMessage);
    listener.onFailed(errorMessage);
  }

  @Override
  public void onSuccess(String result) {
    listener.onSuccess(result);
  }
}
