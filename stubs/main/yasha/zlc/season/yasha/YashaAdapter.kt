// Stand-in for Yasha (zlc.season.yasha), not served by any registry: only the members this app calls, written from its callers.
package zlc.season.yasha

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class YashaViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {
    internal var scope: YashaBindingScope<*, *>? = null
}

/**
 * Shows the items of a YashaDataSource, each with the item DSL registered for its class; changes
 * go through DiffUtil with the items' Differ answers, so a changed row gets its payload.
 */
class YashaAdapter : RecyclerView.Adapter<YashaViewHolder>() {
    internal val itemDsls = HashMap<Int, YashaBindingItemDsl<*, *>>()
    private var shown: List<YashaItem> = emptyList()

    internal fun submit(list: List<YashaItem>) {
        val old = shown
        shown = list
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = list.size
            override fun areItemsTheSame(o: Int, n: Int) =
                old[o]::class == list[n]::class && old[o].areItemsTheSame(list[n])
            override fun areContentsTheSame(o: Int, n: Int) = old[o].areContentsTheSame(list[n])
            override fun getChangePayload(o: Int, n: Int) = old[o].getChangePayload(list[n])
        }).dispatchUpdatesTo(this)
    }

    override fun getItemCount() = shown.size

    override fun getItemViewType(position: Int) = shown[position]::class.hashCode()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YashaViewHolder {
        val dsl = itemDsls[viewType] ?: error("Yasha: no item registered for view type $viewType")
        return YashaViewHolder(dsl.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: YashaViewHolder, position: Int) =
        onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: YashaViewHolder, position: Int, payloads: MutableList<Any>) {
        itemDsls[getItemViewType(position)]!!.bind(holder, shown[position], payloads)
    }
}
