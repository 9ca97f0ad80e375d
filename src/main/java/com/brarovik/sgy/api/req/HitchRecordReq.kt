package com.brarovik.sgy.api.req

/** 故障记录上报请求 */
data class HitchRecordReq(
    /** 设备归属公司名(必填) */
    var productSn: String?,
    /** 电子秤设备编号(必填) */
    var deviceId: String?,
    /** 电子秤固件版本 */
    var firmware: String?,
    /** 电子秤硬件版本 */
    var hardware: String?,
    /** 详细故障信息 */
    var detectionData: String?,
    /** 电子秤设备型号 */
    var deviceType: String?
)
