package app.settings

// Moved aside from WidgetCallback.invoke so that the post editor's save (mode 3) builds: the settings' category list
// (QueryResult, the shrunk ListPreference members), photo details' import (app.fabmenu.MenuBinding, UriActions,
// ActivityLauncher) and the sign-in greeting (SocialLoginDialog.showProgress). These go back in place once those
// classes build. This file stays out of the build (build/left-out.txt).

            0 -> {
                val qs = result as QueryResult
                // Documents carrying customCategoryType are left out of the list.
                val catDocs = qs.documents()
                    .filter { !it.hasField("customCategoryType") }
                // Names and slugs come from the same filtered list, keeping labels and values
                // index-aligned after the seeded first entry; a missing name becomes an empty
                // string.
                val names = catDocs.map { it.getStringField("name") }.map { it ?: "" }
                (state as ArrayList<String>).addAll(names)
                val slugs = catDocs.map { it.key.path.lastSegment() }
                (container as ArrayList<String>).addAll(slugs)

                (payload as ListPreference).run {
                    F(state.toTypedArray())
                    W = container.toTypedArray()
                    val key = n
                    // With no stored value, "0" is selected.
                    G((extra as SharedPreferences).getString(key, "0"))
                    // A stored slug no longer present, say a hidden category, falls back to index
                    // 0 for the summary.
                    val idx = container.indexOf(X).let { if (it < 0) 0 else it }
                    y(state[idx])
                }
            }
            1 -> {
                ((state as MenuBinding).fabMenu as FloatingActionMenu).a(true)
                UriActions.start(
                    container as Context,
                    payload as Uri,
                    extra as ActivityLauncher
                )
            }
            2 -> {
                val d = state as SocialLoginDialog
                // The result is set before dismissing; dismissAllowingStateLoss avoids a throw if
                // state is already saved.
                d.showProgress(false)
                Toast.makeText(
                    (container as HiltContextWrapper).applicationContext,
                    "Hi " + (payload as SocialUser).displayName + "!",
                    Toast.LENGTH_LONG
                ).show()
                d.resultData = extra as Bundle
                d.resultCode = Activity.RESULT_OK
                d.dismissAllowingStateLoss()
            }
