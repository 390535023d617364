/*
 * Stand-in for the material-intro-screen library's IViewTranslation, written for this project: how
 * a view changes as the intro pages, percentage going from 0 to 1.
 */
package agency.tango.materialintroscreen.animations;

import android.view.View;

public interface IViewTranslation {

    void translate(View view, float percentage);
}
