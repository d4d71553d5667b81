/*
 * Builds, signs and sends card OCR and card-verification requests, each on a pool worker thread,
 * and reports back through an IJsonDataListener. requestOcr picks a base URL from the system
 * property, a cached or DNS-probed OCR host, or a fixed fallback address, then hands it to
 * sendOcrRequest. sendOcrRequest joins a JSON body from buildRequestData with TC3-HMAC-SHA256
 * headers from buildOcrHeaders and buildTc3Headers. The two verification calls go through
 * sendSignedRequest and buildSignedHeaders, which derive the service and URL from the host they
 * are given. Credentials, token, action and OCR type are read from the OcrSettings singleton when
 * the request runs, so they must be set before then.
 */
package com.tencent.cloud.ekyc.ekycsdk.ocr.net;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.ocr.OcrSettings;
import com.tencent.cloud.ekyc.ekycsdk.ocr.entity.ApplyCardVerificationRequest;
import com.tencent.cloud.ekyc.ekycsdk.ocr.utils.OcrCryptoUtils;
import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.net.DnsResolver;
import com.tencent.could.component.common.ai.net.HttpMethod;
import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.could.component.common.ai.net.TXCHttp;
import com.tencent.could.component.common.ai.utils.ThreadPoolUtil;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class OcrNetRequest {

  /**
   * System property with a Tencent Cloud API base URL (scheme://host[:port]) used instead of https://&lt;host&gt;
   * for both services; when set, the DNS probe and its fallback are skipped.
   */
  public static final String API_URL_PROPERTY = "ekyc.cloudapi.url";

  /**
   * Returns at once; the worker thread picks the URL and sends. Resolution order: a non-empty
   * API_URL_PROPERTY wins outright; otherwise a host already recorded with addSeenKey is used
   * without a lookup; otherwise a DNS probe runs. Only when the probe yields nothing is the fixed
   * fallback address used.
   */
  public static void requestOcr(final String base64Image,
      final IJsonDataListener listener) {
    ThreadPoolUtil.getInstance().addWork(new Runnable() {
      @Override
      public void run() {
        String OCR_HOST = "ocr.tencentcloudapi.com";
        // The host counts as cached only after an earlier successful probe has recorded it through
        // addSeenKey below.
        boolean hasCache = false;
        if (OcrSettings.getInstance().containsSeenKey(OCR_HOST)) {
          hasCache = true;
          Log.e("NetWorkManager", "get host in cache ! " + OCR_HOST);
        }

        String tempUrl = "";
        String apiUrl = System.getProperty(API_URL_PROPERTY, "");
        if (!TextUtils.isEmpty(apiUrl)) {
          sendOcrRequest(base64Image, listener, apiUrl);
          return;
        }

        if (!hasCache) {
          try {
            // The lookup runs on its own thread, and join waits at most 5000 ms. Whatever
            // getHasAddress returns at that point decides the outcome, and a null leaves tempUrl
            // empty.
            DnsResolver dnsResolver = new DnsResolver(OCR_HOST);
            Thread thread = new Thread(dnsResolver);
            thread.start();
            thread.join(5000);
            if (dnsResolver.getHasAddress() != null) {
              OcrSettings.getInstance().addSeenKey(OCR_HOST);
              tempUrl = OCR_HOST;
            }
          } catch (Exception e) {
            tempUrl = "";
          }
        } else {
          tempUrl = OCR_HOST;
        }

        // 基础功能兜底
        if (TextUtils.isEmpty(tempUrl)) {
          // Reached when the probe timed out, returned null or threw. The fixed address is then
          // used over https, and sendOcrRequest still names the OCR host for HTTPS host
          // verification.
          LogUtil.getInstance()
              .error("NetWorkManager", "all host get error!");
          tempUrl = "203.195.142.28";
        }
        // Only the cached and probed paths get the scheme added here; the override path has
        // already returned.
        tempUrl = "https://" + tempUrl;
        LogUtil.getInstance()
            .error("NetWorkManager", "use current url: " + tempUrl);
        sendOcrRequest(base64Image, listener, tempUrl);
      }
    });
  }

  /**
   * Gson serializes the request object to JSON on the worker thread, and the result is posted as
   * the ApplyCardVerification action to the faceid host.
   */
  public static void applyCardVerification(final ApplyCardVerificationRequest request,
      final IJsonDataListener listener) {
    ThreadPoolUtil.getInstance().addWork(new Runnable() {
      @Override
      public void run() {
        String requestJson = new Gson().toJson(request);
        sendSignedRequest(requestJson, "ApplyCardVerification",
            "faceid.tencentcloudapi.com", listener);
      }
    });
  }

  /**
   * Builds a one-field JSON body around the token and posts it as GetCardVerificationResult; for
   * example, token abc gives {"CardVerificationToken":"abc"}.
   */
  public static void getCardVerificationResult(final String cardVerificationToken,
      final IJsonDataListener listener) {
    ThreadPoolUtil.getInstance().addWork(new Runnable() {
      @Override
      public void run() {
        String params = String.format("{\"CardVerificationToken\":\"%s\"}", cardVerificationToken);
        sendSignedRequest(params, "GetCardVerificationResult", "faceid.tencentcloudapi.com",
            listener);
      }
    });
  }


  /**
   * Shared by both URL paths of requestOcr. The signature covers the exact body string, so
   * initData must be sent unchanged after buildOcrHeaders hashes it. Two retries are allowed, and
   * the OCR host name is passed as the HTTPS verify host whatever url is.
   */
  static void sendOcrRequest(final String base64Image,
      final IJsonDataListener listener, String url) {
    try {
      String initData = buildRequestData(base64Image);
      HashMap<String, String> headers = buildOcrHeaders(initData);
      NetWorkParam netWorkParam = NetWorkParam.NetWorkParamBuilder.newBuilder()
          .setUrl(url)
          .setHttpMethod(HttpMethod.POST)
          .setRequestData(initData)
          .setGzip(false)
          .setRequestHeaders(headers)
          .setRetryTimes(2)
          .setHttpsVerifyHost("ocr.tencentcloudapi.com")
          .createNetWorkParam();
      // Transport failures reach the caller's listener through ListenerWrapper, which logs them
      // first.
      TXCHttp.sendRequest(netWorkParam, new ListenerWrapper(listener));
    } catch (RequestBuildException e) {
      // When the body or headers cannot be built, the listener is told through onFailed.
      Log.e("NetWorkManager", "netWork error:" + e.getLocalizedMessage());
      listener.onFailed(e.getLocalizedMessage());
    }
  }

  /**
   * Produces the JSON body for the OCR type currently set in OcrSettings. Each branch starts from
   * ImageBase64 and may add type-specific flags: head image return, fake detection, scene V1 or
   * CardSide. Types without a case log an error and return an empty string, which is still signed
   * and sent. Any exception becomes RequestBuildException so that sendOcrRequest can report it.
   */
  private static String buildRequestData(String base64Image) throws RequestBuildException {
    try {
      String initData = "";
      String splitStr = ",";
      HashMap<String, String> requestData = new HashMap<>();
      OcrType ocrType = OcrSettings.getInstance().getCurrentOcrType();

      // A null OCR type makes this switch throw, and the catch below turns that into
      // RequestBuildException.
      switch (ocrType) {
        case IDCardOCR_MACAU: {
          initData = String.format("{\"ImageBase64\":\"%s\"}", base64Image);
        }
        break;
        case UMID_PHI:
        case SSSID_PHI:
        case VoteID_PHI:
        case TinID_PHI:
        case DriverLicenseOCR_PHI:
        case IDCardOCR_KOREA:
        case DriverLicenseOCR_KOREA: {
          // For example, image abc gives {"ImageBase64":"abc","ReturnHeadImage":true}.
          initData = String.format("{\"ImageBase64\":\"%s\",\"ReturnHeadImage\":true}", base64Image);
        }
        break;

        case IDCardOCR_INDONESIA: {
          initData = String.format("{\"ImageBase64\":\"%s\",\"ReturnHeadImage\":true, \"Scene\":\"V1\"}", base64Image);
        }
        break;

        case IDCardOCR_HK03:
        case IDCardOCR_HK18:
          // The two HK card types also ask for fake detection alongside the head image.
          initData = String.format("{\"ImageBase64\":\"%s\",\"DetectFake\":true, \"ReturnHeadImage\":true}", base64Image);
          break;

        case IDCardOCR_TH:
        case IDCardOCR_SINGAPORE:
          initData = String.format("{\"ImageBase64\":\"%s\"}", base64Image);
          break;

        case BankCardOCR:
          for (Map.Entry<String, String> o : requestData.entrySet()) {
            initData = String.format("%s,\"%s\":%s", initData, o.getKey(), o.getValue());
          }
          if (requestData.size() > 0) {
            initData = String.format("{\"ImageBase64\":\"%s\"%s}", base64Image, initData);
          } else {
            initData = String.format("{\"ImageBase64\":\"%s\"}", base64Image);
          }
          break;
        case IDCardOCR_FRONT:
        case IDCardOCR_BACK:
          for (Map.Entry<String, String> o : requestData.entrySet()) {
            initData = String.format("%s,\\\"%s\\\":%s", initData, o.getKey(), o.getValue());
          }
          // CardSide is FRONT only for IDCardOCR_FRONT; IDCardOCR_BACK sends BACK.
          initData = String.format("{\"ImageBase64\":\"%s\",\"CardSide\":\"%s\"}", base64Image, ocrType == OcrType.IDCardOCR_FRONT? "FRONT":"BACK");
          break;

        case BusinessCardOCR:
          for (Map.Entry<String, String> o : requestData.entrySet()) {
            initData = String.format("%s,\\\"%s\\\":\\\"%s\\\"", initData, o.getKey(), o.getValue());
          }
          if (requestData.size() > 0) {
            initData = String.format("{\"ImageBase64\":\"%s\",\"Config\":\"{%s}\"}", base64Image,
                    initData.substring(splitStr.length()));
          } else {
            initData = String.format("{\"ImageBase64\":\"%s\"}", base64Image);
          }
          break;
        case VinOCR:
        case LicensePlateOCR:
        case GENERAL_VIN:
        case HMT_RESIDENT_PERMIT_OCR:
        case MLID_PASSPORT:
        case Exit_Entry_HK_Macao_Card:
          initData = String.format("{\"ImageBase64\":\"%s\"}", base64Image);
          break;
        case IDCardOCR_ML:
          if (requestData.size() > 0) {
            initData = String.format("{\"ImageBase64\":\"%s\",\"RetImage\":%s}", base64Image, requestData.get("ML_RetImage"));
          } else {
            initData = String.format("{\"ImageBase64\":\"%s\"}", base64Image);
          }
          break;

        case DriverLicenseOCR_FRONT:
        case DriverLicenseOCR_BACK:
        case VehicleLicenseOCR_FRONT:
        case VehicleLicenseOCR_BACK:
          // The two *_FRONT types send FRONT and the two *_BACK types send BACK.
          initData = String.format("{\"ImageBase64\":\"%s\",\"CardSide\":\"%s\"}", base64Image, (ocrType == OcrType.DriverLicenseOCR_FRONT || ocrType == OcrType.VehicleLicenseOCR_FRONT) ? "FRONT":"BACK");
          break;

        default: {
          LogUtil.getInstance().error("NetWorkManager", "un support ocr type");
        }
        break;

      }

      return initData;
    } catch (Exception e) {
      LogUtil.getInstance()
          .error("NetWorkManager", "initRequestData has error！ " + e.getMessage());
      throw new RequestBuildException("createRequestData Exception!");
    }
  }

  /**
   * Chooses the region header from the current OCR type and delegates signing to buildTc3Headers
   * with the fixed OCR version. Types grouped under the Singapore, Hong Kong or Bangkok cases get
   * those regions, and any other type keeps ap-guangzhou; for example, BankCardOCR gives
   * ap-hongkong. A signing exception is rethrown as RequestBuildException without its original
   * message.
   */
  private static HashMap<String, String> buildOcrHeaders(String request)
      throws RequestBuildException {

    String tempToken = OcrSettings.getInstance().getTempToken();
    String mSecretId = OcrSettings.getInstance().getSecretId();
    String mSecretKey = OcrSettings.getInstance().getSecretKey();
    String action = OcrSettings.getInstance().getAction();

    String region = "ap-guangzhou";
    String version = "2018-11-19";
    OcrType ocrType = OcrSettings.getInstance().getCurrentOcrType();
    switch (ocrType) {
      // 新加坡
      case IDCardOCR_FRONT:
      case IDCardOCR_BACK:
      case MLID_PASSPORT:
      case IDCardOCR_INDONESIA:
      case IDCardOCR_ML:
      case DriverLicenseOCR_PHI:
      case VoteID_PHI:
      case TinID_PHI:
      case SSSID_PHI:
      case UMID_PHI:
      case IDCardOCR_KOREA:
      case DriverLicenseOCR_KOREA:
      case IDCardOCR_SINGAPORE:
        region = "ap-singapore";
        break;
      // 香港
      case BankCardOCR:
      case IDCardOCR_HK03:
      case IDCardOCR_HK18:
      case Exit_Entry_HK_Macao_Card:
      case IDCardOCR_MACAU:
        region = "ap-hongkong";
        break;
      case IDCardOCR_TH:
        region = "ap-bangkok";
        break;
    }
    try {
      return buildTc3Headers(request, mSecretId, mSecretKey, tempToken, action, version, region);
    } catch (Exception e) {
      throw new RequestBuildException("getAuthorization happen Exception!");
    }
  }

  /**
   * As in sendOcrRequest, any failure while building headers is reported through onFailed, but
   * with a fixed message and only when listener is not null. Retries are 1 instead of 2.
   */
  public static void sendSignedRequest(String postData, String action, String host,
      final IJsonDataListener listener) {
    String url = System.getProperty(API_URL_PROPERTY, "https://" + host);
    try {
      HashMap<String, String> headers = buildSignedHeaders(postData, action, host);
      NetWorkParam netWorkParam = NetWorkParam.NetWorkParamBuilder.newBuilder().setUrl(url)
          .setHttpMethod(HttpMethod.POST).setRequestData(postData)
          .setGzip(false).setRequestHeaders(headers).setRetryTimes(1)
          .createNetWorkParam();
      // The listener is passed to TXCHttp unwrapped, so transport failures here are not logged by
      // ListenerWrapper.
      TXCHttp.sendRequest(netWorkParam, listener);
    } catch (Exception e) {
      LogUtil.getInstance()
          .error("NetWorkManager", "createAsynNetHeader error: " + e.getLocalizedMessage());
      if (listener != null) {
        listener.onFailed("createAsynNetHeader error!");
      }
    }
  }

  /**
   * Signs a JSON body for the given host and action with TC3-HMAC-SHA256 and returns the request
   * headers. The version is fixed, and the region comes from OcrSettings.getOcrType: ap-hongkong
   * for the HK types, ap-jakarta for the Indonesian ones and ap-singapore for all others. The body
   * must be sent byte for byte as signed, because its SHA-256 hash is part of the signature.
   */
  public static HashMap<String, String> buildSignedHeaders(String postData, String action,
      String host) throws UnsupportedEncodingException, InvalidKeyException,
      NoSuchAlgorithmException {
    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
    String tempToken = OcrSettings.getInstance().getTempToken();
    String mSecretId = OcrSettings.getInstance().getSecretId();
    String mSecretKey = OcrSettings.getInstance().getSecretKey();
    // 公共参数
    String service = host.split("\\.")[0];
    String version = "2018-03-01";
    String region = "";

    OcrType ocrType = OcrSettings.getInstance().getOcrType();
    // A null type throws here, and sendSignedRequest catches it and reports a failure to the
    // listener.
    switch (ocrType) {
      case IDCardOCR_HK03:
      case IDCardOCR_HK18:
      case Exit_Entry_HK_Macao_Card:
        region = "ap-hongkong";
        break;
      case IDCardOCR_INDONESIA:
      case DriverLicenseOCR_INDONESIA:
        region = "ap-jakarta";
        break;
      // 新加坡
      default:
        region = "ap-singapore";
        break;
    }



    String algorithm = "TC3-HMAC-SHA256";
    String terminationString = "tc3_request";
    // canonical request
    String canonicalUri = "/";
    String canonicalQueryString = "";
    // Only content-type and host are signed, so these values must match the Content-Type and Host
    // headers put below exactly.
    String canonicalHeaders = "content-type:application/json; charset=utf-8" + "\n" + "host:" + host
        + "\n";
    String signedHeaders = "content-type;host";

    String hashedRequestPayload = OcrCryptoUtils.sha256Hex(postData);
    // canonicalHeaders already ends in a newline, so the added newline leaves a blank line before
    // signedHeaders, as the canonical form needs.
    String canonicalRequest = "POST" + "\n" + canonicalUri + "\n" + canonicalQueryString + "\n"
        + canonicalHeaders + "\n" + signedHeaders + "\n" + hashedRequestPayload;
    // string to sign
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    // Be aware that the date of the user's time zone might be different from that of UTC
    String date = sdf.format(new Date(Long.valueOf(timestamp + "000")));
    String credentialScope = date + "/" + service + "/" + terminationString;
    String hashedCanonicalRequest = OcrCryptoUtils.sha256Hex(canonicalRequest);
    String stringToSign = algorithm + "\n" + timestamp + "\n" + credentialScope + "\n"
        + hashedCanonicalRequest;

    // derive the signing key and sign
    byte[] secretDate = OcrCryptoUtils.hmacSha256(
        ("TC3" + mSecretKey).getBytes(StandardCharsets.UTF_8), date);
    // Each HMAC-SHA256 result keys the next step: the TC3-prefixed secret key signs the date, that
    // result signs the service, this one signs tc3_request, and the final key signs stringToSign.
    byte[] secretService = OcrCryptoUtils.hmacSha256(secretDate, service);
    byte[] secretSigning = OcrCryptoUtils.hmacSha256(secretService, terminationString);
    // The hex signature is lower-cased before it goes into the Authorization value.
    String signature = OcrCryptoUtils.toHexString(OcrCryptoUtils.hmacSha256(secretSigning, stringToSign)).toLowerCase();

    String authorization = algorithm + " " + "Credential=" + mSecretId + "/" + credentialScope
        + ", " + "SignedHeaders=" + signedHeaders + ", " + "Signature=" + signature;

    HashMap<String, String> headers = new HashMap<>();

    // X-TC-Token is added only for a non-null, non-empty token, so signing with long-term keys
    // alone sends no token header.
    if (tempToken != null && !tempToken.isEmpty()) {
      headers.put("X-TC-Token", tempToken);
    }

    headers.put("Authorization", authorization);
    headers.put("Content-Type", "application/json; charset=utf-8");
    headers.put("Host", host);
    headers.put("X-TC-Action", action);
    headers.put("X-TC-Timestamp", timestamp);
    headers.put("X-TC-Version", version);
    headers.put("X-TC-Region", region);
    headers.put("X-TC-RequestClient", "ANDROID_SDK_" + OcrSDKKit.getInstance().getVersion());
    return headers;
  }

  /**
   * Uses the same TC3-HMAC-SHA256 steps as buildSignedHeaders, but service and host are fixed to
   * the OCR API, while version, region, action and credentials come from buildOcrHeaders. Because
   * Host is always the OCR host name, a request sent to the fallback address or an override URL is
   * still signed for that host.
   */
  private static HashMap<String, String> buildTc3Headers(String request, String secretId,
      String secretKey, String tempToken, String action, String version, String region)
      throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
    String mSecretId = secretId;
    String mSecretKey = secretKey;

    // 公共参数
    String service = "ocr";
    String host = "ocr.tencentcloudapi.com";
    String algorithm = "TC3-HMAC-SHA256";

    String terminationString = "tc3_request";
    // canonical request
    String canonicalUri = "/";
    String canonicalQueryString = "";
    String canonicalHeaders = "content-type:application/json; charset=utf-8" + "\n" + "host:" + host
        + "\n";
    String signedHeaders = "content-type;host";
    String hashedRequestPayload = OcrCryptoUtils.sha256Hex(request);
    String canonicalRequest = "POST" + "\n" + canonicalUri + "\n" + canonicalQueryString + "\n"
        + canonicalHeaders + "\n" + signedHeaders + "\n" + hashedRequestPayload;
    // string to sign
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    // Be aware that the date of the user's time zone might be different from that of UTC
    String date = sdf.format(new Date(Long.parseLong(timestamp + "000")));
    String credential = date + "/" + service + "/" + terminationString;
    String hashedCanonicalRequest = OcrCryptoUtils.sha256Hex(canonicalRequest);
    String stringToSign = algorithm + "\n" + timestamp + "\n" + credential + "\n"
        + hashedCanonicalRequest;

    // derive the signing key and sign
    byte[] secretDate = OcrCryptoUtils.hmacSha256(
        ("TC3" + mSecretKey).getBytes("UTF-8"), date);
    byte[] secretService = OcrCryptoUtils.hmacSha256(secretDate, service);
    byte[] secretSigning = OcrCryptoUtils.hmacSha256(secretService, terminationString);
    // No case change is applied here, so the signature keeps whatever case toHexString produces.
    String signature = OcrCryptoUtils.toHexString(OcrCryptoUtils.hmacSha256(secretSigning, stringToSign));

    String authorization = algorithm + " " + "Credential=" + mSecretId + "/" + credential + ", "
        + "SignedHeaders=" + signedHeaders + ", " + "Signature=" + signature;

    HashMap<String, String> headers = new HashMap<>();
    if (tempToken != null && !tempToken.isEmpty()) {
      headers.put("X-TC-Token", tempToken);
    }
    headers.put("Authorization", authorization);
    headers.put("Content-Type", "application/json; charset=utf-8");
    headers.put("Host", host);
    headers.put("X-TC-Action", action);
    headers.put("X-TC-Timestamp", timestamp);
    headers.put("X-TC-Version", version);
    headers.put("X-TC-Region", region);
    headers.put("X-TC-RequestClient", "ANDROID_SDK_" + OcrSDKKit.getInstance().getVersion());
    return headers;
  }

  /**
   * Listed ID card types give ID_CARD and listed driving licence types give DRIVING_LICENSE. Any
   * other type, IDCardOCR_FRONT for one, gives AUTO, and a null type throws from the switch.
   */
  public static String getCardCategory(OcrType ocrType) {
    switch (ocrType) {
      case IDCardOCR_TH:
      case IDCardOCR_SINGAPORE:
      case IDCardOCR_ML:
      case UMID_PHI:
      case SSSID_PHI:
      case Exit_Entry_HK_Macao_Card:
      case VoteID_PHI:
      case TinID_PHI:
      case IDCardOCR_MACAU:
      case IDCardOCR_INDONESIA:
      case IDCardOCR_HK03:
      case IDCardOCR_HK18:
      case IDCardOCR_JAPAN:
      case IDCardOCR_TAIWAN:
        return "ID_CARD";
      case DriverLicenseOCR_PHI:
      case DriverLicenseOCR_SINGAPORE:
      case DriverLicenseOCR_INDONESIA:
      case DriverLicenseOCR_JAPAN:
      case DriverLicenseOCR_ML:
      case DriverLicenseOCR_THAI:
        return "DRIVING_LICENSE";
      default:
        return "AUTO";
    }

  }

  /**
   * Returns ISO 3166 alpha-3 style codes; for example, IDCardOCR_TH and DriverLicenseOCR_THAI give
   * THA. Exit_Entry_HK_Macao_Card gives CHN while HK03 and HK18 give HKG, and unlisted types such
   * as DriverLicenseOCR_PHI or IDCardOCR_MACAU give AUTO.
   */
  public static String getCountryCode(OcrType ocrType) {
    switch (ocrType) {
      case Exit_Entry_HK_Macao_Card:
        return "CHN";
      case IDCardOCR_ML:
      case DriverLicenseOCR_ML:
        return "MYS";
      case IDCardOCR_TH:
      case DriverLicenseOCR_THAI:
        return "THA";
      case IDCardOCR_SINGAPORE:
      case DriverLicenseOCR_SINGAPORE:
        return "SGP";
      case UMID_PHI:
      case VoteID_PHI:
      case SSSID_PHI:
      case TinID_PHI:
        return "PHL";
      case IDCardOCR_INDONESIA:
      case DriverLicenseOCR_INDONESIA:
        return "IDN";
      case IDCardOCR_HK03:
      case IDCardOCR_HK18:
        return "HKG";
      case IDCardOCR_TAIWAN:
        return "TWN";
      case IDCardOCR_JAPAN:
      case DriverLicenseOCR_JAPAN:
        return "JPN";
      default:
        return "AUTO";
    }
  }

}
