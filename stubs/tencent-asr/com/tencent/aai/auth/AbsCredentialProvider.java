// Stand-in for Tencent ASR's AbsCredentialProvider: what signs the requests to the speech server.
package com.tencent.aai.auth;

public abstract class AbsCredentialProvider {
    public abstract String getSecretKey();
}
