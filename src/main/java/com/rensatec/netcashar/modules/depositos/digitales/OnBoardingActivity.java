/*
 * Runs a two-slide introduction in a swipeable pager and ends with a result telling the caller
 * whether the user went on (1) or closed it (0). onCreate builds the indicator dots and wires a
 * page listener that lights the current dot and changes the next button's label on the last slide.
 * It then attaches the adapter, which makes one OnboardingSlideFragment per position. Each
 * fragment picks its layout from the slide index kept in its arguments. The next button advances a
 * page until the last one, where it finishes with 1; skip finishes with 1 at once, and the close
 * button and back key finish with 0.
 */
package com.rensatec.netcashar.modules.depositos.digitales;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.util.Tools;

public class OnBoardingActivity extends BaseFragmentActivity {

    /**
     * Shows one slide: index 0 uses the first layout and any other index uses the second.
     */
    public static class OnboardingSlideFragment extends Fragment {
        /**
         * Read from the arguments that setSlideIndex leaves, so a fragment that the pager restores
         * keeps its slide.
         */
        private int slideIndex;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Requires setSlideIndex to have run before the view is created; otherwise there are
            // no arguments to read.
            slideIndex = getArguments().getInt("slideIndex");
            int layoutResId = R.layout.fragment_onboarding_slide1;
            // For example, position 1, or any nonzero index, selects the second slide layout.
            if (slideIndex != 0) {
                layoutResId = R.layout.fragment_onboarding_slide2;
            }
            return inflater.inflate(layoutResId, container, false);
        }

        public void setSlideIndex(int index) {
            Bundle arguments = new Bundle();
            arguments.putInt("slideIndex", index);
            setArguments(arguments);
        }
    }

    public class OnboardingPagerAdapter extends FragmentPagerAdapter {
        public OnboardingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter reuses a fragment it has already added for a position, so this
            // runs only when a page has no fragment yet.
            OnboardingSlideFragment fragment = new OnboardingSlideFragment();
            fragment.setSlideIndex(position);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match nPages in onCreate, since the next button counts pages by the number of
            // dots.
            return 2;
        }
    }

    private OnboardingPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;

    /**
     * Result 1 means the user went on through skip or the last next; 0 means close or back.
     */
    private void finishWithResult(boolean result) {
        setResult(result ? 1 : 0, null);
        finish();
    }

    /**
     * On the first call pagerAdapter is null, so the pager starts at page 0; later calls keep the
     * current page.
     */
    private void setupAdapter() {
        int returnPosition = 0;
        if (pagerAdapter != null) {
            returnPosition = viewPager.getCurrentItem();
        }
        pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(returnPosition);
    }

    /**
     * Builds one disabled dot per page, all off except the first. A size of 0 hides the row with
     * GONE, a size of 1 keeps its space but makes it INVISIBLE, and two or more show it and enable
     * tap navigation.
     */
    private void setupDots(int size) {
        dotsLayout.removeAllViews();
        if (size > 0) {
            for (int i=0; i<size; i++) {
                ImageView dot = new ImageView(this);
                dot.setImageResource(R.drawable.dot_off);
                dot.setEnabled(false);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Converts 8 dp to pixels for the screen density and uses it as padding on every
                // side.
                int p = Tools.dpToPixelsRes(getResources(), 8);
                dot.setLayoutParams(layoutParams);
                dot.setPadding(p,p,p,p);
                dotsLayout.addView(dot);
            }
            if (dotsLayout.getChildCount() >= 0) {
                ImageView firstDotImage = (ImageView)dotsLayout.getChildAt(0);
                if (firstDotImage != null) {
                    firstDotImage.setImageResource(R.drawable.dot_on);
                }
            }
            if (size > 1) {
                dotsLayout.setVisibility(View.VISIBLE);
                // Tapping left of the current dot goes back a page, otherwise forward
                dotsLayout.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction()==MotionEvent.ACTION_UP) {
                            // Both x and child.getX() are measured within dotsLayout. For example,
                            // with page 0 current and its dot at x=0, any tap at or to the right
                            // of it moves forward.
                            float x = event.getX();
                            int index = viewPager.getCurrentItem();
                            int nChilds = dotsLayout.getChildCount();
                            if (index >= 0 && index < nChilds) {
                                View child = dotsLayout.getChildAt(index);
                                if (x < child.getX()) {
                                    goToPreviousPage();
                                } else {
                                    goToNextPage();
                                }
                            }
                        }
                        // Consuming every event, including ACTION_DOWN, is what lets the row
                        // receive ACTION_UP.
                        return true;
                    }
                });
            } else {
                dotsLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            dotsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Moves forward with smooth scrolling only if a later page exists.
     */
    public void goToNextPage() {
        int index = viewPager.getCurrentItem();
        int nPages = pagerAdapter.getCount();
        int nextIndex = index+1;
        if (nextIndex < nPages) {
            viewPager.setCurrentItem(nextIndex,true);
        }
    }

    /**
     * Moves back with smooth scrolling unless already on page 0.
     */
    public void goToPreviousPage() {
        int index = viewPager.getCurrentItem();
        int previousIndex = index-1;
        if (previousIndex >= 0) {
            viewPager.setCurrentItem(previousIndex,true);
        }
    }

    @Override
    public ActionBar getActionBar() {
        return null;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The back key counts as closing and ends with result 0 instead of calling
        // super.onBackPressed.
        finishWithResult(false);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_onboarding);
        dotsLayout = findViewById(R.id.dotLayout);
        viewPager = findViewById(R.id.slideViewPager);
        Button skipButton = findViewById(R.id.skipButton);
        Button nextButton = findViewById(R.id.nextButton);
        ImageButton closeButton = findViewById(R.id.backButton);
        getIntent();
        int nPages = 2;
        // With two pages, a limit of 1 keeps both slides alive while swiping.
        viewPager.setOffscreenPageLimit(nPages-1);
        // Sets the first label here because onPageSelected fires only on later page changes, not
        // for the initial page 0.
        nextButton.setText(R.string.next);
        setupDots(nPages);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i=0; i<dotsLayout.getChildCount(); i++) {
                    if (i == position) {
                        ImageView dot = (ImageView)dotsLayout.getChildAt(i);
                        if (dot != null) {
                            dot.setImageResource(R.drawable.dot_on);
                        }
                    } else {
                        ImageView dot = (ImageView)dotsLayout.getChildAt(i);
                        if (dot != null) {
                            dot.setImageResource(R.drawable.dot_off);
                        }
                    }
                }
                // Position 0 shows the next label; position 1, the last slide, shows the
                // take-pictures label.
                int buttonTextRes = position < (2-1) ? R.string.next : R.string.take_pics;
                nextButton.setText(buttonTextRes);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
                finish();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping gives the same result as finishing the slides.
                finishWithResult(true);
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the dot count as the page count. On page 0, nextIndex 1 < 2, so it
                // advances; on page 1, nextIndex 2 is not < 2, so it finishes with 1.
                int nextIndex = viewPager.getCurrentItem()+1;
                int nElements = dotsLayout.getChildCount();
                if (nextIndex < nElements) {
                    goToNextPage();
                } else {
                    finishWithResult(true);
                    finish();
                }
            }
        });

        // The adapter is attached only after the dots and listeners are in place.
        setupAdapter();
    }

}
