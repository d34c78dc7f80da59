/*
 * Handles back presses for several panel types. The switch on type picks the class that
 * this.fragment is cast to, then calls R() on its fragment manager. For most types it also builds
 * a closing event from the panel's state and hands it to EventBus.b().f.
 */
package app.hilt.fragment;

// Moved aside from BackPressHandler.java: the cases of panels that are not built (panels.*, options.*, popups.*,
// photos.ui.PhotoEditorFragment, aspectratio.ui.AspectRatioFragment). This file stays out of the build (build/left-out.txt).
final class BackPressHandlerParts {
    void onBackPressed() {
        switch (this.type) {
            // Cases 2 and 4 to 7 call R() before building the event. In cases 4 to 7 the field
            // copied into the event must still be readable after that call.
            case 2:
                ((PanelFragment) this.fragment).requireFragmentManager().R();
                EventBus.b().f(new PanelClosedEvent());
                break;
            case 4:
                ValuePanelFragment valuePanel = (ValuePanelFragment) this.fragment;
                valuePanel.requireFragmentManager().R();
                EventBus.b().f(new ValuePanelClosedEvent(valuePanel.currentValue));
                break;
            case 5:
                SelectionPanelFragment selectionPanel = (SelectionPanelFragment) this.fragment;
                selectionPanel.requireFragmentManager().R();
                EventBus.b().f(new SelectionPanelClosedEvent(selectionPanel.currentSelection));
                break;
            case 6:
                AspectRatioFragment aspectRatioFragment = (AspectRatioFragment) this.fragment;
                aspectRatioFragment.requireFragmentManager().R();
                EventBus.b()
                        .f(new AspectRatioSelectedEvent(aspectRatioFragment.defaultAspectRatio));
                break;
            case 7:
                OptionSheetFragment optionSheet = (OptionSheetFragment) this.fragment;
                optionSheet.requireFragmentManager().R();
                EventBus.b().f(new OptionSheetClosedEvent(optionSheet.currentOption));
                break;
            // Case 8 reverses the order, sending its event before R(), and uses the parent
            // fragment manager. With no arguments, or no "default_filter_id" key, the filter id is
            // 0.
            case 8:
                PhotoEditorFragment photoEditor = (PhotoEditorFragment) this.fragment;
                int filterId = 0;
                Bundle arguments = photoEditor.getArguments();
                if (arguments != null) {
                    filterId = arguments.getInt("default_filter_id");
                }

                EventBus.b().f(new FilterSelectedEvent(filterId));
                photoEditor.getParentFragmentManager()
                        .R();
                break;
            // Case 9 sends no event.
            case 9:
                ((PopupFragment) this.fragment).requireFragmentManager()
                        .R();
                break;
            // Every other type value, including 0, 1 and 3, casts the fragment to
            // EditorPopupFragment, so a fragment of any other class throws ClassCastException.
            // prepareToClose runs before R().
            default:
                ((EditorPopupFragment) this.fragment).prepareToClose();
                ((EditorPopupFragment) this.fragment).requireFragmentManager()
                        .R();
        }
    }
}
