package app.social.feed

import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import layout.CallbackRegistry

class LogInViewHolder(binding: CallbackRegistry) : RecyclerView.ViewHolder(binding.root as ConstraintLayout) {

    /**
     * The cast throws ClassCastException at construction unless btnLogIn is a Button.
     */
    val logInButton: Button = binding.btnLogIn as Button
}
