/*
 * Supplies the update capability; create returns a new DisabledAppUpdateCapability on each call.
 */
package com.prilalin.framework.bridge.app_update

object AppUpdateCapabilityProvider {
    fun create(): AppUpdateCapability {
        return DisabledAppUpdateCapability()
    }
}
