package app.hilt.fragment;


import backstack.BackPressListener;
import app.camera.ui.ToolSelectionFragment;
import backstack.BackStackFragment;
import app.intro.IntroSlidesFragment;

/**
 * Back handler for several fragment kinds chosen by `type` (the kinds whose panels are not built stay aside in
 * BackPressHandlerParts.java). The fragment must be the class that
 * case casts to.
 */
public final class BackPressHandler implements BackPressListener
{
    public final int type;
    public final BackStackFragment fragment;

    public BackPressHandler(BackStackFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onBackPressed() {
        switch(this.type) {
            case 0:
                ((StickerEditorFragment) this.fragment).getParentFragmentManager()
                        .popBackStack();
                break;
            case 1:
                ((IntroSlidesFragment) this.fragment).requireFragmentManager().popBackStack();
                break;
            case 3:
                ((ToolSelectionFragment) this.fragment).getParentFragmentManager().popBackStack();
                break;
        }
    }
}
