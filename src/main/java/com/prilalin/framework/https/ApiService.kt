/*
 * Declares the Retrofit suspend calls that fetch the latest app version config and offline package
 * versions for each app label. Paths come from ApiConstant; the interface holds no host, so the
 * base URL is whatever the Retrofit instance building it was given. AddTimestamp and
 * NoBusinessHeaders are runtime markers left for interceptors that read the invoked method. The
 * two geek calls decode into GeekApiResponse, with an int code and a boolean success, instead of
 * ApiResponse.
 */
package com.prilalin.framework.https

import com.prilalin.framework.bean.LatestAppVersionRequest
import com.prilalin.framework.bean.OfflinePackageVersionRequest
import com.prilalin.framework.bean.OfflinePackageVersionResponse
import com.prilalin.framework.bean.UpgradeBean
import com.prilalin.framework.constant.ApiConstant

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @GET(ApiConstant.GetAppBestNewVersionConfigByFamily)
    suspend fun getAppBestNewVersionConfigByFamily(): ApiResponse<UpgradeBean>
    @AddTimestamp
    @POST(ApiConstant.GetAppOfflinePackageVersionByEnterprise)
    suspend fun GetAppOfflinePackageVersionByEnterprise(@Body request: OfflinePackageVersionRequest): ApiResponse<List<OfflinePackageVersionResponse>>

    /**
     * Master and toc-master use the same path string, so which backend answers depends only on the
     * base URL of the Retrofit instance.
     */
    @POST(ApiConstant.GetAppBestNewVersionConfigByMaster)
    suspend fun GetAppBestNewVersionConfigByMaster(@Body request: LatestAppVersionRequest): ApiResponse<UpgradeBean>

    @AddTimestamp
    @POST(ApiConstant.GetAppOfflinePackageVersionByMaster)
    suspend fun GetAppOfflinePackageVersionByMaster(@Body request: OfflinePackageVersionRequest): ApiResponse<List<OfflinePackageVersionResponse>>

    @POST(ApiConstant.GetAppBestNewVersionConfigByTocMaster)
    suspend fun GetAppBestNewVersionConfigByTocMaster(@Body request: LatestAppVersionRequest): ApiResponse<UpgradeBean>

    @AddTimestamp
    @POST(ApiConstant.GetAppOfflinePackageVersionByTocMaster)
    suspend fun GetAppOfflinePackageVersionByTocMaster(@Body request: OfflinePackageVersionRequest): ApiResponse<List<OfflinePackageVersionResponse>>

    @AddTimestamp
    @POST(ApiConstant.GetAppOfflinePackageVersionByGeek)
    @NoBusinessHeaders
    suspend fun GetAppOfflinePackageVersionByGeek(@Body request: OfflinePackageVersionRequest): GeekApiResponse<List<OfflinePackageVersionResponse>>

    @AddTimestamp
    @POST(ApiConstant.GetAppOfflinePackageVersionByWanhelpGeek)
    @NoBusinessHeaders
    suspend fun GetAppOfflinePackageVersionByWanhelpGeek(@Body request: OfflinePackageVersionRequest): GeekApiResponse<List<OfflinePackageVersionResponse>>

    /**
     * All three parameters are non-null strings, so each is always sent, e.g.
     * ?appProjectName=a&h5ProjectNames=b&gitBranchName=c, with values URL-encoded by Retrofit.
     */
    @AddTimestamp
    @GET(ApiConstant.GetAppOfflinePackageVersionByFamily)
    suspend fun GetAppOfflinePackageVersionByFamily(@Query("appProjectName") appProjectName: String,
                                                @Query("h5ProjectNames") h5ProjectNames: String,@Query("gitBranchName") gitBranchName: String): ApiResponse<List<OfflinePackageVersionResponse>>


    @GET(ApiConstant.GetAppBestNewVersionConfigByEnterprise)
    suspend fun getAppBestNewVersionConfigByEnterprise(@Query("client") client: String,
                                        @Query("type") type: String,@Query("version") version: String): ApiResponse<UpgradeBean>
}
