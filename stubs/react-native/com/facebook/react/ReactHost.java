// Stand-in for React Native's ReactHost (the host program is not rebuilt here).
package com.facebook.react;

/**
 * Has no members, unlike React Native's ReactHost.
 */
public interface ReactHost {
}
