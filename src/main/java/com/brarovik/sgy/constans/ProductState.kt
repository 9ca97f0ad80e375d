/*
 * Mirrors the BLE library's ConnectionState as a parcelable sealed type so the state can be
 * written to a Parcel. from() converts each library state one to one and copies the disconnection
 * reason into a local Reason with the same names. The four cases without data are @Parcelize
 * objects, while Disconnected parcels its reason by hand.
 */
package com.brarovik.sgy.constans

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import no.nordicsemi.android.ble.ktx.state.ConnectionState

sealed class ProductState : Parcelable {

    data class Disconnected(val reason: Reason) : ProductState() {
        enum class Reason {
            SUCCESS,
            UNKNOWN,
            TERMINATE_LOCAL_HOST,
            TERMINATE_PEER_USER,
            LINK_LOSS,
            NOT_SUPPORTED,
            CANCELLED,
            TIMEOUT;

            companion object {
                // Maps a raw disconnection reason code to a Reason.
                internal fun parse(reason: Int): Reason {
                    // Codes 6 to 9, negatives and anything above 10 fall to UNKNOWN; for example,
                    // 7 gives UNKNOWN and 10 gives TIMEOUT.
                    return when (reason) {
                        0 -> SUCCESS
                        1 -> TERMINATE_LOCAL_HOST
                        2 -> TERMINATE_PEER_USER
                        3 -> LINK_LOSS
                        4 -> NOT_SUPPORTED
                        5 -> CANCELLED
                        10 -> TIMEOUT
                        else -> UNKNOWN
                    }
                }
            }

        }

        val isLinkLoss get() = reason == Reason.LINK_LOSS
        val isTimeout get() = reason == Reason.TIMEOUT
        val isNotSupported get() = reason == Reason.NOT_SUPPORTED

        override fun describeContents() = 0
        /**
         * Only the reason's name is written. createFromParcel reads it back with valueOf, so the
         * name must match a current Reason constant or reading throws.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(reason.name)

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
         * lookup requires.
         */
        companion object CREATOR : Parcelable.Creator<Disconnected> {
            // The !! relies on writeToParcel having written a non-null name.
            override fun createFromParcel(parcel: Parcel) = Disconnected(Reason.valueOf(parcel.readString()!!))
            override fun newArray(size: Int) = arrayOfNulls<Disconnected>(size)
        }
    }

    /**
     * Counts Initializing as connected along with Ready, while Connecting and Disconnecting count
     * as not connected.
     */
    val isConnected get() = this is Initializing || this is Ready
    val isReady get() = this is Ready

    @Parcelize
    object Connecting : ProductState()

    @Parcelize
    object Initializing : ProductState()

    @Parcelize
    object Ready : ProductState()

    @Parcelize
    object Disconnecting : ProductState()


    companion object {
        fun from(connectionState: ConnectionState): ProductState {
            return when (connectionState) {
                ConnectionState.Connecting -> Connecting
                ConnectionState.Initializing -> Initializing
                ConnectionState.Ready -> Ready
                ConnectionState.Disconnecting -> Disconnecting
                is ConnectionState.Disconnected -> {
                    when (connectionState.reason) {
                        ConnectionState.Disconnected.Reason.SUCCESS -> Disconnected(Disconnected.Reason.SUCCESS)
                        ConnectionState.Disconnected.Reason.UNKNOWN -> Disconnected(Disconnected.Reason.UNKNOWN)
                        ConnectionState.Disconnected.Reason.TERMINATE_LOCAL_HOST -> Disconnected(Disconnected.Reason.TERMINATE_LOCAL_HOST)
                        ConnectionState.Disconnected.Reason.TERMINATE_PEER_USER -> Disconnected(Disconnected.Reason.TERMINATE_PEER_USER)
                        ConnectionState.Disconnected.Reason.LINK_LOSS -> Disconnected(Disconnected.Reason.LINK_LOSS)
                        ConnectionState.Disconnected.Reason.NOT_SUPPORTED -> Disconnected(Disconnected.Reason.NOT_SUPPORTED)
                        ConnectionState.Disconnected.Reason.CANCELLED -> Disconnected(Disconnected.Reason.CANCELLED)
                        ConnectionState.Disconnected.Reason.TIMEOUT -> Disconnected(Disconnected.Reason.TIMEOUT)
                    }
                }
            }
        }
    }

}
