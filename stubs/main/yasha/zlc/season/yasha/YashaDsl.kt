// Stand-in for Yasha (zlc.season.yasha), not served by any registry: only the members this app calls, written from its callers.
package zlc.season.yasha

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** Where a list's item kinds are registered. */
class YashaDsl(val adapter: YashaAdapter)

/** What an item's blocks see: the item its row shows now (listeners set in onBind read it when called) and the row's binding. */
class YashaBindingScope<T, VB : ViewBinding>(data: T, val itemBinding: VB) {
    var data = data
        internal set
}

/** One item kind: how its row is inflated and filled (all of it, or from a change payload). */
class YashaBindingItemDsl<T : YashaItem, VB : ViewBinding>(
    internal val inflate: (LayoutInflater, ViewGroup, Boolean) -> VB
) {
    private var onBind: (YashaBindingScope<T, VB>.() -> Unit)? = null
    private var onBindPayload: (YashaBindingScope<T, VB>.(payload: List<Any>) -> Unit)? = null

    fun onBind(block: YashaBindingScope<T, VB>.() -> Unit) {
        onBind = block
    }

    fun onBindPayload(block: YashaBindingScope<T, VB>.(payload: List<Any>) -> Unit) {
        onBindPayload = block
    }

    /** Registers this kind on the adapter for the items whose class hash is [viewType]. */
    fun prepare(viewType: Int, adapter: YashaAdapter) {
        adapter.itemDsls[viewType] = this
    }

    @Suppress("UNCHECKED_CAST")
    internal fun bind(holder: YashaViewHolder, item: YashaItem, payloads: List<Any>) {
        val scope = (holder.scope as YashaBindingScope<T, VB>?)?.also { it.data = item as T }
            ?: YashaBindingScope(item as T, holder.binding as VB).also { holder.scope = it }
        val partial = onBindPayload
        if (payloads.isNotEmpty() && partial != null) scope.partial(payloads) else onBind?.invoke(scope)
    }
}

/** The static inflate(LayoutInflater, ViewGroup, boolean) of a view binding class. */
fun <VB : ViewBinding> getInflateMethod(clazz: Class<VB>): (LayoutInflater, ViewGroup, Boolean) -> VB {
    val method = clazz.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
    @Suppress("UNCHECKED_CAST")
    return { inflater, parent, attach -> method.invoke(null, inflater, parent, attach) as VB }
}

inline fun <reified T : YashaItem, reified VB : ViewBinding> YashaDsl.renderBindingItem(
    block: YashaBindingItemDsl<T, VB>.() -> Unit
) {
    YashaBindingItemDsl<T, VB>(getInflateMethod(VB::class.java)).apply(block).prepare(T::class.hashCode(), adapter)
}

/** Shows [dataSource] in this list, top to bottom, with the item kinds that [block] registers. */
fun RecyclerView.linear(dataSource: YashaDataSource, block: YashaDsl.() -> Unit) {
    val yashaAdapter = YashaAdapter()
    YashaDsl(yashaAdapter).block()
    layoutManager = LinearLayoutManager(context)
    adapter = yashaAdapter
    dataSource.adapter = yashaAdapter
    yashaAdapter.submit(dataSource.snapshot())
}
