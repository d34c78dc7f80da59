/*
 * Screen whose add button, in one back-stack transaction, slides an emoji catalog into the bottom
 * container and hides whatever sits in the top container. When attached, it registers a back-press
 * key with the shared back-stack manager. It then binds that key to a listener that pops the
 * fragment back stack, which reverses the latest entry such as select_sticker.
 */
package mobi.cylerix.photoweather.fragments.stickers.c

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.example.backstackpressedmanager.api.AbstractFragment
import com.example.backstackpressedmanager.api.OnBackPressedListener

import kotlinx.android.synthetic.main.fragment_c.*

import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.fragments.stickers.catalog.EmojiCatalog

class FragmentC : AbstractFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Uses the same key that onAttach registered; returning true marks the press as handled.
        putRunnable("popBackStack", object : OnBackPressedListener {
            override fun onBackPressed(): Boolean {
                requireFragmentManager().popBackStack()
                return true
            }
        })

        add_button.setOnClickListener {
            val manager = requireFragmentManager()
            // Reuses an existing catalog fragment rather than adding a second one to the
            // container.
            val bottomFragment = manager.findFragmentById(R.id.template_item_container)

            val transaction = manager.beginTransaction()

            if (bottomFragment != null) {
                // show bottom fragment
                if (!bottomFragment.isVisible) {
                    // Custom animations apply to operations added after this call, so the call
                    // must come before attach.
                    transaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, R.anim.bottom_exit__300)
                    transaction.attach(bottomFragment)
                }
            } else {
                // add bottom fragment
                transaction.setCustomAnimations(R.anim.bottom_enter__300, R.anim.bottom_exit__300, R.anim.bottom_enter__300, R.anim.bottom_exit__300)
                // Tagging with the class name gives EmojiCatalog a non-null tag, which its
                // onAttach requires.
                transaction.add(R.id.template_item_container, EmojiCatalog.newInstance(), EmojiCatalog::class.java.name)
            }

            val topFragment = manager.findFragmentById(R.id.top_container)
            if (topFragment != null) {
                // hide top fragment
                if (topFragment.isVisible) {
                    // A zero means no animation for that slot, so only the top fragment's exit and
                    // pop-enter are animated.
                    transaction.setCustomAnimations(0, R.anim.top_exit__300, R.anim.top_enter__300, 0)
                    transaction.detach(topFragment)
                }
            }

            // Recording the transaction lets a single popBackStack reverse both the bottom and the
            // top changes.
            transaction.addToBackStack("select_sticker")
            transaction.commit()
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        val backStackPressedManager = this.backStackPressedManager
        // tag!! throws if this fragment was added without a tag. onAttach runs before
        // onActivityCreated binds the listener to this key.
        backStackPressedManager.addToBackStack(-1, tag!!, "popBackStack")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_c, container, false)
    }

    companion object {

        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment FragmentC.
         */
        fun newInstance(): FragmentC {
            return FragmentC()
        }
    }
}
