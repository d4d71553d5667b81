package com.prilalin.wanhelp.util

/**
 * EventBus 消息：MainActivity 把 [message] 作为事件名、[data] 作为内容发给 RN 层。
 */
data class MessageEvent(val message: String, val data: Any? = null)
