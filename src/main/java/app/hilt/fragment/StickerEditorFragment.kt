/*
 * Fragment that inflates the sticker menu layout and registers itself with the back-stack press
 * manager under its tag when attached. It sets back to pop the parent fragment manager. It also
 * wires the preview button to a TemperatureFormatter built from the parent fragment manager and
 * remoteConfig.
 */
package app.hilt.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.LayoutBinding
import app.shared.TemperatureFormatter
import remoteconfig.RemoteConfig

class StickerEditorFragment : HiltFragment() {

    companion object;

    /**
     * This must be assigned before onCreateView reads it; an earlier read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var remoteConfig: RemoteConfig

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // tag!! throws if the fragment was added without a tag.
        getBackStackPressedManager().register(tag!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View = run {
        val binding = LayoutBinding.inflate(inflater, container, false)
        // Back pops the sticker menu, as BackPressHandler's case 0 does.
        setPopBackStackRunnable { parentFragmentManager.popBackStack() }
        binding.previewButton.apply {
            val fm = parentFragmentManager
            val remoteConfig = remoteConfig
            val handler = TemperatureFormatter(fm, remoteConfig)
            setOnClickListener { handler.onClick(it) }
        }
        binding.root
    }
}
