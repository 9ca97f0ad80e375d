/*
 * Runs a suspend block against the left or right manager only when that manager is a PedalManager.
 * It wraps the manager in a PedalManagerScope so the block can reach it as manager.
 */
package com.brarovik.sgy.viewModel.base

import com.brarovik.sgy.ble.manager.PedalManager

open class BasePedalViewModel : BleStateViewModel() {

    protected suspend fun useLeftPedalManager(blk: suspend PedalManagerScope.() -> Unit) {
        useLeftManager {
            manager.run {
                // Any other manager type skips the block silently, so the caller gets no sign that
                // it did not run.
                when (this) {
                    is PedalManager -> {
                        PedalManagerScope(this).blk()
                    }
                    else -> Unit
                }
            }
        }
    }

    protected suspend fun useRightPedalManager(blk: suspend PedalManagerScope.() -> Unit) {
        useRightManager {
            manager.run {
                when (this) {
                    is PedalManager -> {
                        PedalManagerScope(this).blk()
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Receiver for the blocks, holding the already type-checked PedalManager.
     */
    data class PedalManagerScope(val manager: PedalManager)
}
