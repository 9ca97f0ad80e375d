/*
 * Tracks the Bluetooth connection state of a left product and, for double-slide products, a right
 * one, for view models built on top of it. Each listen call looks up a BasicManager by address
 * through BleHolder, collects its state flow, maps each state to a ProductState and posts it to
 * LiveData. It also flips a per-side disconnected flag whose setter calls the disconnect hook only
 * on a change. Subclasses override the ready and disconnect hooks and reach the managers through
 * the use and wait helpers. listenLeftDevice must run before listenRightDevice, because it sets
 * the flag that gates the right side.
 */
package com.brarovik.sgy.viewModel.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.manager.base.BasicManager
import com.brarovik.sgy.ble.model.AckModel
import com.brarovik.sgy.constans.ProductState
import com.brarovik.sgy.model.ProductModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import no.nordicsemi.android.ble.ktx.stateAsFlow

open class BleStateViewModel : BaseViewModel() {
    private val _leftState = MutableLiveData<ProductState>()
    val leftState: LiveData<ProductState>
        get() = _leftState

    private val _rightState = MutableLiveData<ProductState>()
    val rightState: LiveData<ProductState>
        get() = _rightState

    /**
     * Set only by listenLeftDevice, from the product model; listenRightDevice does nothing while
     * it is false.
     */
    var isDoubleSlide = false
        protected set

    private var listenLeftJob: Job? = null
    private var listenRightJob: Job? = null


    private var leftProductState: ProductState? = null
    private var rightProductState: ProductState? = null

    private var leftManager: BasicManager? = null
    private var rightManager: BasicManager? = null


    /**
     * Starts true, so a Disconnected state before the first ready state calls no hook. Because
     * equal values are ignored, each ready-then-disconnected change calls
     * onLeftProductDisconnected once, and only if a manager has been stored.
     */
    protected var isLeftDisconnected = true
        set(value) {
            if (field != value) {
                field = value
                if (value) leftManager?.let(::onLeftProductDisconnected)
            }
        }

    protected var isRightDisconnected = true
        set(value) {
            if (field != value) {
                field = value
                if (value) rightManager?.let(::onRightProductDisconnected)
            }
        }


    fun listenLeftDevice(productModel: ProductModel) {
        isDoubleSlide = productModel.isDoubleSlide

        // Cancelling the earlier job stops that device's collector, so two flows never post to the
        // same LiveData.
        listenLeftJob?.cancel()
        listenLeftJob = viewModelScope.launch {
            async {
                // The manager is stored before collecting starts, so the use and wait helpers can
                // see it; if the lookup gives null, the coroutine ends and no state is posted.
                leftManager = BleHolder.get(productModel.address, BasicManager::class.java)
                val manager = leftManager ?: return@async
                manager.stateAsFlow().collect {
                    val newState = ProductState.from(it)
                    // postValue hands the value to the main thread, and states that arrive in
                    // quick succession can be merged, so observers may miss ones in between.
                    _leftState.postValue(newState)
                    if (newState.isReady) isLeftDisconnected = false
                    // Unlike the disconnect hook, this fires on every ready state that is emitted,
                    // not only on the first.
                    if (newState.isReady) leftManager?.let(::onLeftProductReady)
                    if (newState is ProductState.Disconnected) {
                        isLeftDisconnected = true
                    }
                }
            }
        }
    }

    protected fun listenRightDevice(productModel: ProductModel) {
        // A single-slide product has no right side, so rightManager stays null.
        if (!isDoubleSlide) return
        listenRightJob?.cancel()
        listenRightJob = viewModelScope.launch {
            async {
                rightManager = BleHolder.get(productModel.address, BasicManager::class.java)
                val manager = rightManager ?: return@async
                manager.stateAsFlow().collect {
                    val newState = ProductState.from(it)
                    _rightState.postValue(newState)
                    if (newState.isReady) isRightDisconnected = false
                    if (newState.isReady) rightManager?.let(::onRightProductReady)
                    if (newState is ProductState.Disconnected) {
                        isRightDisconnected = true
                    }
                }
            }
        }
    }

    open fun onLeftProductReady(manager: BasicManager) {}
    open fun onLeftProductDisconnected(manager: BasicManager) {}

    open fun onRightProductReady(manager: BasicManager) {}
    open fun onRightProductDisconnected(manager: BasicManager) {}

    class BasicManagerScope(val manager: BasicManager)
    interface Block { suspend fun invoke(scope: BasicManagerScope) }
    interface AckBlock { suspend fun invoke(scope: CoroutineScope): AckModel }
    /**
     * Runs blk with the current right manager as its receiver, or does nothing if none is stored
     * yet. coroutineScope makes the caller wait for any children that blk launches.
     */
    suspend fun useRightManager(blk: suspend BasicManagerScope.() -> Unit) {
        coroutineScope {
            val manager = rightManager
            if (manager != null) {
                blk.invoke(BasicManagerScope(manager))
            }
        }
    }

    suspend fun useLeftManager(blk: suspend BasicManagerScope.() -> Unit) {
        coroutineScope {
            val manager = leftManager
            if (manager != null) {
                blk.invoke(BasicManagerScope(manager))
            }
        }
    }

    /**
     * Prints uncaught exceptions from safeScope coroutines instead of passing them on to crash the
     * app.
     */
    private val safeScopeCoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
        }
    }

    protected fun safeScope(
        context: CoroutineContext = safeScopeCoroutineExceptionHandler,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        // supervisorScope keeps one failing child launched in block from cancelling its siblings.
        return viewModelScope.launch(context) { supervisorScope(block) }
    }

    /**
     * Polls every 200 ms on the IO dispatcher until listenLeftDevice stores a manager.
     * Cancellation ends the wait when delay throws CancellationException.
     */
    protected suspend fun waitLeftManager(): BasicManager {
        return withContext(Dispatchers.IO) {
            while (this@withContext.isActive && leftManager == null)
                delay(200)
            leftManager!!
        }
    }

    /**
     * For a single-slide product rightManager is never set, so this keeps polling until the caller
     * is cancelled.
     */
    protected suspend fun waitRightManager(): BasicManager {
        return withContext(Dispatchers.IO) {
            while (this@withContext.isActive && rightManager == null)
                delay(200)
            rightManager!!
        }
    }
}
