// Stand-in for the Tencent common AI component's request description (the real library isn't served).
package com.tencent.could.component.common.ai.eventreport.entry;

import com.tencent.could.component.common.ai.net.HttpMethod;

import java.util.HashMap;

/**
 * One HTTP request for {@link com.tencent.could.component.common.ai.net.TXCHttp}, made through its builder.
 */
public class NetWorkParam {
    private String requestData = "";
    private String url;
    private HttpMethod httpMethod = HttpMethod.POST;
    private boolean gzip;
    private HashMap<String, String> requestHeaders = new HashMap<>();
    private int retryTimes;
    private String httpsVerifyHost;

    public String getRequestData() {
        return requestData;
    }

    public String getUrl() {
        return url;
    }

    public boolean isGzip() {
        return gzip;
    }

    public HashMap<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public String getHttpsVerifyHost() {
        return httpsVerifyHost;
    }

    public static class NetWorkParamBuilder {
        private final NetWorkParam param = new NetWorkParam();

        public static NetWorkParamBuilder newBuilder() {
            return new NetWorkParamBuilder();
        }

        public NetWorkParamBuilder setRequestData(String requestData) {
            param.requestData = requestData == null ? "" : requestData;
            return this;
        }

        public NetWorkParamBuilder setUrl(String url) {
            param.url = url;
            return this;
        }

        public NetWorkParamBuilder setHttpMethod(HttpMethod httpMethod) {
            param.httpMethod = httpMethod;
            return this;
        }

        public NetWorkParamBuilder setGzip(boolean gzip) {
            param.gzip = gzip;
            return this;
        }

        public NetWorkParamBuilder setRequestHeaders(HashMap<String, String> headers) {
            param.requestHeaders = headers == null ? new HashMap<>() : headers;
            return this;
        }

        public NetWorkParamBuilder setRetryTimes(int retryTimes) {
            param.retryTimes = retryTimes;
            return this;
        }

        public NetWorkParamBuilder setHttpsVerifyHost(String host) {
            param.httpsVerifyHost = host;
            return this;
        }

        public NetWorkParam createNetWorkParam() {
            return param;
        }
    }
}
