package mobi.cylerix.photoweather.room.viewmodel

import androidx.lifecycle.ViewModel

/** The view model over the texts the user typed that ViewModelFactory hands out. */
class UserTextViewModel : ViewModel()
