/*
 * Radio-group listener shared by three report and result screens. kind picks how a checked id
 * updates the target: a stored result value, or the visibility of a free-text field and the
 * enabled look of a submit button.
 */
package app.callbacks2;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import app.databinding.ReportUserDialogFragmentBinding;
import dialogviews.ReportDialogBinding;

import mobi.cylerix.photoweather.R;

/**
 * kind fixes the type of target. 0 means ResultDialogFragment, 1 means ReportDialogBinding, and
 * any other value means ReportUserDialogFragmentBinding (the report-user dialog, kind 2). A mismatch throws ClassCastException.
 */
public final class RadioCheckedListener
		implements
		RadioGroup.OnCheckedChangeListener {
	public final Object target;

	public final int kind;

	public RadioCheckedListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override public final void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(this.kind){
			case 0 :
				((ResultDialogFragment) this.target).resultId = ((checkedId == R.id.result_positive) ? 0 : 1);
				return;
			case 1 :
				final ReportDialogBinding binding = (ReportDialogBinding) this.target;
				// The reason field shows only for radio_reason_6. GONE hides it for every other id
				// and also frees its layout space.
				binding.reasonLayout.setVisibility(((checkedId == R.id.radio_reason_6) ? View.VISIBLE : View.GONE));
				final Button submitButton = binding.submitButton;
				// View.NO_ID (-1) arrives when the group has no checked button. Any real id
				// enables submit at full opacity.
				if ((checkedId != View.NO_ID)) {
					submitButton.setEnabled(true);
					submitButton.setAlpha((float) 1.0);
					final Drawable bg = submitButton.getBackground();
					if ((bg != null)) {
						// Removing the filter undoes the grey tint from the disabled branch. A
						// button without a background skips the tint in both branches.
						bg.setColorFilter((ColorFilter) null);
					}
				}else {
					submitButton.setEnabled(false);
					// Half opacity plus a grey MULTIPLY filter marks the button as unusable until
					// a reason is picked.
					submitButton.setAlpha((float) 0.5);
					final Drawable bg = submitButton.getBackground();
					if ((bg != null)) {
						bg.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
					}
				}
				return;
			default :
				final ReportUserDialogFragmentBinding feedbackBinding = (ReportUserDialogFragmentBinding) this.target;
				// Mirrors kind 1: the text box appears only for reasonOther, and submit enables
				// once any id other than NO_ID is checked.
				feedbackBinding.editTextReason.setVisibility(((checkedId == R.id.reasonOther) ? View.VISIBLE : View.GONE));
				final Button feedbackSubmitButton = feedbackBinding.buttonSubmit;
				if ((checkedId != View.NO_ID)) {
					feedbackSubmitButton.setEnabled(true);
					feedbackSubmitButton.setAlpha((float) 1.0);
					final Drawable bg = feedbackSubmitButton.getBackground();
					if ((bg != null)) {
						bg.setColorFilter((ColorFilter) null);
					}
				}else {
					feedbackSubmitButton.setEnabled(false);
					feedbackSubmitButton.setAlpha((float) 0.5);
					final Drawable bg = feedbackSubmitButton.getBackground();
					if ((bg != null)) {
						bg.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
					}
				}
		}
	}

}
