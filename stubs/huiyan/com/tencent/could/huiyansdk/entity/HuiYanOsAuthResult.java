// Stand-in for the HuiYan liveness SDK's success result (the SDK isn't served).
package com.tencent.could.huiyansdk.entity;

public class HuiYanOsAuthResult {
}
