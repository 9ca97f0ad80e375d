/*
 * Holds one set of sensor readings in mutable fields; every Int defaults to Int.MIN_VALUE, every
 * list to empty and every Boolean to false.
 */
package com.brarovik.sgy.ble.model

data class DetectionResultModel(
    var sensorState:Int = Int.MIN_VALUE,
    var battery:Int = Int.MIN_VALUE, // 电池状态
    var ratio:Int = Int.MIN_VALUE, // 百分比 - 转速值
    var temperature:Int = Int.MIN_VALUE, // 温度
    var zeroPoint:Int = Int.MIN_VALUE, // 零点
    var zeroOffset:Int = Int.MIN_VALUE, // 零点合理堆动范围
    var torqueList:List<Int> = listOf<Int>(), // 螺丝数据
    var isTorqueNormal: Boolean = false, // 是否正常工作
    var sensorType:Int = Int.MIN_VALUE,
    var sensorData: List<Int> = listOf<Int>(),
    var result: Boolean = false // 致命异常
)
