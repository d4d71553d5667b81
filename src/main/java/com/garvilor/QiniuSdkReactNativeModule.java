/*
 * Uploads a local file to Qiniu storage on behalf of JavaScript, streams progress as device events
 * and lets JavaScript cancel an upload by its task id. `upload` validates the options and builds a
 * new `UploadManager` for each call, using hosts from `uploadHosts` or automatic zone detection.
 * It settles the promise from the completion handler with a result map that includes the public
 * URL. `cancel` and the upload share `cancelledTaskIds`: `cancel` sets a flag that the
 * cancellation signal polls, and the completion handler clears it. Because `upload` clears any
 * flag when it starts, a cancel only takes effect if it arrives after `upload` has been called for
 * that id.
 */
package com.garvilor;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuSdkReactNativeModule extends ReactContextBaseJavaModule {
  public static final String NAME = "QiniuSdkReactNative";

  private static final String PROGRESS_EVENT_NAME = "QiniuUploadProgress";
  private static final String ERR_CANCELLED = "QINIU_UPLOAD_CANCELLED";
  private static final String ERR_UPLOAD_FAILED = "QINIU_UPLOAD_FAILED";
  private static final String ERR_INVALID_PARAMS = "QINIU_UPLOAD_INVALID_PARAMS";

  private final ReactApplicationContext reactContext;
  /**
   * Written by `cancel` and the completion handler, and read by the cancellation signal, which may
   * run on different threads, hence the concurrent map. An absent entry means not cancelled.
   */
  private final Map<String, Boolean> cancelledTaskIds = new ConcurrentHashMap<>();

  QiniuSdkReactNativeModule(ReactApplicationContext context) {
    super(context);
    this.reactContext = context;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void upload(ReadableMap options, Promise promise) {
    // Missing or null keys come back as "" rather than null, so they fail the blank check below
    // instead of throwing.
    final String filePath = getRequiredString(options, "filePath");
    final String upToken = getRequiredString(options, "upToken");
    final String key = getRequiredString(options, "key");
    final String domain = getRequiredString(options, "domain");
    final String taskId = getRequiredString(options, "taskId");

    if (isBlank(filePath) || isBlank(upToken) || isBlank(key) || isBlank(domain) || isBlank(taskId)) {
      promise.reject(ERR_INVALID_PARAMS, "filePath, upToken, key, domain and taskId are required.");
      return;
    }

    final String mimeType = getOptionalString(options, "mimeType");
    final String normalizedFilePath = normalizeFilePath(filePath);
    // Drops a flag left over from an earlier task with the same id, so a reused id does not start
    // out cancelled.
    cancelledTaskIds.remove(taskId);

    Configuration configuration = new Configuration.Builder()
      .zone(resolveZone(options))
      .useHttps(true)
      .buildV2();

    UploadManager uploadManager = new UploadManager(configuration);

    UpProgressHandler progressHandler = new UpProgressHandler() {
      @Override
      public void progress(String uploadKey, double percent) {
        // The SDK's own key argument is ignored, and the caller's key is reported instead;
        // `sendProgress` clamps the percent.
        sendProgress(taskId, key, percent);
      }
    };

    UpCancellationSignal cancellationSignal = new UpCancellationSignal() {
      @Override
      public boolean isCancelled() {
        // Comparing with `Boolean.TRUE` treats a missing entry (null) as false without unboxing.
        return Boolean.TRUE.equals(cancelledTaskIds.get(taskId));
      }
    };

    // A blank mimeType is passed as null rather than as an empty string.
    UploadOptions uploadOptions = new UploadOptions(null, blankToNull(mimeType), true, progressHandler, cancellationSignal);

    uploadManager.put(normalizedFilePath, key, upToken, new UpCompletionHandler() {
      @Override
      public void complete(String uploadKey, ResponseInfo info, JSONObject response) {
        // Cleared before settling, so finished tasks never stay in the map whatever the outcome.
        cancelledTaskIds.remove(taskId);

        // Success is checked before cancellation, and a null info falls through to the generic
        // failure.
        if (info != null && info.isOK()) {
          promise.resolve(buildSuccessResult(taskId, key, domain, response));
          return;
        }

        if (info != null && info.isCancelled()) {
          promise.reject(ERR_CANCELLED, "Qiniu upload cancelled.");
          return;
        }

        // For example, a failed response whose error is "" or whitespace is still rejected with
        // "Qiniu upload failed.".
        String errorMessage = info == null ? "Qiniu upload failed." : info.error;
        if (isBlank(errorMessage)) {
          errorMessage = "Qiniu upload failed.";
        }

        promise.reject(ERR_UPLOAD_FAILED, errorMessage);
      }
    }, uploadOptions);
  }

  @ReactMethod
  public void cancel(String taskId, Promise promise) {
    // Blank ids are ignored, yet the promise still resolves true, so the caller cannot tell
    // whether any task was flagged.
    if (!isBlank(taskId)) {
      cancelledTaskIds.put(taskId, true);
    }

    promise.resolve(true);
  }

  /**
   * The bodies are empty: JavaScript's event emitter calls these methods, and events are emitted
   * whether or not anyone is listening.
   */
  @SuppressWarnings("unused")
  @ReactMethod
  public void addListener(String eventName) {
  }

  @SuppressWarnings("unused")
  @ReactMethod
  public void removeListeners(double count) {
  }

  /**
   * An absent, null or empty `uploadHosts` gives `AutoZone`. For example, ["up-a", "up-b"] gives a
   * `FixedZone` over those two hosts in that order.
   */
  private Zone resolveZone(ReadableMap options) {
    if (!options.hasKey("uploadHosts") || options.isNull("uploadHosts")) {
      return new AutoZone();
    }

    ReadableArray hosts = options.getArray("uploadHosts");
    if (hosts == null || hosts.size() == 0) {
      return new AutoZone();
    }

    String[] upHosts = new String[hosts.size()];
    for (int i = 0; i < hosts.size(); i++) {
      upHosts[i] = hosts.getString(i);
    }

    return new FixedZone(upHosts);
  }

  private void sendProgress(String taskId, String key, double percent) {
    WritableMap event = Arguments.createMap();
    event.putString("taskId", taskId);
    event.putString("key", key);
    // Keeps the value within 0..1, so 1.02 is sent as 1.0 and -0.1 as 0.0.
    event.putDouble("percent", Math.max(0D, Math.min(1D, percent)));

    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(PROGRESS_EVENT_NAME, event);
  }

  private WritableMap buildSuccessResult(String taskId, String key, String domain, JSONObject response) {
    WritableMap result = Arguments.createMap();
    result.putString("status", "success");
    result.putString("taskId", taskId);
    result.putString("key", key);
    // `aid` is the same value as `key`.
    result.putString("aid", key);
    result.putString("url", buildFileUrl(domain, key));

    if (response != null) {
      result.putMap("response", jsonToWritableMap(response));
      if (response.has("hash")) {
        result.putString("hash", response.optString("hash"));
      }
    }

    return result;
  }

  /**
   * Flattens only the top level. Numbers become doubles and booleans stay booleans. Nested objects
   * and arrays become their JSON text, and JSON null becomes the string "null", because
   * `String.valueOf` is used.
   */
  private WritableMap jsonToWritableMap(JSONObject jsonObject) {
    WritableMap map = Arguments.createMap();
    Iterator<String> keys = jsonObject.keys();
    while (keys.hasNext()) {
      String name = keys.next();
      try {
        Object value = jsonObject.get(name);
        if (value instanceof Number) {
          map.putDouble(name, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
          map.putBoolean(name, (Boolean) value);
        } else if (value != null) {
          map.putString(name, String.valueOf(value));
        }
      } catch (JSONException ignore) {
        // skip values that cannot be read and continue with the others
      }
    }
    return map;
  }

  /**
   * Only the domain is trimmed. For example, "cdn/" with "img.png" gives "cdn/img.png", and "cdn"
   * also gives "cdn/img.png".
   */
  private String buildFileUrl(String domain, String key) {
    String trimmed = domain.trim();
    if (trimmed.endsWith("/")) {
      return trimmed + key;
    }
    return trimmed + "/" + key;
  }

  private String normalizeFilePath(String filePath) {
    if (filePath.startsWith("file://")) {
      return filePath.substring("file://".length());
    }
    return filePath;
  }

  private String getRequiredString(ReadableMap options, String key) {
    // Behaves exactly like the optional variant; requiredness is enforced only by the caller's
    // blank check.
    return getOptionalString(options, key);
  }

  private String getOptionalString(ReadableMap options, String key) {
    if (options.hasKey(key) && !options.isNull(key)) {
      return options.getString(key);
    }
    return "";
  }

  private boolean isBlank(String value) {
    // Whitespace-only strings count as blank, as well as null and "".
    return value == null || value.trim().isEmpty();
  }

  private String blankToNull(String value) {
    return isBlank(value) ? null : value;
  }
}
