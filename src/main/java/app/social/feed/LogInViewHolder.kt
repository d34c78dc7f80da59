package app.social.feed

import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import viewbinding.SocialLogBinding

class LogInViewHolder(binding: SocialLogBinding) : RecyclerView.ViewHolder(binding.root as ConstraintLayout) {

    /**
     * The cast throws ClassCastException at construction unless btnLogIn is a Button.
     */
    val logInButton: Button = binding.btnLogIn as Button
}
