package mobi.cylerix.photoweather.room.viewmodel

import androidx.lifecycle.ViewModel

/** The view model over the saved media details (MediaRepository) that ViewModelFactory hands out. */
class PictureDetailsViewModel : ViewModel()
