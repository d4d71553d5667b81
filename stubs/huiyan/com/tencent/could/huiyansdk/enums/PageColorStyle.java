// Stand-in for the HuiYan liveness SDK's page colour enum (the SDK isn't served).
package com.tencent.could.huiyansdk.enums;

public enum PageColorStyle {
    Light
}
