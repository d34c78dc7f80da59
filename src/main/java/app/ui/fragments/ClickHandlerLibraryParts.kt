/*
 * One click listener whose kind number, chosen at creation, picks the branch; target is cast to
 * that branch's type and acted on, so a target of the wrong type for its kind throws
 * ClassCastException. Most branches dismiss a dialog, forward the click to another view, or hand
 * target and the clicked view to a static function of target's class.
 */
package app.ui.fragments

// Moved aside from ClickHandler.kt: the branches of this merged click listener that hold pasted
// library internals (Apptentive, AppLovin, InMobi, Facebook, Material) or wait for other screens'
// classes. This file stays out of the build (build/left-out.txt).

import account.FragmentEditAccountBinding
import android.widget.Button
import apptentive.com.android.feedback.link.view.NavigateTolinkActivity
import apptentive.com.android.feedback.messagecenter.view.ImagePreviewActivity
import apptentive.com.android.feedback.messagecenter.view.custom.MessageCenterAttachmentThumbnailView
import apptentive.com.android.feedback.survey.viewmodel.SurveyFooterListItem
import apptentive.com.android.feedback.textmodal.TextModalDialogFragment
import apptentive.com.android.feedback.textmodal.TextModalViewModel
import bindings.CommentInputBinding
import bindings.MenuBinding
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.facebook.internal.S_2
import com.facebook.login.j_2
import com.github.clans.fab.FloatingActionButton
import com.google.android.material.datepicker.k_2
import com.google.android.material.textfield.TextInputLayout
import com.inmobi.media.O6_2
import com.inmobi.media.k2
import ee.ColorPickerDialog
import dialogs.InfoDialogFragment
import editor.EditorFragment
import editor.EditorNoticeDialog
import editor.EditorPromptDialog
import editor.EditorResultDialog
import editor.EditorTipDialog
import location.LocationPromptDialog
import mobi.cylerix.photoweather.presentation.ui.activities.WidgetSettingsActivity
import search.SearchFragment

//     fun onClick(view: View) { when (kind) {
            1 -> {
                val fragment = target as LocationPromptDialog
                // resultCode is set to 0 before dismiss(), so it already holds 0 when the dialog
                // closes; kind 12 does the same for EditorResultDialog.
                fragment.resultCode = 0
                fragment.dismiss()
            }
            3 -> NavigateTolinkActivity.k(target as NavigateTolinkActivity, view)
            4 -> ImagePreviewActivity.k(target as ImagePreviewActivity, view)
            /**
             * Here target is a lambda, not a view owner, and goes with the view to the static
             * function.
             */
            5 -> MessageCenterAttachmentThumbnailView.a(target as () -> Unit, view)
            6 -> SurveyFooterListItem.ViewHolder.a(target as SurveyFooterListItem.ViewHolder, view)
            7 -> {
                TextModalDialogFragment.M(target as TextModalViewModel.ActionModel.DismissActionModel, view)
            }
            8 -> {
                TextModalDialogFragment.L(target as TextModalViewModel.ActionModel.OtherActionModel, view)
            }

            10 -> {
                val editFragment = target as EditorFragment
                // While editing, the click does nothing; otherwise it acts as the back press.
                if (!editFragment.isEditing) {
                    editFragment.handleBackPress()
                }
            }
            11 -> {
                val menu = target as MenuBinding
                (menu.fab as FloatingActionButton).performClick()
            }
            12 -> {
                val fragment = target as EditorResultDialog
                fragment.resultCode = 0
                fragment.dismiss()
            }
            14 -> {
                val fragment = target as EditorNoticeDialog
                fragment.dismiss()
            }

            // 15 is in ClickHandler.kt.
            16 -> {
                // Shows the input layout and sets the button's text, then hides progress and hint
                // with INVISIBLE, which keeps their space, and the empty state with GONE, which
                // frees it.
                val binding = target as CommentInputBinding
                (binding.inputLayout as TextInputLayout).setVisibility(View.VISIBLE)
                (binding.button as Button).setText(2131952586)
                binding.progress.setVisibility(View.INVISIBLE)
                binding.hint.setVisibility(View.INVISIBLE)
                binding.emptyState.setVisibility(View.GONE)
            }

            17 -> MaxNativeAdView.b(target as MaxNativeAd, view)

            18 -> {
                val fragment = target as S_2
                fragment.cancel()
            }

            19 -> {
                val login = target as j_2
                login.N()
            }
            20 -> {
                // L() is not expected to return normally.
                val picker = target as k_2
                picker.L()
                throw NullPointerException()
            }
            21 -> {
                val binding = target as FragmentEditAccountBinding
                // Passing null clears the error shown under the field.
                binding.inputLayout.setError(null as CharSequence?)
            }
            22 -> {
                val search = target as SearchFragment
                search.clearSearch()
            }

            23 -> {
                val dialog = target as ColorPickerDialog
                dialog.dismiss()
            }

            26 -> {
                val dialog = target as InfoDialogFragment
                dialog.dismiss()
            }

            /**
             * Every kind without its own branch falls to the else below, so such a listener must
             * be given a k2 target.
             */
            28 -> O6_2.a(target as O6_2, view)

            else -> k2.a(target as k2, view)
//     } }
