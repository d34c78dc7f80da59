// Moved aside from RadioCheckedListener.java so that the post report's case (1) builds: case 0 (the callbacks2
// ResultDialogFragment's choice) waits for its dialog. This file stays out of the build (build/left-out.txt).
			case 0 :
				((ResultDialogFragment) this.target).resultId = ((checkedId == R.id.result_positive) ? 0 : 1);
				return;
