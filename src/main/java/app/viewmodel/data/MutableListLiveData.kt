package app.viewmodel.data

import androidx.lifecycle.MutableLiveData

/** A LiveData of a list that tells its observers of each change of the list. */
class MutableListLiveData<T> : MutableLiveData<MutableList<T>>(ArrayList()) {
    fun setList(list: MutableList<T>) {
        value = list
    }

    fun addItem(item: T) {
        value = (value ?: ArrayList()).also { it.add(item) }
    }
}
