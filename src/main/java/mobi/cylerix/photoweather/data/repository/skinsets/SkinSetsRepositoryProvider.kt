package mobi.cylerix.photoweather.data.repository.skinsets

/**
 * Supplies a SkinSetsRepository so callers do not construct one themselves.
 */
interface SkinSetsRepositoryProvider {
    /**
     * Retrieves the skin sets repository instance.
     *
     * @return the [SkinSetsRepository] instance
     */
    fun getSkinSetsRepository(): SkinSetsRepository
}
