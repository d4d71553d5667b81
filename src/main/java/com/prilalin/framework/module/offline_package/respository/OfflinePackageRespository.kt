/*
 * Fetches the offline package versions for an app project, H5 project names and git branch from
 * several backends, with one suspend method per backend. Each method wraps its service call in
 * apiCall and returns ApiResponse<List<OfflinePackageVersionResponse>>. Most methods bundle the
 * three strings into an OfflinePackageVersionRequest. The Family method passes them as separate
 * arguments. The two Geek methods get a differently shaped result and rebuild an ApiResponse from
 * it.
 */
package com.prilalin.framework.module.offline_package.respository

import com.prilalin.framework.base.BaseRepository
import com.prilalin.framework.bean.OfflinePackageVersionRequest
import com.prilalin.framework.bean.OfflinePackageVersionResponse
import com.prilalin.framework.https.ApiResponse

class OfflinePackageRespository : BaseRepository() {


    /**
     * 获取文件版本信息
     * @param appProjectName 应用项目名
     * @param h5ProjectNames H5 项目名
     * @param gitBranchName 分支
     */
    suspend fun GetAppOfflinePackageVersionByTocMaster(
        appProjectName: String,
        h5ProjectNames: String,
        gitBranchName: String,
    ): ApiResponse<List<OfflinePackageVersionResponse>> {

        // The lambda's last expression is the service call, so its result goes to apiCall as is,
        // with no conversion.
        return apiCall {
            apiServiceByTocMaster.GetAppOfflinePackageVersionByTocMaster(
                OfflinePackageVersionRequest(
                    appProjectName,
                    h5ProjectNames,
                    gitBranchName
                )
            )
        }
    }

    /**
     * 获取文件版本信息
     * @param appProjectName 应用项目名
     * @param h5ProjectNames H5 项目名
     * @param gitBranchName 分支
     */
    suspend fun GetAppOfflinePackageVersionByMaster(
        appProjectName: String,
        h5ProjectNames: String,
        gitBranchName: String,
    ): ApiResponse<List<OfflinePackageVersionResponse>> {

        return apiCall {
            apiServiceByMaster.GetAppOfflinePackageVersionByMaster(
                OfflinePackageVersionRequest(
                    appProjectName,
                    h5ProjectNames,
                    gitBranchName
                )
            )
        }
    }


    /**
     * 获取文件版本信息
     * @param appProjectName 应用项目名
     * @param h5ProjectNames H5 项目名
     * @param gitBranchName 分支
     */
    suspend fun GetAppOfflinePackageVersionByFamily(
        appProjectName: String,
        h5ProjectNames: String,
        gitBranchName: String,
    ): ApiResponse<List<OfflinePackageVersionResponse>> {

        return apiCall {
            // The three strings go to this service as separate arguments, not as an
            // OfflinePackageVersionRequest like the other methods.
            apiService.GetAppOfflinePackageVersionByFamily(
                appProjectName,
                h5ProjectNames,
                gitBranchName
            )
        }
    }

    suspend fun GetAppOfflinePackageVersionByEnterprise(
        appProjectName: String,
        h5ProjectNames: String,
        gitBranchName: String,
    ): ApiResponse<List<OfflinePackageVersionResponse>> {

        return apiCall {
            apiServiceByEnterprise.GetAppOfflinePackageVersionByEnterprise(
                OfflinePackageVersionRequest(
                    appProjectName,
                    h5ProjectNames,
                    gitBranchName
                )
            )
        }
    }

    suspend fun GetAppOfflinePackageVersionByGeek(
        appProjectName: String,
        h5ProjectNames: String,
        gitBranchName: String,
    ): ApiResponse<List<OfflinePackageVersionResponse>> {

        return apiCall {
            // Unlike the others, this result is not returned directly, because its code and
            // success fields must first be converted to the form ApiResponse takes.
            val resultData = apiServiceByGeek.GetAppOfflinePackageVersionByGeek(
                OfflinePackageVersionRequest(
                    appProjectName,
                    h5ProjectNames,
                    gitBranchName
                )
            )

            // The arguments are positional, so their order must match the ApiResponse constructor:
            // code as a string, data, message, then a status string. For example, code 200 with
            // success true becomes ApiResponse("200", data, message, "1"); success false gives
            // "0".
            ApiResponse(
                resultData.code.toString(),
                resultData.data,
                resultData.message,
                if (resultData.success) "1" else "0"
            )

        }
    }

    suspend fun GetAppOfflinePackageVersionByWanhelpGeek(
        appProjectName: String,
        h5ProjectNames: String,
        gitBranchName: String,
    ): ApiResponse<List<OfflinePackageVersionResponse>> {

        return apiCall {
            val resultData = apiServiceByWanhelpGeek.GetAppOfflinePackageVersionByWanhelpGeek(
                OfflinePackageVersionRequest(
                    appProjectName,
                    h5ProjectNames,
                    gitBranchName
                )
            )

            // This uses the same mapping as the Geek method, so a change to the ApiResponse
            // constructor must be made in both places.
            ApiResponse(
                resultData.code.toString(),
                resultData.data,
                resultData.message,
                if (resultData.success) "1" else "0"
            )
        }
    }
}
