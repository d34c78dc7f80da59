/*
 * Reverse-geocodes the tracker's best location into one address on the IO dispatcher and hands it
 * back through the passed reference.
 */
package app.viewmodel.data

import android.location.Address
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mobi.cylerix.photoweather.viewmodels.PostsViewModel

suspend fun lastLocationAddress(viewModel: PostsViewModel, address: Ref.ObjectRef<Address>): Unit? {
    // Without a known location nothing is looked up and no result is produced.
    val location = viewModel.locationTracker?.getBestLocation() ?: return null

    val addressList: List<Address>? = withContext(Dispatchers.IO) {
        viewModel.geocoderWrapper?.geocoder?.getFromLocation(location.getLatitude(), location.getLongitude(), 1)
    }
    // An empty or null geocoder result stores null, overwriting any earlier address; returning
    // Unit signals that a lookup ran.
    address.element = if (addressList != null) addressList.firstOrNull() else null
    return Unit
}
