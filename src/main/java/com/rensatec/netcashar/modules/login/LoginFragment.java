/*
 * Drives the login screen: it collects a company id, user id and password, checks them through the
 * shared login process, and reacts to the listener callbacks that process sends back. Each
 * callback hides the loading indicator, then opens the main screen, shows an error, or starts the
 * new-password screen. The login process is looked up by name on each use. It is started in
 * onCreate, attached as listener in onResume and detached in onPause, so callbacks reach this
 * fragment only between those two. When the process remembers a user, onResume shows a compact
 * last-user panel and keeps that user's ids in hidden fields. The change-user link fades back to
 * the entry fields. Side tasks are a maintenance-status check at creation, a one-off location
 * request, a remote banner sized to the screen, and request codes 2397 and 5432, whose results
 * come back in onActivityResult.
 */
package com.rensatec.netcashar.modules.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.BaseDialogFragment;
import com.rensatec.netcashar.commons.ui.components.ButtonGroupComponent;
import com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment;
import com.rensatec.netcashar.commons.ui.components.OnDialogButtonClickListener;
import com.rensatec.netcashar.commons.ui.components.items.SwitchItemUi;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomEditText;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.ImageCache;
import com.rensatec.netcashar.core.ImageListener;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.DataStatusMaintenanceDetail;
import com.rensatec.netcashar.modules.MainActivity;
import com.rensatec.netcashar.modules.commons.token.GenerateTokenCodeOperationActivity;
import com.rensatec.netcashar.modules.location.LocationListener2;
import com.rensatec.netcashar.modules.location.LocationProcess;
import com.rensatec.netcashar.modules.login.process.LoginProcess;
import com.rensatec.netcashar.modules.login.process.LoginProcessListener;
import com.rensatec.netcashar.modules.manager.process.ContactManagerProcess;
import com.rensatec.netcashar.modules.operations.recipients.DataStatusMaintenanceOperation;
import com.rensatec.netcashar.modules.poi.model.GeoPoint;
import com.rensatec.netcashar.modules.public_area.PublicActivity;
import com.rensatec.netcashar.modules.public_area.forgot_password.ForgotPasswordHelpOptionsActivity;
import com.rensatec.netcashar.modules.startup.process.StartupProcess;

import app.inject.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment manages the log in user interface.
 */
