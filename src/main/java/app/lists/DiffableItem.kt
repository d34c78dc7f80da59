package app.lists

/** A list row that tells a list differ whether it changed, and how (a payload mask of what changed). */
interface DiffableItem {
    val id: String

    fun areContentsTheSame(other: DiffableItem): Boolean

    fun getChangePayloadMask(other: DiffableItem): Any?
}
