// Stand-in for Sange (zlc.season.sange), not served by any registry: only the members this app calls, written from its callers.
package zlc.season.sange

/** How a list tells rows apart when its items change; by default equal items are the same row. */
interface Differ {
    fun areItemsTheSame(other: Differ): Boolean = this == other

    fun areContentsTheSame(other: Differ): Boolean = this == other

    /** What the row bound to this item needs to show [other] without a full bind; null: bind it anew. */
    fun getChangePayload(other: Differ): Any? = null
}
