/*
 * Holds one BLE product both as a list item and as a Parcelable, built by the companion from()
 * factories from a scan result, a stored DeviceEntity or a BluetoothDevice. A paired right-side
 * unit is attached into rightModel through isRightDevice. The diff callbacks, equals, hashCode and
 * the parcel code all recurse into that nested model. The list differ uses address and name for
 * identity and a smaller field set for content, while equals covers every constructor property.
 */
package com.brarovik.sgy.model

import android.bluetooth.BluetoothDevice
import android.os.Parcel
import android.os.Parcelable
import com.brarovik.sgy.constans.DeviceType
import com.brarovik.sgy.constans.ProductState
import com.brarovik.sgy.database.DeviceEntity
import com.brarovik.sgy.extensions.deviceId
import com.brarovik.sgy.extensions.deviceType
import no.nordicsemi.android.support.v18.scanner.ScanResult
import zlc.season.sange.Differ
import zlc.season.yasha.YashaItem

/**
 * rssi starts at Int.MIN_VALUE and state at Disconnected with reason SUCCESS unless a factory
 * passes them; only the ScanResult factory sets rssi.
 */
data class ProductModel(
    var type: DeviceType,
    val name: String,
    val address: String,
    val productSN: String,
    val deviceId: String,
    var rssi: Int = Int.MIN_VALUE,
    var state: ProductState = ProductState.Disconnected(ProductState.Disconnected.Reason.SUCCESS),
    var isDoubleSlide: Boolean,
    var rightModel: ProductModel? = null,
    var isClickable: Boolean = true,
    var isNewVersion: Boolean? = null
) : YashaItem, Parcelable{
    /**
     * Items are the same when address and name match, so changes to other fields are judged by
     * areContentsTheSame instead of making a new item.
     */
    override fun areItemsTheSame(other: Differ): Boolean {
        return if (other is ProductModel) {
            other.address == address && other.name == name
        } else super.areItemsTheSame(other)
    }

    /**
     * Only rssi, state, isClickable and the right model count as content; a change in only type,
     * productSN, deviceId, isDoubleSlide or isNewVersion leaves the item seen as unchanged.
     */
    override fun areContentsTheSame(other: Differ): Boolean {
        return if (other is ProductModel) {
            other.rssi == rssi && other.state == state && other.isClickable == isClickable && run {
                // Two null right models are equal and exactly one null is different; two present
                // ones are compared by recursing with the same rules.
                if (rightModel == null) {
                    return@run other.rightModel == null
                } else {
                    return@run if (other.rightModel != null) {
                        rightModel!!.areContentsTheSame(other.rightModel!!)
                    } else {
                        false
                    }
                }
            }
        } else super.areContentsTheSame(other)
    }

    /**
     * The payload holds the other model's values for all four content fields, whichever of them
     * changed, and the right entry can be null.
     */
    override fun getChangePayload(other: Differ): Any? {
        return if (other is ProductModel) {
            mapOf(
                "rssi" to other.rssi,
                "state" to other.state,
                "isClickable" to other.isClickable,
                "right" to other.rightModel,
            )
        } else super.getChangePayload(other)
    }

    /**
     * Returns true when the candidate's name contains R, both names map to the same deviceType,
     * and the candidate's deviceId is this one's plus one, e.g. 1200 and 1201. Ids that are not
     * integers count as 0, so an id of abc here matches a candidate id of 1. On a match it also
     * links the candidate as rightModel, but only if none is linked yet, so the first match is
     * kept.
     */
    fun isRightDevice(productModel: ProductModel): Boolean {
        var result = false
        if (productModel.name.contains("R")) {
            val deviceType = this.name.deviceType
            val otherDeviceType = productModel.name.deviceType
            if (deviceType == otherDeviceType) {
                if ((deviceId.toIntOrNull() ?: 0) + 1 == (productModel.deviceId.toIntOrNull() ?: 0)
                ) {
                    result = true
                }
            }
            // 判断未关联
            if (result && rightModel == null) {
                rightModel = productModel
            }
        }
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductModel> = object : Parcelable.Creator<ProductModel> {
            // Reads fields in exactly the order writeToParcel writes them. An int 0 before the
            // right model means null; otherwise the nested model follows and is read by recursion
            // from the same parcel. isNewVersion is read as a presence int followed by a value
            // int. A null string read here throws at the !! checks.
            override fun createFromParcel(parcel: Parcel): ProductModel {
                return ProductModel(
                    type = DeviceType.valueOf(parcel.readString()!!),
                    name = parcel.readString()!!,
                    address = parcel.readString()!!,
                    productSN = parcel.readString()!!,
                    deviceId = parcel.readString()!!,
                    rssi = parcel.readInt(),
                    state = parcel.readParcelable(ProductModel::class.java.classLoader)!!,
                    isDoubleSlide = parcel.readInt() != 0,
                    rightModel = if (parcel.readInt() == 0) null else createFromParcel(parcel),
                    isClickable = parcel.readInt() != 0,
                    isNewVersion = if (parcel.readInt() == 0) null else parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<ProductModel?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null when the device has no name. Without a scan record, productSN is empty,
         * deviceId comes from the name and isDoubleSlide is false. With a record, its values are
         * used as they are, so an empty deviceId from the record is kept rather than replaced by
         * the name's.
         */
        fun from(result: ScanResult): ProductModel? {
            // 合法性校验
            val name = result.device.name
            val info = if (name != null) {
                result.scanRecord?.getScanRecordInfo()
            } else {
                return null
            }
            return ProductModel(
                DeviceType.fromName(name),
                name,
                result.device.address,
                info?.productSN ?: "",
                info?.deviceId ?: name.deviceId,
                rssi = result.rssi,
                isDoubleSlide = info?.isDoubleSlide ?: false,
            )
        }

        /**
         * Copies the stored identity fields and isNewVersion; rssi and state take the constructor
         * defaults because the entity supplies neither.
         */
        fun from(result: DeviceEntity): ProductModel {
            return ProductModel(
                result.type,
                result.name,
                result.address,
                result.productSN,
                result.deviceId,
                isDoubleSlide = result.isDoubleSlide,
                isNewVersion = result.isNewVersion
            )
        }

        /**
         * productSN is empty and deviceId is taken from the name's deviceId extension.
         */
        fun from(
            result: BluetoothDevice,
            isDoubleSlide: Boolean = false,
        ): ProductModel {
            return ProductModel(
                DeviceType.fromName(result.name),
                result.name,
                result.address,
                "",
                result.name.deviceId,
                isDoubleSlide = isDoubleSlide,
            )
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares every constructor property, including rightModel by recursion, so two models the
     * differ treats as having the same content can still be unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductModel) return false

        if (type != other.type) return false
        if (name != other.name) return false
        if (address != other.address) return false
        if (productSN != other.productSN) return false
        if (deviceId != other.deviceId) return false
        if (rssi != other.rssi) return false
        if (state != other.state) return false
        if (isDoubleSlide != other.isDoubleSlide) return false
        if (rightModel != other.rightModel) return false
        if (isClickable != other.isClickable) return false
        if (isNewVersion != other.isNewVersion) return false

        return true
    }

    /**
     * Combines the same fields as equals using the multiplier 31, with booleans mapped to 1 or 0
     * and null fields to 0, so equal models get equal hashes.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + productSN.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + rssi
        result = 31 * result + state.hashCode()
        result = 31 * result + (if (isDoubleSlide) 1 else 0)
        result = 31 * result + (rightModel?.hashCode() ?: 0)
        result = 31 * result + (if (isClickable) 1 else 0)
        result = 31 * result + (isNewVersion?.hashCode() ?: 0)
        return result
    }

    /**
     * This field order is the format createFromParcel reads back, so any change must be mirrored
     * there. Nullable fields get a presence int first, and the right model is written inline by
     * recursion rather than through writeParcelable.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(productSN)
        parcel.writeString(deviceId)
        parcel.writeInt(rssi)
        parcel.writeParcelable(state, flags)
        parcel.writeInt(if (isDoubleSlide) 1 else 0)
        if (rightModel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            rightModel!!.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (isClickable) 1 else 0)
        if (isNewVersion == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isNewVersion!!) 1 else 0)
        }
    }
}
