package app.explore

import androidx.recyclerview.widget.LinearLayoutManager
import databinding.ExploreBinding

/** The vertical layout of the explore screen's result list. */
class ExploreLayoutManager(binding: ExploreBinding) : LinearLayoutManager(binding.root.context)
