package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * 本地SP：按文件名读写 SharedPreferences。
 */
class SPUtil(context: Context, name: String) {

    private val sp: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** 没有保存过时返回 null */
    fun getString(key: String): String? = sp.getString(key, null)

    fun putString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun getInt(key: String, default: Int): Int = sp.getInt(key, default)

    fun putInt(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }
}
