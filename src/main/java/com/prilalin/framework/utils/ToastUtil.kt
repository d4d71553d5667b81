/*
 * Shows short toasts through the context from BaseLibSDK and keeps only the latest one, because
 * each show cancels the previous toast first.
 */
package com.prilalin.framework.utils

import android.widget.Toast
import com.prilalin.framework.base.BaseLibSDK

object ToastUtil {
    private var toast: Toast? = null

    fun cancel() {
        if (toast != null) {
            toast?.cancel()
            toast = null
        }
    }

    @JvmStatic
    fun show(resId: Int) {
        show(BaseLibSDK.context.getString(resId))
    }

    @JvmStatic
    fun show(text: String?) {
        // Null, empty or whitespace-only text shows nothing and leaves the current toast as it is.
        if (text == null || text.isEmpty() || text.isBlank()) return
        cancel()
        toast = Toast.makeText(BaseLibSDK.context, text, Toast.LENGTH_SHORT)
        toast?.show()
    }


}
