package mobi.cylerix.photoweather.room.viewmodel

import androidx.lifecycle.ViewModel

/** The view model over the days' info (DayInfoStore) that ViewModelFactory hands out. */
class DayInfoViewModel : ViewModel()
