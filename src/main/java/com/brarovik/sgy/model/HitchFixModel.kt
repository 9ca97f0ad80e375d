/*
 * Holds fix flags and calibration values stored as nullable strings.
 */
package com.brarovik.sgy.model

class HitchFixModel {
    var id: String = ""
    var deviceId: String? = null
        /**
         * Only id is writable from outside; every other property has a private setter.
         */
        private set
    var isFixed: Boolean = false
        private set
    var needToWrite: Boolean = false
        private set
    var productSn: String? = null
        private set
    var scaleFactor: String? = null
        private set
    var temperatureCalibration: String? = null
        private set
    var zeroCompensation: String? = null
        private set
}
