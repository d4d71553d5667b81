/*
 * Base view model that gives subclasses a lazily created repository, resource lookups through the
 * Application, and a helper that runs an API call on the IO dispatcher. The helper then switches
 * to the main thread and routes the response to a success or error callback, or to an exception
 * callback if something throws. Jobs still active right after launch are kept in jobList.
 */
package com.prilalin.framework.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.prilalin.framework.https.ApiResponse
import com.prilalin.framework.utils.FrameworkLog
import com.prilalin.framework.utils.GenericsUtil
import com.prilalin.framework.utils.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseAndroidViewModel<Repository : BaseRepository>(application: Application) :
    AndroidViewModel(application) {

    /**
     * Filled only by launchApiCall, and nothing in this class removes entries.
     */
    protected val jobList: MutableList<Job> = mutableListOf()

    /**
     * Created on first access, not at construction, by passing this view model to
     * GenericsUtil.getInstant.
     */
    val repository: Repository by lazy { GenericsUtil.getInstant(this) }

    open fun getColor(resId: Int) = getApplication<Application>().getColor(resId)
    open fun getString(resId: Int) = getApplication<Application>().getString(resId)

    /**
     * 协程io请求，并且封装返回值
     * @param apiCall 日常请求的方法
     * @param successCallBack 接口成功回调，需要时实现
     * @param errorCallBack 接口失败回调，需要时实现
     * @param exceptionCallBack 网络异常回调，需要时实现
     * @param showToast 接口失败时是否显示接口返回的msg，默认为显示
     * */
    fun <T> launchApiCall(
        apiCall: suspend CoroutineScope.() -> (ApiResponse<T>),
        successCallBack: suspend CoroutineScope.(data: ApiResponse<T>) -> Unit = {},
        errorCallBack: suspend CoroutineScope.(ApiResponse<T>) -> Unit = {},
        exceptionCallBack: suspend CoroutineScope.() -> Unit = {},
        showToast: Boolean = true
    ) {
        // apiCall runs off the main thread, and the withContext block below moves the callbacks
        // and toast onto the main thread.
        val job = viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = apiCall()
                withContext(Dispatchers.Main) {
                    // Success is an exact string match on "200": a code such as "500" goes to
                    // errorCallBack, and then to a toast of msg unless showToast is false.
                    if (response.code == "200") {
                        successCallBack(response)
                    } else {
                        errorCallBack(response)
                        if (showToast) ToastUtil.show(response.msg)
                    }
                }
            } catch (e: Exception) {
                // Any Exception from apiCall or from the callbacks lands here, so errorCallBack is
                // not called for it; it is logged, as the default exceptionCallBack does nothing.
                FrameworkLog.e("Api") { "接口请求异常: $e" }
                withContext(Dispatchers.Main) { exceptionCallBack() }
            }
        }
        // Checked right after launch, so a job that has already completed or been cancelled by
        // then is not added.
        if (job.isActive) jobList.add(job)
    }

    override fun onCleared() {
        super.onCleared()
    }
}
