/*
 * Shows two Base64-encoded images from the launching intent's extras as a two-page swipeable pager
 * in landscape, and reports the user's choice to the caller as the activity result. onCreate
 * builds the row of page-indicator dots and wires a page listener that lights the current dot and
 * relabels the front/back button. It attaches the adapter only after that. The adapter makes one
 * PreviewSlideFragment per page and feeds it the image string, which the fragment decodes to a
 * bitmap once its view exists. The next button finishes with result code 1; the back key, the
 * front/back button and its arrow finish with 0.
 */
package com.rensatec.netcashar.modules.depositos.digitales;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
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

public class DepositoDigitalPreviewActivity extends BaseFragmentActivity {

    /**
     * Holds one preview page; its image reaches it only through the fragment arguments.
     */
    public static class PreviewSlideFragment extends Fragment {
        private String imageData;
        private ImageView previewImage;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The inflated layout must contain preview_img, which onViewCreated looks up.
            return inflater.inflate(R.layout.fragment_preview_slide, container, false);
        }

        /**
         * Must be called before the fragment is added. The image is kept in the arguments, so a
         * fragment that the pager restores decodes it too. The index is not stored.
         */
        public void setImageData(int index, String imageData) {
            Bundle arguments = new Bundle();
            arguments.putString("imageData", imageData);
            setArguments(arguments);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Relies on setImageData having run before the fragment was added; without arguments
            // there is nothing to read here.
            imageData = getArguments().getString("imageData");
            byte[] decodedString = Base64.decode(imageData, Base64.DEFAULT);
            // If the decoded bytes are not an image format BitmapFactory understands,
            // decodeByteArray returns null and the ImageView is left empty.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            previewImage = view.findViewById(R.id.preview_img);
            previewImage.setImageBitmap(decodedByte);
        }
    }

    /**
     * Not static, so getItem can read the enclosing activity's intent.
     */
    public class PreviewPagerAdapter extends FragmentPagerAdapter {
        public PreviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Extras are read again each time a page fragment is created, so both images must stay
            // in the launching intent.
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            PreviewSlideFragment fragment = new PreviewSlideFragment();
            // Position 0 takes the extra under "fr"; position 1 takes the one under "bck".
            fragment.setImageData(position, extras.getString(position==0?"fr":"bck"));
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two, the same as nPages in onCreate and the number of dots; changing one
            // means changing the others.
            return 2;
        }
    }

    private PreviewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;

    /**
     * Result 1 means the user accepted with the next button; 0 covers every way back out.
     */
    private void finishWithResult(boolean result) {
        setResult(result ? 1 : 0, null);
        finish();
    }

    /**
     * On the first call pagerAdapter is null, so the pager starts at page 0; a later call keeps
     * the page that was showing before the adapter was replaced.
     */
    private void setupAdapter() {
        int returnPosition = 0;
        if (pagerAdapter != null) {
            returnPosition = viewPager.getCurrentItem();
        }
        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager());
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
                // Converts 8 dp to pixels for the current density and uses it as padding on every
                // side.
                int p = Tools.dpToPixelsRes(getResources(), 8);
                dot.setLayoutParams(layoutParams);
                dot.setPadding(p,p,p,p);
                dotsLayout.addView(dot);
            }
            if (dotsLayout.getChildCount() >= 0) {
                // Because size > 0, at least one dot exists here, so dot 0 is lit to match the
                // pager's starting page.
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
                            // with dots at x=0 and x=40 and page 1 current, a tap at x=10 goes
                            // back a page, while a tap at x=50 does nothing because page 1 is the
                            // last.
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
                        // Every event is consumed, including ACTION_DOWN, which the view must
                        // accept in order to receive the matching ACTION_UP.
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
     * Smooth-scrolls only when a later page exists; on the last page it does nothing.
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
     * Smooth-scrolls back unless already on page 0, where it does nothing.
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
        // Callers of getActionBar always get null from this activity.
        return null;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The back key ends with result 0 instead of going through super.onBackPressed.
        finishWithResult(false);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_capture_preview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        dotsLayout = findViewById(R.id.dotLayout);
        viewPager = findViewById(R.id.slideViewPager);
        Button nextButton = findViewById(R.id.nextButton);
        Button frontOrBackButton = findViewById(R.id.btnFrontOrDorso);
        ImageButton frontOrBackArrowButton = findViewById(R.id.btnFrontOrDorsoArrow);
        int nPages = 2;
        // With two pages, a limit of 1 keeps both fragments alive, so swiping back does not
        // rebuild a page and decode its image again.
        viewPager.setOffscreenPageLimit(nPages-1);
        // The dots are built before any page change can fire onPageSelected, which indexes into
        // them.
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
                // 2-1 is the last page index: page 0 shows the front label and page 1 the back
                // label.
                int buttonTextRes = position < (2-1) ? R.string.captura_cheque_frente_label : R.string.captura_cheque_dorso_label;
                frontOrBackButton.setText(buttonTextRes);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Shared by the label button and its arrow, so both end the activity with result 0.
        View.OnClickListener backOrFrontOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(false);
                finish();
            }
        };

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(true);
                finish();
            }
        });
        frontOrBackButton.setOnClickListener(backOrFrontOnClickListener);
        frontOrBackArrowButton.setOnClickListener(backOrFrontOnClickListener);

        // The adapter is attached last, after the dots and listeners it depends on are in place.
        setupAdapter();
    }

}
