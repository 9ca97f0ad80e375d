// Stand-in for Yasha (zlc.season.yasha), not served by any registry: only the members this app calls, written from its callers.
package zlc.season.yasha

import zlc.season.sange.Differ

/** A row of a Yasha list. */
interface YashaItem : Differ

/** The items of a list, then its footers. delay = true: change it without updating the list yet. */
class YashaDataSource {
    private val items = mutableListOf<YashaItem>()
    private val footers = mutableListOf<YashaItem>()
    internal var adapter: YashaAdapter? = null

    fun clearItem(delay: Boolean = false) {
        items.clear()
        if (!delay) notifyChanged()
    }

    fun addItems(list: List<YashaItem>, delay: Boolean = false) {
        items.addAll(list)
        if (!delay) notifyChanged()
    }

    fun addFooter(item: YashaItem, delay: Boolean = false) {
        footers.add(item)
        if (!delay) notifyChanged()
    }

    internal fun snapshot(): List<YashaItem> = items + footers

    private fun notifyChanged() {
        adapter?.submit(snapshot())
    }
}
