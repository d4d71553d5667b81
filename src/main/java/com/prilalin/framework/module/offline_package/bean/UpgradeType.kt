/*
 * Maps string upgrade codes to enum constants, falling back to NEXT_EFFECTIVE for unknown codes.
 */
package com.prilalin.framework.module.offline_package.bean

enum class UpgradeType(val code: String) {
    NEXT_EFFECTIVE("next_effective"),
    FORCE_UPGRADE("force_upgrade");

    companion object {
        fun fromCode(code: String): UpgradeType {
            // The match is exact and case-sensitive, so "Force_Upgrade" resolves to
            // NEXT_EFFECTIVE.
            return entries.find { it.code == code } ?: NEXT_EFFECTIVE
        }
    }
}
