// Moved aside from RadioCheckedListener.java so that the post report's case (1) builds: case 0 (the callbacks2
// ResultDialogFragment's choice) and the feedback dialog's case wait for their dialogs. This file stays out of the
// build (build/left-out.txt).
// import app.feedback.FeedbackDialogBinding;
			case 0 :
				((ResultDialogFragment) this.target).resultId = ((checkedId == R.id.result_positive) ? 0 : 1);
				return;
			default :
				final FeedbackDialogBinding feedbackBinding = (FeedbackDialogBinding) this.target;
				((EditText) feedbackBinding.customReasonInput).setVisibility(((checkedId == R.id.reasonOther) ? View.VISIBLE : View.GONE));
				final Button feedbackSubmitButton = (Button) feedbackBinding.submitButton;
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
