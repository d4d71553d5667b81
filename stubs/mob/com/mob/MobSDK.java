// Stand-in for Mob's MobSDK (not served here): the members this project calls. It keeps the user's answer to the
// privacy policy, which the real SDK sends to its server.
package com.mob;

public class MobSDK {
    private static Boolean policyGrantResult;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGrantResult = granted;
    }
}
