/*
 * Shows the walkthrough slides held by the StartupProcess, one page per slide in a ViewPager, with
 * a row of dots and a skip/next/close button. The "NavigateFull" intent extra decides whether back
 * and the button step through the pages or close the walkthrough at once. Closing clears the
 * StartupProcess state and then finishes. SlidePagerAdapter reads the slide list from that process
 * when it is built, and each SlideFragment it makes holds one slide and the app's image cache. The
 * fragment asks the cache for the image and sizes it to the screen when the result comes back. A
 * configuration change replaces the adapter but keeps the current page.
 */
package com.rensatec.netcashar.modules.startup;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.ImageCache;
import com.rensatec.netcashar.core.ImageListener;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.VersionConfiguration;
import com.rensatec.netcashar.modules.startup.process.StartupProcess;

import java.util.ArrayList;

public class WalkthorughActivity extends BaseFragmentActivity
{
    /**
     * Holds one ImageView per slide; its child count also serves as the page count when the back
     * and skip handlers test for the last page.
     */
    private LinearLayout dotLayout;
    private ViewPager viewPager;
    private SlidePagerAdapter adapter;
    /**
     * When true, back and the button move forward one page until the last, then close; when false
     * they close at once.
     */
    private boolean navigateFull;

    /**
     * Clears the StartupProcess state before finishing so the walkthrough data is released along
     * with the screen.
     */
    private void closeWalkthrough() {
        StartupProcess startupProcess = getStartupProcess();
        if (startupProcess != null) {
            startupProcess.clearState();
        }

        finish();
    }

    /**
     * On the first call the adapter is still null, so the pager opens at page 0; later calls keep
     * the page the user was on.
     */
    private void resetAdapter() {
        int current = 0;
        if (adapter != null) {
            current = viewPager.getCurrentItem();
        }

        // A new adapter reads the slide list from the StartupProcess again.
        adapter = new SlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(current);
    }

