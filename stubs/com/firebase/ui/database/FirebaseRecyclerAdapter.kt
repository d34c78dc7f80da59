// Stand-in for FirebaseUI's Realtime Database list adapter (firebase-ui-database, not served): a RecyclerView adapter
// over a database query's children, parsed into the model class; it listens while started (by its lifecycle owner or
// startListening) and redraws on each change.
package com.firebase.ui.database

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

class FirebaseRecyclerOptions<T> private constructor(val query: Query, val modelClass: Class<T>, val owner: LifecycleOwner?) {
    class Builder<T> {
        private var query: Query? = null
        private var modelClass: Class<T>? = null
        private var owner: LifecycleOwner? = null

        fun setQuery(query: Query, modelClass: Class<T>) = apply { this.query = query; this.modelClass = modelClass }

        fun setLifecycleOwner(owner: LifecycleOwner) = apply { this.owner = owner }

        fun build() = FirebaseRecyclerOptions(query!!, modelClass!!, owner)
    }
}

abstract class FirebaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder>(private val options: FirebaseRecyclerOptions<T>) :
    RecyclerView.Adapter<VH>(), ValueEventListener, DefaultLifecycleObserver {
    private var snapshots: List<DataSnapshot> = emptyList()

    init {
        options.owner?.lifecycle?.addObserver(this)
    }

    fun startListening() {
        options.query.removeEventListener(this)
        options.query.addValueEventListener(this)
    }

    fun stopListening() = options.query.removeEventListener(this)

    override fun onStart(owner: LifecycleOwner) = startListening()

    override fun onStop(owner: LifecycleOwner) = stopListening()

    override fun onDestroy(owner: LifecycleOwner) = owner.lifecycle.removeObserver(this)

    /**
     * Each change swaps in the whole child list and redraws every row, whereas FirebaseUI's
     * adapter tracks children one by one and notifies each insert, change, move and removal.
     */
    override fun onDataChange(snapshot: DataSnapshot) {
        snapshots = snapshot.children.toList()
        notifyDataSetChanged()
    }

    /**
     * Errors are dropped here; FirebaseUI's adapter hands them to its overridable onError.
     */
    override fun onCancelled(error: DatabaseError) {}

    override fun getItemCount() = snapshots.size

    fun getItem(position: Int): T = snapshots[position].getValue(options.modelClass)!!

    override fun onBindViewHolder(holder: VH, position: Int) = onBindViewHolder(holder, position, getItem(position))

    protected abstract fun onBindViewHolder(holder: VH, position: Int, model: T)
}
