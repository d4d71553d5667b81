// Stand-in for React Native's JavaScriptModule: an interface whose calls go to JS (recorded here, see ReactContext).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