public class LoginFragment extends ProcessFragment implements LoginProcessListener, View.OnClickListener,
    Animation.AnimationListener, SwitchItemUi.SwitchChangeListener, TextWatcher, LocationListener2
{
    /**
     * Edit text for the user's identification.
     */
    @BindView(R.id.userEditText)
    private CustomEditText userEditText;
    
    /**
     * Edit text for the user's password.
     */
    @BindView(R.id.passEditText)
    private CustomEditText passwordEditText;
    
    /**
     * Enter Button.
     */
    @BindView(R.id.enterButton)
    private CustomButton enterButton;
    
    /**
     * Forgot password label.
     */
    @BindView(R.id.forgotPasswordTextView)
    private CustomTextView forgotPasswordTextView;
    
    /**
     * Web component to show other options to login.
     */
    @BindView(R.id.buttonLaunchWebGroupsComponent)
    private ViewGroup webGroupsContainer;
    
    /**
     * Change User Text View.
     */
    @BindView(R.id.changeUserTextView)
    private CustomTextView changeUserTextView;
    
    /**
     * Banner Image view.
     */
    @BindView(R.id.bannerImageView)
    private ImageView bannerImageView;

    /**
     * Edit text for the user's company id.
     */
    @BindView(R.id.companyEditText)
    private CustomEditText companyEditText;

    /**
     * Lastuser Layout, hidden and shown when a User is cached in session.
     */
    @BindView(R.id.lastLoggedUserLayout)
    private LinearLayout lastLoggedUserLayout;


    /**
     * Last logged Company name Text View.
     */
    @BindView(R.id.lastLoggedCompanyTextView)
    private CustomTextView lastLoggedCompanyTextView;
    /**
     * Last logged user name Text View.
     */
    @BindView(R.id.lastLoggedUserTextView)
    private CustomTextView lastLoggedUserTextView;

    /**
     * Ignores the resources argument and resolves the title through the fragment's own getString.
     */
    @Override
    public String getTitle(Resources resources)
    {
        return getString(R.string.login_title);
    }

    @Override
    public String getSubtitle(Resources resources)
    {
        // No subtitle is supplied for the login screen.
        return null;
    }

    /**
     * Cancels the login in progress, if any.
     */
    @Override
    public void initializeFragment()
    {
        // Only a process that reports isDoingWork is cancelled, so calling this with no login
        // pending leaves the process untouched.
        LoginProcess loginProcess = getLoginProcess();
        if ((loginProcess != null) && loginProcess.isDoingWork())
        {
            loginProcess.cancelLogin();
        }
    }

    /**
     * Both animations are loaded once in onCreate and reused by every view animated in changeUser.
     * This fragment listens to both, so each start and end on any of those views runs
     * onAnimationStart and onAnimationEnd.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Switch row bound in onResume through SwitchItemUi. It is hidden while the last-user panel is
     * shown and visible in entry mode.
     */
    @BindView(R.id.lbl01Swt01Item)
    private View rememberUserView;

    /**
     * Set to true by showLastLoggedUser. While true, a click on the enter button resets the
     * session and re-links the login process's user configuration before validation runs.
     */
    private boolean showingLastLoggedUser=false;
    /**
     * This method is called when the loggedInUser must be changed.
     * Calls clearUserConfiguration for the process holding it.
     */
    private void changeUser() {

        // The remembered ids are copied into the entry fields before clearUserConfiguration runs,
        // so the fields get the stored values and the user can edit them instead of typing them
        // again.
        LoginProcess loginProcess = getLoginProcess();
        if (loginProcess != null) {
            companyEditText.setText(loginProcess.getUserCompanyId());
            userEditText.setText(loginProcess.getUserIdentification());
            loginProcess.clearUserConfiguration();
        }
        // The stored contact manager is cleared as well, so the contact visibility refreshed just
        // below reflects the user change.
        ContactManagerProcess contactManagerProcess = createProcess(ContactManagerProcess.class, "ContactManagerProcess");

        if (contactManagerProcess != null)
        {
            contactManagerProcess.clearStoredManager();
        }

        // Only a PublicActivity host is told to update contact visibility; other hosts are left
        // alone.
        final BaseFragmentActivity activity = getHostActivity();
        if (activity instanceof PublicActivity)
        {
            ((PublicActivity)activity).updateContactVisibility();
        }
        // setVisibility... for android version before api11
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Below API 11 no animation is used, and the entry fields are shown at once.
            showLoginFields();
        }
        else {
            // The last-user panel and link fade out while the company and user fields fade in.
            // onAnimationStart makes all four visible during the fade, and onAnimationEnd calls
            // showLoginFields, so the final state is always the entry form.
            lastLoggedUserLayout.startAnimation(fadeOutAnimation);
            changeUserTextView.startAnimation(fadeOutAnimation);


            companyEditText.startAnimation(fadeInAnimation);
            userEditText.startAnimation(fadeInAnimation);
        }
    }

    private void openForgotPassword()
    {
        // The request code is matched in onActivityResult to show the success message.
        startActivityForResult(ForgotPasswordHelpOptionsActivity.class, 2397);

        // Records an analytics event after the help screen has been launched.
        AnalyticsTracing.trackEvent(getToolbox(), "LOGIN00003");
    }

    /**
     * Returns the LoginProcess instance from the application.
     * 
     * @return the LoginProcess instance, or null if it isn't available.
     */
    private LoginProcess getLoginProcess()
    {
        // The process is looked up under the name LoginProcess. The instanceof check turns a null
        // or differently typed result into null, so every caller must handle null.
        BaseProcess loginProcess = createProcess(LoginProcess.class, "LoginProcess");
        return (loginProcess instanceof LoginProcess) ? (LoginProcess)loginProcess : null;
    }

     /**
     * Shows the login fields and hides the last logged user views.
     */
    private void showLoginFields() {
        // Switches to entry mode by hiding the panel and link and showing the id fields and the
        // remember switch. The password field is not touched because it is used in both modes.
        lastLoggedUserLayout.setVisibility( View.GONE);
        changeUserTextView.setVisibility( View.GONE);

        companyEditText.setVisibility( View.VISIBLE);
        userEditText.setVisibility( View.VISIBLE);
        rememberUserView.setVisibility(View.VISIBLE);
    }

    private void openTokenGeneration()
    {
        // The token screen is started without a request code, so no result comes back to this
        // fragment.
        Intent intent = new Intent(this.getHostActivity(), GenerateTokenCodeOperationActivity.class);
        startActivity(intent);
        AnalyticsTracing.trackEvent(getToolbox(), "TKSW00003");
    }
    
    /**
     * This method tries to launch the device's web browser with the website provided.
     */
    private void openWebsite()
    {
        Tools.openUrl(getActivity(), "https://www.corporate-banking.example");
    	
    	// The analytics event is tracked right after asking Tools.openUrl to open the page.
    	AnalyticsTracing.trackEvent(getToolbox(), "LOGIN00005");
    }

    /**
     * Handles the click of the alert button.
     *
     * @param dialog the NetCashAlertDialogFragment
     * @param which  any of the Dialog static constants
     * @param parent the parent <code>View</code> component
     */
    private void onAlertAccepted(BaseDialogFragment dialog, int which, View parent)
    {
        // The dialog, button id and view arguments are ignored. Accepting the offline notice
        // triggers back navigation on the host activity, which leaves the login screen.
        getActivity().onBackPressed();
    }

    /**
     * Shows the maintenance message when the service is offline.
     */
    private void showMaintenanceAlert(DataStatusMaintenanceDetail detail)
    {
        // The alert appears only when a detail arrived, its mode equals offline and its Spanish
        // message is not empty; any other mode does nothing. The null check comes first, so the
        // later calls never run on a null detail.
        if (detail != null
                && detail.getModo().equals("offline")
                && ! detail.getMensaje_es().isEmpty())
        {
            androidx.fragment.app.DialogFragment dialogFragment;
            dialogFragment = NetCashAlertDialogFragment.newInstance (
                    getString(R.string.warning_session_expiration),
                    detail.getMensaje_es(),
                    getString(R.string.accept),
                    null,
                    this::onAlertAccepted);

            // Not cancelable, so the accept button is the only way out, and that button leads to
            // back navigation.
            dialogFragment.setCancelable(false);
            dialogFragment.show(getParentFragmentManager(),
                    "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
        }
    }

    private void registerMaintenanceListener()
    {
        DataStatusMaintenanceOperation maintenance;
        // The operation is given a callback that forwards its detail to showMaintenanceAlert, and
        // executeOperation starts it. onCreate calls this before the login process is started.
        maintenance = new DataStatusMaintenanceOperation (getToolbox(),
                detail -> showMaintenanceAlert (detail)
                );
        executeOperation (maintenance);
    }

    /**
     * Retrieves a new instance of this Fragment
     *
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance()
    {
        return (new LoginFragment());
    }

    /**
     * This is an auxiliar method for cases in which we need to
     * notify that there is a session expired.
     *
     * @param expired expirated flag.
     * @return A new instance of fragmento LoginFragment.
     */
    public static LoginFragment newInstanceForcedLogout(final boolean expired)
    {
        // Supplying arguments changes how onResume works: with a bundle, the expired flag is read
        // from it under the key ForcedLogout; without one, the application-wide session-expired
        // flag is used instead.
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        // Read back under the same key in onResume, which then sets it to false.
        bundle.putBoolean("ForcedLogout", expired);
        fragment.setArguments(bundle);
        return (fragment);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs first in onCreate, so the maintenance check is issued before the login process
        // starts.
        registerMaintenanceListener();
        LoginProcess loginProcess = getLoginProcess();
        if (loginProcess != null)
        {
            // The process is started with the toolbox before startFakeLogin is called on it.
            loginProcess.start(getToolbox());
            loginProcess.startFakeLogin();
        }
        fadeInAnimation = AnimationUtils.loadAnimation(getHostActivity(),
                android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getHostActivity(),
                android.R.anim.fade_out);
        // Both animations report to this fragment, which drives the visibility changes in
        // onAnimationStart and onAnimationEnd.
        fadeInAnimation.setAnimationListener(this);
        fadeOutAnimation.setAnimationListener(this);
    }

    @Override
    public String getFragmentTag()
    {
        return ("LoginFragment");
    }

    @Override
    protected int getLayoutResId()
    {
        return (R.layout.fragment_login);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The enter button and the change-user link share this fragment's onClick, which tells
        // them apart by reference.
        enterButton.setOnClickListener(this);
        changeUserTextView.setOnClickListener(this);
        // All three fields share this fragment as TextWatcher, so an edit in any one of them
        // clears the error marker on all three.
        userEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);
        companyEditText.addTextChangedListener(this);
        companyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the company id is left-padded with zeros to eight characters. For
                // example "123" becomes "00000123", an empty field becomes "00000000", and an
                // eight-character value is left unchanged. The setText call also triggers
                // afterTextChanged, which clears any error markers.
                if (!hasFocus) {
                    // Left-pad the company id with zeros up to 8 digits
                    EditText companyField = (CustomEditText) v;
                    String companyId = companyField.getText().toString();
                    while (companyId.length() < 8)
                        companyId = "0" + companyId;
                    companyField.setText(companyId);
                }
            }
        });
        // Each field is capped at eight characters. setFilters replaces any filters the fields
        // already had, and together with the padding the company id ends up exactly eight
        // characters long after focus leaves it.
        InputFilter.LengthFilter companyLengthFilter = new InputFilter.LengthFilter(8) ;
        InputFilter.LengthFilter userLengthFilter = new InputFilter.LengthFilter(8) ;
        InputFilter.LengthFilter passwordLengthFilter = new InputFilter.LengthFilter(8) ;
        companyEditText.setFilters(new InputFilter[] {companyLengthFilter});
        userEditText.setFilters(new InputFilter[] {userLengthFilter});
        passwordEditText.setFilters(new InputFilter[] {passwordLengthFilter});
        // The forgot-password link is hidden here but still keeps its click handler, which routes
        // to openForgotPassword through onClick.
        forgotPasswordTextView.setVisibility(View.GONE);
        forgotPasswordTextView.setOnClickListener(this);
        loadBanner();

        Session session;
        session = getSession();
        // A location is requested only when a session exists and has no location yet. The fragment
        // is attached as listener, and both location callbacks detach it again.
        if ((session != null) && (session.getLocation() == null))
        {
            LocationProcess locationProcess = createProcess(LocationProcess.class, "LocationProcess");

            if (locationProcess != null) {
                locationProcess.attachListener(this);
                // onPause is called on the location process before locateUser, in that order.
                locationProcess.onPause();
                locationProcess.locateUser();
            }
        }
    }
    
    
    
    /**
     * This method configures the banner image from the startup process info. Resizes the
     * ImageView bounds according to the smallest device screen dimension, width or height, and
     * the loaded bitmap size.
     * 
     * The height and width of the banner image will be set by its aspect ratio, and the starting
     * point for resizing is width, the reason for this is because the image can have an excessive 
     * height for the ImageView and render only the top of the image.
     */
    private void loadBanner()
    {
        // The banner is wired only when the startup process exists, its image URL is not empty and
        // an image cache is available. The click handler is attached under the same conditions.
        StartupProcess startupProcess = createProcess(StartupProcess.class, "StartupProcess");
        if (startupProcess != null)
        {
            String imageUrl = startupProcess.getBannerImageUrl();
            // Declared final so the click listener below can capture it.
            final String destinationUrl = startupProcess.getBannerDestinationUrl();
            if (!TextUtils.isEmpty(imageUrl))
            {
                AppComponents toolbox = getToolbox();
                if (toolbox != null)
                {
                    ImageCache imageCache = toolbox.getImageCache();
                    if (imageCache != null)
                    {
                        imageCache.requestImage(imageUrl,
                            new ImageListener()
                            {
                                @Override
                                public void onResourceLoaded(String resource, int resourceId)
                                {
                                    // A local drawable id is shown as it is, without the resizing
                                    // done for downloaded bitmaps.
                                    bannerImageView.setImageResource(resourceId);
                                }
                                
                                @Override
                                public void onImageLoaded(String uri, Bitmap bitmap)
                                {
                                    // Resize to the actual scale of the image
                                    if (bitmap != null)
                                    {
                                        float bitmapHeight =  bitmap.getHeight();
                                        float bitmapWidth  =  bitmap.getWidth();
                                        // This cast requires the banner's parent to be a
                                        // LinearLayout.
                                        LinearLayout.LayoutParams bannerImageParam =
                                                (LinearLayout.LayoutParams) bannerImageView.getLayoutParams();
                                        // A bitmap with zero width or height skips the resize but
                                        // is still set on the view below.
                                        if (bitmapHeight > 0 && bitmapWidth > 0)
                                        {
                                            // Use the smallest screen dimension as the banner width
                                            float bannerWidth = bannerImageView.getWidth();
                                            Activity parentActivity = getHostActivity();
                                            if (parentActivity != null)
                                            {
                                                WindowManager windowManager =
                                                    (WindowManager) parentActivity.getSystemService(Context.WINDOW_SERVICE);
                                                if (windowManager != null)
                                                {
                                                    Display display = windowManager.getDefaultDisplay();
                                                    if (display != null)
                                                    {
                                                        Point size = new Point();
                                                        display.getSize(size);
                                                        int width = size.x;
                                                        int height = size.y;
                                                        // The smaller screen side is used so the banner has
                                                        // the same width in portrait and landscape. For
                                                        // example, a 1080 by 1920 screen gives a width of
                                                        // 1080.
                                                        bannerWidth = (width > height) ? height : width;
                                                    }
                                                }
                                            }
                                            
                                            bannerImageParam.width = (int)bannerWidth;
                                            // The height keeps the bitmap's aspect ratio. A 720 by
                                            // 240 bitmap on a 1080 width gives (1080 / 720) * 240
                                            // = 360.
                                            bannerImageParam.height = (int)((bannerWidth/bitmapWidth) * bitmapHeight);
                                        }
                                    }
                                    // The bitmap is set even when it is null, and requestLayout
                                    // applies the new layout parameters.
                                    bannerImageView.setImageBitmap(bitmap);
                                    bannerImageView.requestLayout();
                                }

                                @Override
                                public void onImageFailed(String resource)
                                {
                                    // Do nothing
                                }
                            }
                        );
                        
                        // A click opens the destination URL through the host activity and records
                        // an analytics event. The URL is not checked for emptiness here.
                        bannerImageView.setOnClickListener(new View.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                Tools.openUrl(getHostActivity(), destinationUrl);
                                AnalyticsTracing.trackEvent(getToolbox(), "LOGIN00006");
                            }
                        });
                    }
                }
            }
        }
    }
    
    /**
     * This method checks if the layout has been declared as 'tablet', showing the appropriate
     * buttons accordingly.
     */
    private void setupWebGroups()
    {
        // Runs on every onResume and rebuilds the button list from scratch before passing it to
        // addButtons.
        final List<ButtonGroupComponent.ButtonItem> buttonItems = new ArrayList<>();
        Resources resources = getResources();
        // The flag comes from a boolean resource, so it follows whichever resource configuration
        // is in use.
        boolean isDevice = resources.getBoolean(R.bool.isTablet);

        // When the flag is false the container is hidden and no buttons are added; when true,
        // exactly one button is added.
        if (!isDevice)
        {
            webGroupsContainer.setVisibility(View.GONE);
        }
        else
        {
            webGroupsContainer.setVisibility(View.VISIBLE);
            
            // Invoke Mobile Web
            if (isDevice)
            {
                String caption = getString(R.string.invoke_mobile_web);
                // The button id invokeMobileWebButton is matched by id in onClick, which then
                // calls openWebsite.
                buttonItems.add(new ButtonGroupComponent.ButtonItem(R.id.invokeMobileWebButton, this,
                        caption, R.drawable.icn_t_iconlib_g32_b1, "www.corporate-banking.example",
                        3));
            }
            
            ButtonGroupComponent.addButtons(webGroupsContainer, buttonItems);
        }
    }

    /**
     * Show last's logged user :Company and User name.
     * @param userName user name.
     * @param companyName company name.
     */
    private void showLastLoggedUser(String userName, String companyName) {
        //  set visibility  for Layout and change user textview
        lastLoggedUserLayout.setVisibility(View.VISIBLE);
        changeUserTextView.setVisibility(View.VISIBLE);

        // The welcome title is formatted with the user name through the login_welcome_male string.
        String messageTitle=getString(R.string.login_welcome_male, userName);
        // Set last logged User/Company data
        lastLoggedUserTextView.setText(messageTitle);
        lastLoggedCompanyTextView.setText(companyName);
        // Clear pwd
        passwordEditText.setText("");
        // The hidden entry fields keep this user's ids, which the login reads.
        companyEditText.setText(getLoginProcess().getUserCompanyId());
        // submitLogin prefers the ids returned by the login process and uses these field values
        // only when the process returns empty ones.
        userEditText.setText(getLoginProcess().getUserIdentification());
        // Clear old session/process data
        getSession().getUserConfiguration().clearFields();
        // The session's and the login process's user configuration fields are cleared after the
        // ids were copied into the hidden fields, so that order must be kept.
        getLoginProcess().getUserConfiguration().clearFields();
        showingLastLoggedUser=true;

        // The entry fields are hidden but keep the copied ids, and validateFields still checks
        // them when the enter button is clicked.
        companyEditText.setVisibility(View.GONE);
        userEditText.setVisibility(View.GONE);
        rememberUserView.setVisibility(View.GONE);
    }

    private void showSessionExpiredAlert()
    {
        // Shown from onResume when a forced logout was flagged. Its only button dismisses the
        // dialog.
        androidx.fragment.app.DialogFragment dialogFragment;
        dialogFragment = NetCashAlertDialogFragment.newInstance(
                getString(R.string.warning_session_expiration),
                getString(R.string.automatic_logout_message),
                getString(R.string.accept),
                null,
                new OnDialogButtonClickListener()
                {
                    @Override
                    public void onButtonClick(BaseDialogFragment fragment, int which, View parent)
                    {
                        // just dismiss
                        fragment.dismiss();
                    }
                });
        dialogFragment.show(getParentFragmentManager(),
                "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
    }

    /**
     * Validates the fields.
     * 
     * @return true if the fields has values.
     */
    private boolean validateFields()
    {
        // Checks run in a fixed order: numeric company id, then user id present, then password
        // text. The first failure marks that field, focuses it and shows a warning, and later
        // fields are not checked. For example, company "00001234", an empty user and password "x"
        // fail at the user id. Without a login process the result is false and no warning appears.
        final LoginProcess loginProcess = getLoginProcess();
        boolean validationResult = false;
        if (loginProcess != null)
        {
            String companyInputValue = companyEditText.getText().toString();
            String userInputValue = userEditText.getText().toString();
            String passwordInputValue = passwordEditText.getText().toString();
            // Validate the provided identification
            validationResult = loginProcess.isNumericIdentification(companyInputValue);
            if (validationResult) {
                validationResult = loginProcess.isIdentificationProvided(userInputValue);
                if (validationResult) {
                    // Validate the user provided password
                    validationResult = loginProcess.hasText(passwordInputValue);
                    if (validationResult == false) {
                        // the password is wrong or it's empty
                        passwordEditText.setError(true);
                        passwordEditText.requestFocus();
                        this.showWarningMessage(null,getString(R.string.login_data_password_error));
                    }
                } else {
                    userEditText.setError(true);
                    userEditText.requestFocus();
                    this.showWarningMessage(null,getString(R.string.login_data_username_error));
                }
            } else {
                companyEditText.setError(true);
                companyEditText.requestFocus();
                this.showWarningMessage(null,getString(R.string.login_data_company_error));
            }
        }

        return (validationResult);
    }

    




    /**
     * Logout completion needs no action on this screen.
     */
    @Override
    public void onLogoutCompleted()
    {
    }

    @Override
    public void onLoginCompleted()
    {
        // The loading indicator shown by submitLogin is hidden before MainActivity is started.
        hideLoading();
        this.startActivity(MainActivity.class);
    }

    /**
     * Password changes are handled in onActivityResult for request code 5432, not in this
     * callback.
     */
    @Override
    public void onPasswordChanged()
    {
    }

    /**
     * Dice si la respuesta que se da desde la pantalla de cambio de password es satisfactoria.
     *
     * @param requestCode Codigo de la peticion.
     * @param resultCode  Codigo de respuesta.
     * @param data        Objeto de la respuesta
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // 5432 is the request code used in onTicketRequired. A successful password change logs
        // out, returns to the entry fields with the previous ids filled in, and shows a
        // confirmation.
        if ((requestCode == 5432) && (resultCode == Activity.RESULT_OK))
        {
            // After a successful password change the process logs out, and changeUser copies the
            // ids into the entry fields and switches to entry mode before the confirmation is
            // shown.
            LoginProcess loginProcess = createProcess(LoginProcess.class, "LoginProcess");
            if (loginProcess != null)
            {
                loginProcess.logout();
                changeUser();
                showConfirmMessage (null, getString (R.string.password_changed));
            }
        }
        else if ((requestCode == 2397) && (resultCode == Activity.RESULT_OK))
        {
            // A successful return from the forgot-password screen only shows a confirmation; the
            // fields are left as they were.
            showConfirmMessage (null, getString (R.string.forgot_password_success_message));
        }
        else
        {
            // Let the parent handle the request
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTicketRequired()
    {
        // The login stops here to require a new password, so the indicator shown by submitLogin is
        // hidden before the new-password screen opens.
        hideLoading();
        // The request code is matched in onActivityResult, where an OK result logs out and switches to the entry
        // fields.
        startActivityForResult(new Intent(this.getHostActivity(), NewPasswordActivity.class), 5432);
    }

    /**
     * Perform work for login.
     */
    protected void submitLogin()
    {
        // Without a login process nothing happens and no loading indicator is shown.
        final LoginProcess loginProcess = getLoginProcess();
        if (loginProcess != null)
        {
            String companyIdentification = null;
            String userIdentification = null;

            // The remembered company id takes priority over the field; the field is read only when
            // the process returns null or an empty id. The user id below follows the same rule,
            // while the password always comes from its field.
            companyIdentification = loginProcess.getUserCompanyId();
            if (TextUtils.isEmpty(companyIdentification))
            {
                companyIdentification = companyEditText.getText().toString();
            }

                userIdentification = loginProcess.getUserIdentification();
                if (TextUtils.isEmpty(userIdentification))
                {
                    userIdentification = userEditText.getText().toString();
                }

            String password = passwordEditText.getText().toString();
            // The indicator is hidden again by onLoginCompleted, processError, workCancelled or
            // onTicketRequired.
            showLoading();
            // The result arrives through this class's LoginProcessListener methods while the
            // fragment is attached as listener.
            loginProcess.login(companyIdentification, userIdentification, password);
        }
    }

    @Override
    public void onSwitchChanged(View itemView, boolean value)
    {
        // The switch state goes to the login process right away, before any login is attempted.
        LoginProcess loginProcess = getLoginProcess();
        if (loginProcess != null)
        {
            loginProcess.setRememberSession(value);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The web buttons are rebuilt on every resume, after the host activity's state is handled.
        setupWebGroups();
        final BaseFragmentActivity activity = getHostActivity();
        if (activity instanceof PublicActivity)
        {
            PublicActivity publicActivity = (PublicActivity)activity;
            publicActivity.clearSelection();
            publicActivity.updateContactVisibility();
        }
        // The forced-logout flag is consumed once. The argument is written back as false, or the
        // application flag is cleared, so the alert does not reappear on the next resume.
        boolean forcedLogout = false;
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            forcedLogout = arguments.getBoolean("ForcedLogout", false);
            arguments.putBoolean("ForcedLogout", false);
        }
        else
        {
            NetCashApplication app = getApp();
            forcedLogout = app.isSessionExpired();
            app.setSessionExpired(false);
        }

        if (forcedLogout)
        {
            showSessionExpiredAlert();
        }
        boolean rememberSession = true;
        String userName  = null;
        String userCompany = null;
        boolean showLastUser = false;

        final LoginProcess loginProcess = getLoginProcess();
        if (loginProcess != null)
        {
            // Attached on each pass here and detached in onPause.
            loginProcess.attachListener(this);
            // The process is resumed right after this fragment is attached as its listener.
            loginProcess.resume();

            //Reset current session data and set up to the user login data from login process
            Session session;
            session = getSession();
            // The session is reset on each resume, and the login process is then given the
            // session's user configuration.
            session.reset();
            getLoginProcess().setUserConfiguration(getSession().getUserConfiguration());

            // Get user data
            userName = loginProcess.getUserFullName();
            userCompany = loginProcess.getUserCompanyName();
            String userCompanyId = loginProcess.getUserCompanyId();
            // Builds a two-line label only when both a name and an id exist. For example, name
            // "Acme" and id "00001234" become "Acme\n[00001234]".
            if (userCompany != null && ! TextUtils.isEmpty(userCompanyId))
            {
                StringBuilder sb = new StringBuilder(userCompany);
                sb.append("\n");
                sb.append("[");
                sb.append(userCompanyId);
                sb.append("]");
                userCompany = sb.toString();
            }
            rememberSession = loginProcess.getRememberSession();
            // The last-user panel requires the remember flag, a non-empty company label and a
            // non-empty user name. Without a login process, rememberSession stays true but
            // showLastUser stays false, so the entry fields are shown.
            showLastUser = rememberSession && ! TextUtils.isEmpty(userCompany) && ! TextUtils.isEmpty(userName);
        }

        // The switch label and its checked state are set on each resume, with this fragment as
        // change listener.
        SwitchItemUi.setSwitchText(rememberUserView, getString(R.string.remember_user), this);
        SwitchItemUi.setSwitchChecked(rememberUserView, rememberSession, this);
        if (showLastUser)
        {
                showLastLoggedUser(userName, userCompany);
        }
        else
        {
            showLoginFields();
        }


        this.popActivityScreen();
    }
    
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // The fields are matched by reference. The last two branches match by view id, because
        // those buttons are built by ButtonGroupComponent or the layout rather than bound to
        // fields.
        if (v != null)
        {
            if (v == enterButton)
            {
                String userText = userEditText.getText().toString();
                // A user id of ACTIVAR, trimmed and compared ignoring case, shows the first-access
                // hint instead of validating or logging in.
                if (userText != null && "ACTIVAR".equalsIgnoreCase(userText.trim())) {
                    this.showErrorMessage(null, getString(R.string.first_access_hint));
                }
                else {
                    if (showingLastLoggedUser){
                        //Clear session data and set up for only the logged in user data.
                        getSession().reset();
                        getLoginProcess().setUserConfiguration(getSession().getUserConfiguration());
                    }
                    // submitLogin runs only when every field passes validateFields.
                    if (validateFields()) {
                        submitLogin();
                    }
                }
            }
            else if (v == forgotPasswordTextView)
            {
                openForgotPassword();
            }
            else if (v == changeUserTextView) {
                changeUser();
            }
            else if (v.getId() == R.id.invokeMobileWebButton)
            {
                openWebsite();
            }
            else if (v.getId() == R.id.generateTokenCodeButton)
            {
                openTokenGeneration();
            }
        }
    }

    @Override
    public void processError(BaseProcess process, int code, String message)
    {
        // The error code is ignored. The indicator is hidden and the process's message is shown as
        // a warning.
        this.hideLoading();
        this.showWarningMessage(null, message);
    }

    @Override
    public void workCancelled(BaseProcess process)
    {
        // Hides the indicator shown by submitLogin when the login is cancelled.
        this.hideLoading();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Calling loadBanner again requests the image once more and recomputes the banner size for
        // the new configuration.
        super.onConfigurationChanged(newConfig);
        
        // Make the banner adjust again
        loadBanner();
    }
    
    /* (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        
    }
    
    /* (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        
    }
    
    /* (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        // Any edit in any of the three fields clears the error markers on all of them, including
        // markers set by validateFields and edits made by the company-id padding.
        this.userEditText.setError(false);
        this.passwordEditText.setError(false);
        this.companyEditText.setError(false);

    }
    
    @Override
    public void onPause()
    {
        // The listener is detached first, so login callbacks stop reaching this fragment before
        // popBackStack and super.onPause run.
        LoginProcess loginProcess = getLoginProcess();
        if (loginProcess != null)
        {
            loginProcess.detachFromListener(this);
        }
        this.popBackStack();
        super.onPause();
    }

    @Override
    public void onLocationFound(GeoPoint location)
    {
        // Detaches this fragment and pauses the location process. The found location is not read
        // here; only a log line is written.
        LocationProcess locationProcess = createProcess(LocationProcess.class, "LocationProcess");

        if (locationProcess != null)
        {
            locationProcess.detachFromListener(this);
            locationProcess.onPause();
        }
        Tools.logWarning("LoginFragment", "Location retrieved");
    }

    @Override
    public void onLocationUnavailable()
    {
        // Same detach-and-pause as onLocationFound, so the location request is ended whichever
        // callback fires.
        LocationProcess locationProcess = createProcess(LocationProcess.class, "LocationProcess");

        if (locationProcess != null)
        {
            locationProcess.detachFromListener(this);
            locationProcess.onPause();
        }
        Session session;
        session = getSession();
        if (session != null) {
            // The session is queried under the key DontAllowLocation with a default of false, and
            // only when a session exists.
            session.loadBoolean(getHostActivity(), "DontAllowLocation", false);
        }

    }

    /**
     * Runs at the end of every fade, in or out, on each animated view, and calls showLoginFields
     * each time, so the final layout is always entry mode.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Sets visibility according next eval method
            showLoginFields();

    }
    @Override
    public void onAnimationRepeat(Animation animation) {}
    /**
     * Makes the panel, the link and both id fields visible so that fading-out and fading-in views
     * are all drawn during the transition. The remember switch is shown only by showLoginFields
     * when an animation ends.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        // on animation start sets visibility for the initial animation (fade out)
        lastLoggedUserLayout.setVisibility( View.VISIBLE);
        changeUserTextView.setVisibility( View.VISIBLE);

        companyEditText.setVisibility( View.VISIBLE);
        userEditText.setVisibility( View.VISIBLE);

    }

}