    /**
     * The three cases: zero slides hide the row entirely (GONE), one slide shows a single lit dot
     * but keeps the row INVISIBLE with its space kept, and more than one makes the row visible and
     * tappable.
     */
    private void setupDots(final int count)
    {
        dotLayout.removeAllViews();

        if(count > 0) {
            for (int i = 0; i < count; i++) {
                ImageView dot = new ImageView(this);
                dot.setImageResource(R.drawable.dot_off);
                dot.setEnabled(false);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // Each dot gets 8dp of padding on every side, converted to pixels by Tools.
                int padding = Tools.dpToPixelsRes(getResources(), 8);

                dot.setLayoutParams(params);
                dot.setPadding(padding, padding, padding, padding);
                dotLayout.addView(dot);
            }

            // Select first
            if (dotLayout.getChildCount() >= 0) {
                ImageView dot = (ImageView)dotLayout.getChildAt(0);
                if (dot != null) {
                    dot.setImageResource(R.drawable.dot_on);
                }
            }

            if (count > 1) {
                dotLayout.setVisibility(View.VISIBLE);

                // A tap left of the current dot's x position goes back one page, and any other tap
                // goes forward. For example, if the current dot starts at x=100, a tap at x=60
                // shows the previous page.
                dotLayout.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            float x = motionEvent.getX();

                             // Determine if it was selected a left side or a right side
                            int current = viewPager.getCurrentItem();
                            int dots = dotLayout.getChildCount();
                            // Skips the tap when the pager index has no matching dot, such as when
                            // the adapter has more pages than dots.
                            if (current >= 0 && current < dots) {

                                View v = dotLayout.getChildAt(current);
                                if (x < v.getX()) {
                                    showPreviousPage();
                                }
                                else {
                                    showNextPage();
                                }
                            }
                        }

                        // Consumes every event; an onTouch that returns false for ACTION_DOWN
                        // would not be sent the ACTION_UP this handler acts on.
                        return true;
                    }

                });
            }
            else {
                dotLayout.setVisibility(View.INVISIBLE);
            }
        }
        else {
            dotLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches or creates the process under the key "StartupProcess"; yields null if what comes
     * back is not a StartupProcess.
     */
    protected StartupProcess getStartupProcess() {
        BaseProcess process = getOrCreateProcess(StartupProcess.class, "StartupProcess");
        if (process instanceof StartupProcess) {
            return (StartupProcess) process;
        }

        return null;
    }

    /**
     * Does nothing on the last page, because the index is checked against the adapter's count.
     */
    public void showNextPage() {
        int position = viewPager.getCurrentItem();
        int count = adapter.getCount();

        position++;
        if (position < count) {
            viewPager.setCurrentItem(position, true);
        }
    }

    /**
     * Does nothing on the first page.
     */
    public void showPreviousPage() {
        int position = viewPager.getCurrentItem();
        position--;

        if (position >= 0) {
            viewPager.setCurrentItem(position, true);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Uses the same rules as the button and does not call super, so back never leaves without
     * clearing the StartupProcess.
     */
    @Override
    public void onBackPressed() {

        if (navigateFull) {
            // With 3 dots, page 1 passes 1 < 2 and moves forward, while page 2 closes the
            // walkthrough.
            if (viewPager.getCurrentItem() < dotLayout.getChildCount() - 1) {
                showNextPage();
            }
            else {
                // Finish walkthrough
                closeWalkthrough();

                finish();
            }
        }
        else {
            // Finish walkthrough
            closeWalkthrough();

            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Replaces the adapter but restores the current page index through resetAdapter.
        resetAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_walkthorugh);

        // Load the components from the layout file
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        viewPager = (ViewPager) findViewById(R.id.slideViewPager);

        final Button skipButton = (Button) findViewById(R.id.skipButton);

        navigateFull = false;
        Intent myIntent = getIntent();
        if (myIntent != null) {
            navigateFull = myIntent.getBooleanExtra("NavigateFull", false);
        }

        // Keep fewer pages alive when little memory is available
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager =
                                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Converts available bytes to MiB. Below 20 MiB one page is kept on each side of the
        // current one, below 100 three, and otherwise four; 64 MiB gives a limit of 3.
        long availableMegs = mi.availMem / 1048576L;
        if (availableMegs < 20) {
            viewPager.setOffscreenPageLimit(1);
        }
        else if (availableMegs < 100) {
            viewPager.setOffscreenPageLimit(3);
        }
        else {
            viewPager.setOffscreenPageLimit(4);
        }

        // Stays 0 if the process, the walkthrough or its slide list is missing, which then hides
        // the dots.
        int count = 0;

        // Obtain the walkthrough data
        StartupProcess startupProcess = getStartupProcess();
        if (startupProcess != null) {
            VersionConfiguration.Walkthrough walkthrough = startupProcess.getWalkthroughToShow();
            if (walkthrough != null) {
                ArrayList<VersionConfiguration.Walkthrough.Slide> slides =
                                                                walkthrough.getSlidesList();
                if (slides != null) {
                    count = slides.size();
                }
            }
        }

        // Sets the button's first label. NavigateFull with 2+ slides reads Next, and exactly one
        // slide reads Close. Every other case reads Skip, including zero slides and 3 slides
        // without NavigateFull.
        if (navigateFull && count > 1) {
            skipButton.setText(R.string.next);
        }
        else if (count == 1) {
            skipButton.setText(R.string.close);
        }
        else {
            skipButton.setText(R.string.skip);
        }

        // Configure the dots
        setupDots(count);

        // Configure the callback when the page change
        final int pageCount = count;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) { /* Nothing to do */ }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /* Nothing to do */ }

            @Override
            public void onPageSelected(int position) {
                // Lights only the dot at the selected position and turns all the others off.
                for(int i = 0; i < dotLayout.getChildCount(); i++) {
                    if (i == position) {
                        ImageView v = (ImageView)dotLayout.getChildAt(i);
                        if (v != null) {
                            v.setImageResource(R.drawable.dot_on);
                        }
                    }
                    else {
                        ImageView v = (ImageView)dotLayout.getChildAt(i);
                        if (v != null) {
                            v.setImageResource(R.drawable.dot_off);
                        }
                    }
                }

                // Change the buttons text
                if (navigateFull) {
                     // With pageCount 4, positions 0 to 2 read Next and position 3 reads Close.
                     if (position < pageCount - 1) {
                         skipButton.setText(R.string.next);
                     }
                     else {
                         skipButton.setText(R.string.close);
                     }
                }
                else {
                    skipButton.setText(R.string.skip);
                }
            }

        });

        // Configure the skip button
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares the rules of onBackPressed: step forward while NavigateFull is set and
                // the last dot is not reached, otherwise close.
                if (navigateFull) {
                    if (viewPager.getCurrentItem() < dotLayout.getChildCount() - 1) {
                        showNextPage();
                    }
                    else {
                        // Finish walkthrough
                        closeWalkthrough();

                        finish();
                    }
                }
                else {
                    // Finish walkthrough
                    closeWalkthrough();

                    finish();
                }
            }

        });

        // Attached last, after the dots and listeners are ready, because setting the adapter makes
        // the pager start creating pages.
        resetAdapter();
    }

    @Override
    public ActionBar getActionBar() {
        // No action bar
        return null;
    }

    //region Fragments

    public static class SlideFragment extends Fragment implements ImageListener {
        private VersionConfiguration.Walkthrough.Slide slide;
        private ImageView slideImage;
        private ImageCache imageLoader;
        private TextView footnoteView;

        /**
         * The image height is the screen height minus 150 + 16·k dp, where k is 7 in portrait and
         * 3 in landscape, so 262dp or 198dp. The width follows the drawable's aspect ratio. For
         * example, a 400x300 drawable on a 1920px-tall portrait screen where 262dp comes to 786px
         * gets 1134px height and 1512px width. Nothing changes until a drawable is present.
         */
        private void adjustImageLayout() {
            Drawable d = slideImage != null ? slideImage.getDrawable() : null;

            if (d != null) {
                float h = d.getIntrinsicHeight();
                float w = d.getIntrinsicWidth();

                Context context = getActivity();
                if (context != null) {
                    // Obtain the bounds the image could occupy
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        Display display = wm.getDefaultDisplay();

                        Point size = new Point();
                        display.getSize(size);

                        int screenWidth = size.x;
                        int screenHeight = size.y;

                        // Try to set the new sizes
                        float imgAspectRatio = w / h; // W/h;
                        // Stays 0 when the image has no layout params, so the footnote then keeps
                        // its margin.
                        float textBoxOffset = 0.f;

                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) slideImage.getLayoutParams();
                        if (layoutParams != null) {
                            int offsetRess = 7;
                            if (screenWidth > screenHeight) {
                                offsetRess = 3;
                            }

                            layoutParams.height =
                                    screenHeight - Tools.dpToPixelsRes(context.getResources(), 150 + (16 * offsetRess));
                            textBoxOffset = layoutParams.height;
                            layoutParams.width = (int) (layoutParams.height * imgAspectRatio);

                            Tools.logWarning("WalkthorughActivity", "screen w=" + screenWidth + ", h=" + screenHeight + " - Image w=" + w + ", h=" + h + " - Layout w= " + layoutParams.width + ",h=" + layoutParams.height);
                            slideImage.requestLayout();
                        }

                        // Align the footnote text view
                        RelativeLayout.LayoutParams footnoteParams =
                                (RelativeLayout.LayoutParams)footnoteView.getLayoutParams();
                        if (footnoteParams != null) {
                            footnoteView.setVisibility(View.VISIBLE);
                            // Adds the image height to the footnote's existing top margin, pushing
                            // it below the resized image.
                            footnoteParams.topMargin += textBoxOffset;
                            footnoteView.requestLayout();
                        }
                    }
                }
            }
        }

        @Override
        public void onImageLoaded(String resource, Bitmap bitmap)
        {
            // The footnote is hidden first, and adjustImageLayout makes it visible again once it
            // is placed below the image.
            slideImage.setImageBitmap(bitmap);

            // Align the footnote text view
            footnoteView.setVisibility(View.GONE);

            adjustImageLayout();
        }

        @Override
        public void onResourceLoaded(String resource, int resourceId)
        {
            // Takes the same path as a loaded bitmap, only with a resource id.
            slideImage.setImageResource(resourceId);

            // Align the footnote text view
            footnoteView.setVisibility(View.GONE);

            adjustImageLayout();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Use this object to hold our views
            View v = inflater.inflate(R.layout.fragment_walkthrough_slide, container, false);

            TextView tv = (TextView) v.findViewById(R.id.slideTitleTextView);

            slideImage = (ImageView)v.findViewById(R.id.slideImageView);
            footnoteView = (TextView)v.findViewById(R.id.slideFootnoteTextView);

            // A fragment restored from saved state has no slide yet, so take it from the host's adapter
            FragmentActivity owner = getActivity();
            Bundle args = getArguments();
            if (slide == null && args != null && owner instanceof WalkthorughActivity
                    && ((WalkthorughActivity) owner).adapter != null) {
                // This fragment is only used to copy its slide and image cache; it is never
                // attached.
                Fragment fresh = ((WalkthorughActivity) owner).adapter.getItem(args.getInt("position"));
                if (fresh instanceof SlideFragment) {
                    slide = ((SlideFragment) fresh).slide;
                    imageLoader = ((SlideFragment) fresh).imageLoader;
                }
            }

            if (slide != null) {
                // Fill in the title and the footnote
                tv.setText(slide.getTitle());
                footnoteView.setText(slide.getFootnote());
                // The footnote stays hidden until the image request returns one of the three
                // listener results.
                footnoteView.setVisibility(View.GONE);

                // Load the image from the url or resource identifier
                if (imageLoader != null) {
                    // Passes this fragment as the listener, so the outcome comes back through
                    // onImageLoaded, onResourceLoaded or onImageFailed.
                    imageLoader.requestImage(slide.getImageUrl(), this);
                }
            }

            // The slide image view must respond to touch events
            slideImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentActivity host = getActivity();
                    if (host instanceof WalkthorughActivity) {
                        WalkthorughActivity activity = (WalkthorughActivity)host;
                        activity.showNextPage();
                    }
                }

            });

            return v;
        }

        @Override
        public void onImageFailed(String resource)
        {
            // With no image, the footnote is shown and pushed down by a fixed 200dp in place of
            // the image height.
            slideImage.setImageBitmap(null);

            // Align the footnote text view
            footnoteView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams footnoteParams =
                                (RelativeLayout.LayoutParams) footnoteView.getLayoutParams();
            if (footnoteParams != null) {
                footnoteParams.topMargin +=
                                Tools.dpToPixelsRes(getActivity().getResources(), 200);
                footnoteView.requestLayout();
            }
        }

        public void setImageLoader(ImageCache loader) { this.imageLoader = loader; }
        /**
         * When called from getItem the view does not exist yet, so adjustImageLayout finds no
         * drawable and changes nothing.
         */
        public void setSlide(VersionConfiguration.Walkthrough.Slide slide) {
            this.slide = slide;
            adjustImageLayout();
        }

    }
    //endregion

    //region Adapters

    public class SlidePagerAdapter extends FragmentPagerAdapter {

        /**
         * Read once in the constructor; later changes to the process's walkthrough reach the pager
         * only through a new adapter.
         */
        private ArrayList<VersionConfiguration.Walkthrough.Slide> slides;

        public SlidePagerAdapter(FragmentManager fm) {
            super(fm);

            VersionConfiguration.Walkthrough walkthrough = getWalkthrough();
            if (walkthrough != null) {
                slides = walkthrough.getSlidesList();
            }
        }

        @Override
        public int getCount()
        {
            // A missing slide list counts as zero pages.
            int count = 0;
            if (slides != null) {
                count = slides.size();
            }

            return count;
        }

        @Override
        public Fragment getItem(int position)
        {
            // An out-of-range position leaves slide null, and the fragment then shows no title,
            // footnote or image request.
            VersionConfiguration.Walkthrough.Slide slide = null;

            AppComponents appComponents = getComponent();
            ImageCache imageLoader = null;
            if (appComponents != null) {
                imageLoader = appComponents.getImageCache();
            }

            // Getting the slide to be created
            if (slides != null) {
                if (position >= 0 && slides.size() > position) {
                    slide = slides.get(position);
                }
            }

            // Creating the fragment that will render the slide
            SlideFragment f = new SlideFragment();
            Bundle args = new Bundle();
            // Stored so that a recreated fragment can ask the adapter for the same slide again.
            args.putInt("position", position);
            f.setArguments(args);
            f.setImageLoader(imageLoader);
            f.setSlide(slide);
            return f;
        }

        /**
         * Returns null when there is no StartupProcess, and the adapter then has zero pages.
         */
        protected VersionConfiguration.Walkthrough getWalkthrough() {
            StartupProcess startupProcess = getStartupProcess();
            if (startupProcess != null) {
                return startupProcess.getWalkthroughToShow();
            }

            return null;
        }

    }
    //endregion
}
