/*
 * Turns the BLE manager's request and notification callbacks into coroutine calls and flows.
 * Writes and reads suspend until the request finishes. Reads build a response object by reflection
 * and feed it the device and the data. Notifications become a flow that can merge split packets,
 * parses each value into a response and emits only the valid ones.
 */
package com.brarovik.sgy.ble.manager.base

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.util.Log

import com.brarovik.sgy.ble.data.PacketDataMerger

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

import no.nordicsemi.android.ble.ValueChangedCallback
import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.ktx.suspend
import no.nordicsemi.android.ble.response.ReadResponse

abstract class IOManager(
    context: Context,
    device: BluetoothDevice,
) : ConnectManager(context, device) {

    /**
     * The instance's string form comes first in the tag, so lines from different managers can be
     * told apart.
     */
    override fun log(priority: Int, message: String) {
        Log.println(priority, "${this},IOManager", message)
    }


    /**
     * Uses the default write type, which asks the peripheral for a response, and suspends until
     * the request completes.
     */
    suspend fun write(characteristic: BluetoothGattCharacteristic, byteArray: ByteArray): Data {
        return writeCharacteristic(
            characteristic,
            byteArray,
            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        ).suspend()
    }

    suspend inline fun <reified T : ReadResponse> read(characteristic: BluetoothGattCharacteristic): T {
        return read(characteristic, T::class.java)
    }

    /**
     * The class passed in must have a public no-argument constructor, because `newInstance` is
     * called on it.
     */
    suspend fun <T : ReadResponse> read(characteristic: BluetoothGattCharacteristic, clazz: Class<T>): T {
        var device: BluetoothDevice? = null
        // The `before` callback stores the device before the request runs, so `device` is set by
        // the time `suspend` returns and the `!!` below holds.
        val data = readCharacteristic(characteristic).before { device = it }.suspend()
        val response = clazz.newInstance()
        response.onDataReceived(device!!, data)
        return response
    }

    inline fun <reified T : ProfileReadResponse> setNotificationFlow(
        characteristic: BluetoothGattCharacteristic,
        useDataMerger: Boolean = true
    ): Flow<T> {
        return setNotification(characteristic, T::class.java, useDataMerger)
    }


    fun <T : ProfileReadResponse> setNotification(
        characteristic: BluetoothGattCharacteristic,
        clazz: Class<T>,
        useDataMerger: Boolean = true
    ): Flow<T> {
        // Each collection registers its own callback and enables notifications again, so two
        // collectors of one characteristic replace each other's callback.
        return callbackFlow {
            var callback: ValueChangedCallback = setNotificationCallback(characteristic)
            // The merger rebuilds values sent across several packets before they are parsed.
            if (useDataMerger) {
                callback = callback.merge(PacketDataMerger())
            }
            callback.with { device, data ->
                val result = clazz.newInstance()
                result.onDataReceived(device, data)
                // Invalid responses are dropped silently, so the flow emits nothing for them.
                if (result.isValid()) {
                    trySend(result)
                }
            }
            enableNotifications(characteristic).enqueue()
            awaitClose {
                // Detach the data callback once the flow is closed
                callback.with { _, _ -> }
            }
        }
    }
}
