package app.social.feed

// Moved aside from PostMapReadyCallback.kt so that its post-detail mode (0) builds: the other modes serve
// PostDetailDialog, the other version of the post detail, which stays out of the build.
// This file stays out of the build (build/left-out.txt).

            else -> {
                val dialog = fragment as PostDetailDialog
                // The dialog map centres on the post at zoom level 4.
                googleMap.c(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            dialog.post.latitude,
                            dialog.post.longitude,
                        ), 4f,
                    )
                )
                val mapView = target as MapView
                // Drives the map view's deferred lifecycle before entering ambient mode
                val lifecycleHelper: DeferredLifecycleHelper = mapView.b
                lifecycleHelper.i(null, p6.e_2(lifecycleHelper, 1))
                mapView.onEnterAmbient(null)
                // 8dp in pixels, e.g. 24 px at density 3.0.
                val margin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8f,
                    (context as HiltContextWrapper).resources.displayMetrics,
                ).toInt()
                // -1 is MATCH_PARENT for both width and height.
                val layoutParams = ViewGroup.MarginLayoutParams(-1, -1)
                layoutParams.setMargins(margin, margin, margin, margin)
                // Index 0 puts the map beneath the container's other children; nothing is added
                // when binding is null.
                dialog.binding?.mapContainer?.addView(mapView, 0, layoutParams)
                dialog.binding?.photoPlaceholderView?.visibility = View.GONE
                var displayTemperature = dialog.post.displayTemperature
                if (displayTemperature == null) {
                    displayTemperature = dialog.post.temperature
                }
                dialog.binding?.let {
                    it.postDetailTemperatureView.apply {
                        if (displayTemperature != null) {
                            setBackgroundResource(2131231489)
                            background?.setTint(TemperatureColors.colorFor(displayTemperature))
                            text = TemperatureFormatter(context, dialog.settings)
                                .format(displayTemperature, DegreeStyle.SHORT)
                        } else {
                            setBackgroundResource(2131231488)
                        }
                        visibility = View.VISIBLE
                    }
                }
            }
