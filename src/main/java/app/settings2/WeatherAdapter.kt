package app.settings2

import android.content.Context
import android.widget.ArrayAdapter
import app.photo.filters.WeatherIconRepository
import mobi.cylerix.photoweather.R

/** The text editor's weather list: one row per weather of the overlay's icon set. */
class WeatherAdapter(context: Context, val items: List<WeatherOption>, val repository: WeatherIconRepository) :
    ArrayAdapter<WeatherOption>(context, R.layout.emoji_row, items)
