/*
 * Builds the device list the screen shows by merging stored devices with live Bluetooth connection
 * state and scan signal strength. Each database emission resets BleHolder and rebuilds
 * productModels. BleHolder state, scan results and scan status each update a cache keyed by
 * address. Every change re-runs handleResult, which overlays the cached values and the clickable
 * flag on copies of the models and posts them to items.
 */
package com.brarovik.sgy.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.Scanner
import com.brarovik.sgy.constans.ProductState
import com.brarovik.sgy.database.AppDatabase
import com.brarovik.sgy.database.DeviceDao
import com.brarovik.sgy.extensions.toProducts
import com.brarovik.sgy.extensions.toShow
import com.brarovik.sgy.model.ProductModel

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {
    private val dao: DeviceDao by lazy { AppDatabase.shared.deviceDao() }

    val items = MutableLiveData<Collection<ProductModel>>()

    /**
     * Neither cache is cleared on database reloads, so a device that reappears under the same
     * address keeps its last state and rssi.
     */
    private val stateCache = mutableMapOf<String, ProductState>()
    private val rssiCache = mutableMapOf<String, Int>()
    private val productModels = mutableListOf<ProductModel>()

    private var isClickable = true
    /**
     * Re-publishes at once so the new flag reaches every item without waiting for another event.
     */
    fun toggleClickable(isClickable: Boolean) {
        this.isClickable = isClickable
        handleResult()
    }

    private lateinit var stateObserverJob: Job

    init {
        viewModelScope.launch {
            dao.findAll().collect { models ->
                BleHolder.reset(models.toProducts())
                // The isInitialized check is needed because reading a lateinit property before its
                // first assignment throws.
                if (::stateObserverJob.isInitialized) {
                    stateObserverJob.cancel()
                }

                stateObserverJob = viewModelScope.launch {

                }
                // The list is rebuilt from scratch on each emission, so rows that were deleted
                // drop out.
                productModels.clear()
                productModels.addAll(models.toProducts())
                handleResult()
            }
        }

        viewModelScope.launch {
            BleHolder.state.collect {
                update(it.first, it.second)
            }
        }

        viewModelScope.launch {
            Scanner.scanResultsFlow.collect {
                update(it.orEmpty())
            }
        }

        viewModelScope.launch {
            Scanner.isScanningFlow.collect {
                // Only the switch to not scanning matters: the old readings are marked stale.
                if (!it) {
                    resetRssi()
                }
            }
        }
    }

    private fun handleResult() {
        // postValue may be called from any thread, and calls that come close together can coalesce
        // so that only the latest list is delivered.
        items.postValue(productModels.map { model ->
            val withState = when {
                stateCache.containsKey(model.address) -> {
                    model.copy(state = stateCache[model.address]!!)
                }
                else -> {
                    model
                }
            }

            // For example, if rssiCache holds -60 for an address, the item shows -60 whatever rssi
            // the stored model carried.
            val withRssi = when {
                rssiCache.containsKey(model.address) -> {
                    withState.copy(rssi = rssiCache[model.address]!!)
                }
                else -> {
                    withState
                }
            }

            withRssi.copy(isClickable = isClickable)
        }.toShow())
    }

    private fun update(address: String, state: ProductState) {
        stateCache[address] = state
        handleResult()
    }

    fun update(address: String, rssi: Int) {
        rssiCache[address] = rssi
        handleResult()
    }

    /**
     * Only rssi is taken from scanned models. Their other fields are ignored.
     */
    private fun update(list: List<ProductModel>) {
        for (model in list) {
            rssiCache[model.address] = model.rssi
        }
        handleResult()
    }

    private fun resetRssi() {
        // Keys are kept and set to Int.MIN_VALUE rather than removed, so the overlay still
        // replaces each model's stored rssi. Because only values change, assigning while iterating
        // is allowed.
        rssiCache.forEach { (address, _) ->
            rssiCache[address] = Int.MIN_VALUE
        }
        handleResult()
    }

    private val rssiReadJob: MutableMap<String, Job> = mutableMapOf()
    private val rssiReadJobCoroutineExceptionHandler = object : CoroutineExceptionHandler {
        override val key: CoroutineContext.Key<*>
            get() = CoroutineExceptionHandler

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
        }
    }

    fun delete(productModel: ProductModel) {
        viewModelScope.launch {
            dao.deleteByAddress(productModel.address)

            // The paired model has its own address, so it needs its own delete.
            val rightModel = productModel.rightModel
            if (rightModel != null) {
                dao.deleteByAddress(rightModel.address)
            }
        }
    }

    fun deleteAll() {
        viewModelScope.launch {
            // BleHolder is released before the rows are deleted.
            BleHolder.release()
            dao.deleteAll()
        }
    }
}
