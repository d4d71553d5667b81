// Stand-in for the Tencent common AI component's HTTP method enum (the real library isn't served).
package com.tencent.could.component.common.ai.net;

public enum HttpMethod {
    POST
}
