// ViewItemLogger's EditorFragment branch, moved aside until EditorFragment builds (it creates no ViewItemLogger yet).
// This file stays out of the build (build/left-out.txt).
package app.camera.ui

/*
            else -> {
                val fragment = owner as EditorFragment
                if (result) {
                    val cachedSkin = fragment.skinsSetsRepository.getDetails(fragment.cameraState.skinSetName.d()!!)
                    if (cachedSkin != null) {
                        val firebaseAnalytics = (fragment.analytics as AnalyticsRegistry)
                            .getAnalytics("firebase")
                        firebaseAnalytics?.accept(
                            Bundle(2).apply {
                                val itemId = pageItem?.id ?: "configurationAssociatedWithOverlayViewPager"
                                putString(
                                    "item_id",
                                    itemId,
                                )
                                putString(
                                    "item_name",
                                    "${cachedSkin.name}_${(binding as AdContainerBinding).viewPager.currentItem}",
                                )
                            },
                            "view_item",
                        )
                    }
                }
                fragment.cameraState.skinSetRequest.k(value)
            }
*/
