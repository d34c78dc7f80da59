package app.social.feed

import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import viewbinding.SocialLogBinding

class LogInViewHolder(binding: SocialLogBinding) : RecyclerView.ViewHolder(binding.root as ConstraintLayout) {

    val logInButton: Button = binding.btnLogIn
}
