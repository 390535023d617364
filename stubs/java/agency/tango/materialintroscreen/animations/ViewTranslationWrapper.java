/*
 * Stand-in for the material-intro-screen library's ViewTranslationWrapper, written for this
 * project: holds the translation applied to one of the intro's views as it enters.
 */
package agency.tango.materialintroscreen.animations;

import android.view.View;

public class ViewTranslationWrapper {

    private final View view;
    private IViewTranslation enterTranslation;

    public ViewTranslationWrapper(View view) {
        this.view = view;
    }

    public void setEnterTranslation(IViewTranslation enterTranslation) {
        this.enterTranslation = enterTranslation;
    }

    public void enterTranslate(float percentage) {
        if (enterTranslation != null) {
            enterTranslation.translate(view, percentage);
        }
    }
}
