// Stand-in for the HuiYan liveness SDK's configuration (the SDK isn't served).
package com.tencent.could.huiyansdk.overseas;

import com.tencent.could.huiyansdk.entity.LanguageStyle;
import com.tencent.could.huiyansdk.enums.PageColorStyle;

public class HuiYanOsConfig {
    public boolean isShowGuidePage = true;
    private PageColorStyle pageColorStyle = PageColorStyle.Light;
    private String authLicense = "";
    private LanguageStyle languageStyle = LanguageStyle.AUTO;
    private String languageCode = "";
    private boolean deleteVideoCache;
    private boolean allowCancelWaiting;
    private long authTimeOutMs = 30000;
    private boolean useBackCamera;

    public void setPageColorStyle(PageColorStyle pageColorStyle) {
        this.pageColorStyle = pageColorStyle;
    }

    public void setAuthLicense(String authLicense) {
        this.authLicense = authLicense;
    }

    public String getAuthLicense() {
        return authLicense;
    }

    public void setLanguageStyle(LanguageStyle languageStyle) {
        this.languageStyle = languageStyle;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setDeleteVideoCache(boolean deleteVideoCache) {
        this.deleteVideoCache = deleteVideoCache;
    }

    public void setAllowCancelWaiting(boolean allowCancelWaiting) {
        this.allowCancelWaiting = allowCancelWaiting;
    }

    public void setAuthTimeOutMs(long authTimeOutMs) {
        this.authTimeOutMs = authTimeOutMs;
    }

    public void setUseBackCamera(boolean useBackCamera) {
        this.useBackCamera = useBackCamera;
    }
}
