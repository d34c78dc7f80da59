package mirinor

import androidx.lifecycle.MutableLiveData
import databinding.DialogBadgeDetailBinding
import kotlin.jvm.internal.Ref
import mobi.cylerix.photoweather.features.social.model.BadgeData
import mobi.cylerix.photoweather.features.social.model.SocialUser

/**
 * The badge dialog's two progress hooks. Made with a badge it observes the progress and shows it for
 * that badge; made with the progress live data it is the group list's click listener: the dialog
 * shows the clicked badge with the progress known so far.
 */
class BadgeObserver private constructor(
    val fragment: MiriNorFragment,
    val binding: DialogBadgeDetailBinding,
    val badgeData: BadgeData?,
    val adapterRef: Ref.ObjectRef<BadgesAdapter?>,
    val user: SocialUser?,
    val progress: MutableLiveData<Int?>?
) : (Any?) -> Unit {

    constructor(fragment: MiriNorFragment, binding: DialogBadgeDetailBinding, badgeData: BadgeData,
                adapterRef: Ref.ObjectRef<BadgesAdapter?>, user: SocialUser?) :
            this(fragment, binding, badgeData, adapterRef, user, null)

    constructor(binding: DialogBadgeDetailBinding, fragment: MiriNorFragment, user: SocialUser?,
                adapterRef: Ref.ObjectRef<BadgesAdapter?>, progress: MutableLiveData<Int?>) :
            this(fragment, binding, null, adapterRef, user, progress)

    override fun invoke(value: Any?) {
        if (badgeData != null) {
            if (value != null) fragment.updateProgress(binding, badgeData, adapterRef.element, user, value as Int)
            return
        }
        val clicked = value as BadgeData
        binding.titleTextView.text = clicked.name
        binding.labelTextView.text = clicked.description
        fragment.loadBadgeImage(binding, clicked, user, false)
        binding.dateGroup.removeAllViews()
        fragment.updateProgress(binding, clicked, adapterRef.element, user, progress?.value ?: 0)
    }
}
