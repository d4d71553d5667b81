// Stand-in for Tencent TUICore's constants (not served here): the event keys of the push service.
package com.tencent.qcloud.tuicore;

public final class TUIConstants {
    public static final class TIMPush {
        public static final String EVENT_NOTIFY = "TIMPushNotifyEvent";
        public static final String EVENT_NOTIFY_NOTIFICATION = "TIMPushNotifyEvent_Notification";
    }

    public static final class TUIOfflinePush {
        public static final String NOTIFICATION_EXT_KEY = "ext";
    }
}
