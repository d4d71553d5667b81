/*
 * Bundles app project, H5 project names and git branch into one request.
 */
package com.prilalin.framework.bean

data class OfflinePackageVersionRequest(val appProjectName: String, val h5ProjectNames: String, val gitBranchName: String
)
