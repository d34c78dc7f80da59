package app.settings

// Moved aside from WidgetCallback.invoke so that the post editor's save (mode 3) and the widget settings' category list
// (mode 0) build: mode 1, photo details' import (app.fabmenu.MenuBinding, UriActions, ActivityLauncher), and mode 2,
// a sign-in greeting on SocialLoginDialog (showProgress): the first commit creates only modes 0 and 3. This file
// stays out of the build (build/left-out.txt).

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
