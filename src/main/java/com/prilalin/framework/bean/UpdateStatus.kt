package com.prilalin.framework.bean

/**
 * code differs from ordinal (UPDATE_FAILED has code -1 but ordinal 0), so persist and compare by
 * code, not ordinal; only failure is negative.
 */
enum class UpdateStatus(val code: Int) {
    /**
     *  UPDATE_FAILED 更新失败
     */
    UPDATE_FAILED(-1),

    /**
     *  NO_UPDATE 无更新
     */
    NO_UPDATE(0),

    /**
     *  NEED_UPDATE_WITH_MARKET 需要应用商店更新
     */
    NEED_UPDATE_WITH_MARKET(1),

    /**
     * NEED_UPDATE_WITH_NOT_REMIND 需要本地更新 不保存本次更新记录
     */
    NEED_UPDATE_WITH_NOT_REMIND(2),

    /**
     * UPDATING 更新中
     */
    UPDATING(3)
}
