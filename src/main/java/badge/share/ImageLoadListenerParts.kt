package badge.share

// Moved aside from ImageLoadListener.kt so that its SHARE branch (PostsViewModel) builds: the first commit's LOGO
// lines, which post runnable.LogoRunnable (not in the first commit; the built LOGO branch sets the logo itself), and
// the photo-holder branch (else), which nothing creates (DynamicLogo asks for LOGO, PostsViewModel for SHARE) and
// whose handlers.ImageSetterRunnable is not in the first commit. This file stays out of the build (build/left-out.txt).

import handlers.ImageSetterRunnable
import mobi.cylerix.photoweather.presentation.ui.customviews.other.DynamicLogo
import photos.ui.PhotoViewHolder
import runnable.LogoRunnable

    // onResourceReady
            LOGO -> {
                (resource as Bitmap).let { logo ->
                    (this.target as DynamicLogo).logoImage.post(LogoRunnable(5, this, logo))
                }
                false
            }
            else -> {
                (resource as Bitmap).let { logo ->
                    val holder = this.target as PhotoViewHolder
                    holder.imageView.post(ImageSetterRunnable(8, holder, logo))
                }
                true
            }

    // onLoadFailed
            LOGO -> {
                // the ImageView is left blank
                false
            }
            else -> {
                Log.e("Glide", "Couldn't load filter ${(this.target as PhotoViewHolder).absoluteAdapterPosition} image", e)
                true
            }
