// Stand-in for Tencent ASR's LocalCredentialProvider: signs with a secret key held on the device.
package com.tencent.aai.auth;

public class LocalCredentialProvider extends AbsCredentialProvider {
    private final String secretKey;

    public LocalCredentialProvider(String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public String getSecretKey() {
        return secretKey;
    }
}
