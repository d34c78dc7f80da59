package app.workspace

// Moved aside from TabSelectionListener.onTabSelected until app.ui.SocialFragment and a GalleryFragment build:

import app.journal.PlacesFragment
import app.ui.SocialFragment
import app.ui2.GalleryFragment
import mobi.cylerix.photoweather.R

//     when (type) {
            2 -> {
                val fragment = target as SocialFragment
                val e = tab.position
                // Only positions 0 and 1 exist here. Any other position throws.
                if (e != 0) {
                    if (e != 1) {
                        throw UnknownError("unknown position")
                    } else if (fragment.isAdded) {
                        // Committing after state is saved throws IllegalStateException, so the
                        // swap is skipped then. The instanceof check keeps a reselect from
                        // rebuilding the fragment already shown, and the click is logged only when
                        // a swap happens.
                        if (!fragment.isStateSaved && fragment.parentFragmentManager.findFragmentById(R.id.fragment_container) !is PlacesFragment) {
                            fragment.parentFragmentManager.beginTransaction().apply {
                                setCustomAnimations(R.anim.frag_enter, R.anim.frag_leave, 0, 0)
                                replace(R.id.fragment_container, PlacesFragment.newInstance(), PlacesFragment::class.java.name)
                            }.commit()
                            fragment.analyticsCenter.getAnalytics("firebase")?.accept(null, "tab_ws_journal_click")
                        }
                    }
                } else {
                    if (fragment.isAdded && !fragment.isStateSaved && fragment.parentFragmentManager.findFragmentById(R.id.fragment_container) !is GalleryFragment) {
                        fragment.parentFragmentManager.beginTransaction().apply {
                            setCustomAnimations(R.anim.frag_enter, R.anim.frag_leave, 0, 0)
                            replace(R.id.fragment_container, GalleryFragment.newInstance(), GalleryFragment::class.java.name)
                        }.commit()
                        fragment.analyticsCenter.getAnalytics("firebase")?.accept(null, "tab_ws_gallery_click")
                    }
                }
                println("SocialFragment.onTabSelected")
            }

//     }
