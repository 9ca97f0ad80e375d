/*
 * Mirrors the Bluetooth adapter's power state into a StateFlow. init stores the context, reads the
 * current state when an adapter exists and registers a receiver for adapter state changes, and
 * each broadcast re-reads the adapter rather than the intent's extras. init must run before
 * anything uses manager, since the lazy manager reads ctx. enable and disable only ask the adapter
 * to change, and the broadcasts that follow update state.
 */
package com.brarovik.sgy.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object StateManager {

    /**
     * Resolved on first use from ctx, so it throws if init has not stored a context yet; the !!
     * throws if the system returns no BluetoothManager.
     */
    private val manager by lazy { ctx.getSystemService(BluetoothManager::class.java)!! }
    private lateinit var ctx: Context

    val state: StateFlow<State> get() = stateMutable

    sealed class State {
        object Off : State()
        object On : State()
        object TurningOn : State()
        object TurningOff : State()
    }

    /**
     * Holds Off until init reads the adapter; a StateFlow does not re-emit a value equal to its
     * current one, and these object states are equal only to themselves.
     */
    private val stateMutable = MutableStateFlow<State>(State.Off)

    internal fun init(context: Context) {
        ctx = context

        if (manager.adapter != null) {
            checkState()
        }

        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        ctx.registerReceiver(broadcastReceiver, filter)
    }

    private class ManagerStateBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            checkState()
        }
    }

    private fun checkState() {
        // Any adapter state outside the four handled values is reported as Off.
        val state = when (manager.adapter.state) {
            BluetoothAdapter.STATE_OFF -> State.Off
            BluetoothAdapter.STATE_TURNING_ON -> State.TurningOn
            BluetoothAdapter.STATE_ON -> State.On
            BluetoothAdapter.STATE_TURNING_OFF -> State.TurningOff
            else -> State.Off
        }
        stateMutable.tryEmit(state)
    }

    fun enable() {
        // Does nothing when the device has no Bluetooth adapter.
        manager.adapter?.enable()
    }

    fun disable() {
        manager.adapter?.disable()
    }

    private val broadcastReceiver = ManagerStateBroadcastReceiver()
}
