/*
 * Stand-in for the material-intro-screen library's MaterialIntroActivity, written for this
 * project: a ViewPager of the added slides over a "Back" and a "Next" button. Next (or a swipe)
 * goes on only if the current slide's canMoveFurther() allows it, else its error message is
 * toasted; Next on the last slide ("Done") calls onFinish(). The page takes the slide's background
 * colour and the buttons its buttons colour.
 */
package agency.tango.materialintroscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import agency.tango.materialintroscreen.animations.ViewTranslationWrapper;

/**
 * Builds its pager and button row entirely in onCreate, so addSlide needs onCreate to have run
 * first; each added slide refreshes the adapter and reapplies the current slide's colours and
 * button label. shownPosition records the last page accepted through showSlide, so a forward swipe
 * past a slide whose canMoveFurther() is false shows the toast and returns the pager to that page.
 * With the last-slide alpha exit enabled, Done fades the whole root to transparent before calling
 * onFinish().
 */
public class MaterialIntroActivity extends AppCompatActivity {

    // A fixed id, so slides the fragment manager restores after a restart find their pager.
    private static final int PAGER_ID = 0x00fffff0;

    private final List<SlideFragment> slides = new ArrayList<>();
    private LinearLayout root;
    private ViewPager pager;
    private Button backButton, nextButton;
    private ViewTranslationWrapper backButtonTranslationWrapper;
    private boolean alphaExitTransition;
    private int shownPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        pager = new ViewPager(this);
        pager.setId(PAGER_ID);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                backButtonTranslationWrapper.enterTranslate(position == 0 ? positionOffset : 1f);
            }

            @Override
            public void onPageSelected(int position) {
                if (position > shownPosition && !slides.get(shownPosition).canMoveFurther()) {
                    Toast.makeText(MaterialIntroActivity.this,
                            slides.get(shownPosition).cantMoveFurtherErrorMessage(), Toast.LENGTH_SHORT).show();
                    pager.setCurrentItem(shownPosition);
                    return;
                }
                showSlide(position);
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        backButton = new Button(this);
        backButton.setText("Back");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() > 0) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
            }
        });
        nextButton = new Button(this);
        nextButton.setText("Next");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveFurther();
            }
        });
        buttons.addView(backButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(nextButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        backButtonTranslationWrapper = new ViewTranslationWrapper(backButton);
        setContentView(root);
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        pager.getAdapter().notifyDataSetChanged();
        showSlide(pager.getCurrentItem());
    }

    public void enableLastSlideAlphaExitTransition(boolean enable) {
        alphaExitTransition = enable;
    }

    public ViewTranslationWrapper getBackButtonTranslationWrapper() {
        return backButtonTranslationWrapper;
    }

    public void onFinish() {
        finish();
    }

    private void moveFurther() {
        int position = pager.getCurrentItem();
        SlideFragment slide = slides.get(position);
        if (!slide.canMoveFurther()) {
            Toast.makeText(this, slide.cantMoveFurtherErrorMessage(), Toast.LENGTH_SHORT).show();
        } else if (position < slides.size() - 1) {
            pager.setCurrentItem(position + 1);
        } else if (alphaExitTransition) {
            root.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    onFinish();
                }
            });
        } else {
            onFinish();
        }
    }

    private void showSlide(int position) {
        shownPosition = position;
        SlideFragment slide = slides.get(position);
        root.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        int buttonsColor = ContextCompat.getColor(this, slide.buttonsColor());
        backButton.setBackgroundColor(buttonsColor);
        nextButton.setBackgroundColor(buttonsColor);
        nextButton.setText(position == slides.size() - 1 ? "Done" : "Next");
        backButtonTranslationWrapper.enterTranslate(position == 0 ? 0f : 1f);
    }
}
