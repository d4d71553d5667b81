// Stand-in for React Native's ReactShadowNode (no layout runs here).
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode> {
}
