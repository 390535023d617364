/*
 * Stand-in for the material-intro-screen library's SlideFragment, written for this project: one
 * intro page, with its colours (colour resource ids) and whether the user may go past it.
 */
package agency.tango.materialintroscreen;

import android.support.v4.app.Fragment;

public abstract class SlideFragment extends Fragment {

    public abstract int backgroundColor();

    public abstract int buttonsColor();

    public boolean canMoveFurther() {
        return true;
    }

    public String cantMoveFurtherErrorMessage() {
        return "Please finish this page first";
    }
}
