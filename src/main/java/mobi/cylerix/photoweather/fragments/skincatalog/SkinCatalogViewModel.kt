/*
 * Builds the skin catalog as a list of DataA groups, each holding DataB entries for its skins. The
 * constructor does all the work. It reads favorite ids and skin sets from repositories reached
 * through the application context. It adds an optional Favorites group, then one group per skin
 * set, then moves unlocked groups first. A set is unlocked when it is not premium, the user is a
 * subscriber, or its sku is in purchasesSkuList.
 */
package mobi.cylerix.photoweather.fragments.skincatalog

import android.content.Context

import mobi.cylerix.commonjava.collect.ObservableArrayList
import mobi.cylerix.photoweather.application.WeatherShotApplication
import mobi.cylerix.photoweather.data.repository.skinsets.SkinSetsRepositoryProvider
import mobi.cylerix.photoweather.fragments.skincatalog.a.DataA
import mobi.cylerix.photoweather.fragments.skincatalog.b.DataB

class SkinCatalogViewModel(val context: Context, subscriber: Boolean, purchasesSkuList: List<String>) {

    companion object {
        private const val COVERS_DIRECTORY = "covers/"
    }

    val elementDataA = ObservableArrayList<DataA>()

    init {
        elementDataA.clear()

        // Both casts throw ClassCastException if the application object does not implement these
        // types.
        val favoritesRepository = (context.applicationContext as WeatherShotApplication).favoritesRepository
        val skinSetsRepository = (context.applicationContext as SkinSetsRepositoryProvider).skinSetsRepository


        val favoritesElementIdList: List<String> = favoritesRepository.queryAll()
        // With no favorites there is no Favorites group, so the catalog starts with the first skin
        // set.
        if (favoritesElementIdList.isNotEmpty()) {
            val favoritesElementDataList = ObservableArrayList<DataB>()

            for (elementId in favoritesElementIdList) {
                val entry = skinSetsRepository.findSkinBySkinId(elementId)

                val skinSet = skinSetsRepository.getSkinSets()[entry.index]

                // Favorites from locked premium sets are hidden
                if (skinSet.isPremium && !subscriber && !purchasesSkuList.contains(skinSet.sku)) {
                    continue
                }

                // entry.index selects the set and entry.value.index the skin within it; favorites
                // reaching here passed the lock check, so purchased is true.
                val elementDataB = DataB(skinIndex = entry.value.index, skinSetIndex = entry.index, purchased = true, coverPath = COVERS_DIRECTORY + entry.value.value.cover)
                favoritesElementDataList.add(elementDataB)
            }

            elementDataA.add(DataA(title = "Favorites", purchased = true, elementDataB = favoritesElementDataList))
        }


        for ((index, skinSet) in skinSetsRepository.getSkinSets().withIndex()) {
            val title = skinSet.name
            val purchased = !(skinSet.isPremium && !subscriber && !purchasesSkuList.contains(skinSet.sku))

            val elementDataList = ObservableArrayList<DataB>()

            val elementDataB: MutableList<DataB> = skinSet.skinArray.withIndex().mapTo(ArrayList()) {
                DataB(skinIndex = it.index, skinSetIndex = index, purchased = purchased, coverPath = COVERS_DIRECTORY + it.value.cover)
            }

            elementDataList.addAll(elementDataB)

            elementDataA.add(DataA(title = title.toString(), purchased = purchased, elementDataB = elementDataList))
        }

        // Purchased sets first
        if (elementDataA.size > 1) {
            // sortBy is stable and false sorts before true, so unlocked groups keep their order
            // ahead of locked ones; e.g. Favorites, locked A, free B becomes Favorites, B, A.
            elementDataA.sortBy { !it.purchased }
        }
    }
}
