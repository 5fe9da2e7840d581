/*
 * Runs a paged setup wizard that adds a camera or reconfigures one. It drives a ViewPager of step
 * fragments with one action button and the toolbar's back arrow. onCreate reads the device and
 * brand from the intent extras, and onPostCreate then builds the pages: the full five-step
 * sequence, or only the Wi-Fi step when only_configure is set. Every forward or backward move
 * first asks the current page, if it implements WizardStepListener, whether it may be left, and
 * the fragments report progress through the RegistrationListener.ControlView methods. At the end
 * the wizard either registers the camera through CameraCreator or opens the player, and a
 * successful registration swaps the pager for a finish layout.
 */
package com.ellaren.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ellaren.control.callback.CameraCallback;
import com.ellaren.control.callback.RegistrationListener;
import com.ellaren.control.callback.WizardStepListener;
import com.ellaren.dialogs.SmartCamHelperDialog;
import com.ellaren.smartcam.setup.EasyCamFragment;
import com.ellaren.smartcam.setup.SmartCamQrCodeFragment;
import com.ellaren.smartcam.setup.SmartCamReadFragment;
import com.ellaren.smartcam.setup.SmartCamStartFragment;
import com.ellaren.smartcam.setup.SmartCamWifiFragment;
import com.ellaren.chat.service.CameraCreator;
import com.ellaren.core.view.Utils;
import com.ellaren.auth.CameraBrand;
import com.ellaren.database.WhitelabelDao;
import com.ellaren.model.Camera2;
import com.ellaren.grupoft.R;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.ViewUtils;
import com.ellaren.utils.exceptions.SentryException;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.tutk.IOTC.AVAPIs;

import camera.connect.CameraConnector;
import camera.connect.CameraDialogHelper;

public class ConfigureSmartCamActivity
    extends WhitelabelActivity
    implements RegistrationListener.ControlView
{
    /**
     * Index of the page the wizard treats as active. moveForward advances it by a variable offset,
     * and while a swipe is being refused it keeps the old index that the pager is snapped back to.
     */
    private int currentPage = 0;

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    public Button actionButton;
    private RelativeLayout pagerLayout;
    private LinearLayout finishLayout;
    private FragmentPagerItemAdapter pagerAdapter;
    private TextView successText;
    private Camera2 device;
    private CameraBrand cameraBrand;
    /**
     * Static, so it is shared across instances. onCreate resets it to false before reading the
     * extra, and setupTabs, moveForward and the button listener all branch on it.
     */
    public static boolean configureOnly;
    /**
     * Set from releaseWithDelete. While true, the next forward move from the read or QR step jumps
     * further than one page, and that move clears the flag.
     */
    private boolean awaitingResult = false;
    private SmartCamHelperDialog helpDialog;
    public AnalyticsTracker analytics;
    /**
     * Looked up on the first releaseWithDelete call and reused after that.
     */
    private SmartCamWifiFragment wizardFragment = null;

    @Override protected void onCreate(Bundle savedInstanceState)
    {

        BreadcrumbLogger.breadcrumb("ConfigureEasycamActivity created");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_easycam);

        analytics = new AnalyticsTracker(this);

        pagerLayout = (RelativeLayout) findViewById(R.id.view_pager_layout);
        finishLayout = (LinearLayout) findViewById(R.id.layout_finish);
        actionButton = (Button) findViewById(R.id.btn_click_default);
        viewPager = (ViewPager) findViewById(R.id.parallax_view_pager);
        tabLayout = (SmartTabLayout) findViewById(R.id.smart_tab_layout);
        successText = (TextView) findViewById(R.id.txt_success_register);

        // When AVAPIs.a is false, the wizard closes at once with RESULT_OK, before analytics or
        // extras are touched. The return keeps the rest of onCreate from running on an activity
        // that is finishing.
        if(!AVAPIs.a)
        {
            Toast.makeText(this, R.string.failed_to_register_zowee, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
            return;
        }

        analytics.logAccess("wizStart_access");

        configureOnly = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // The flag is read from the intent whether or not a device extra is present.
            configureOnly = getIntent().getBooleanExtra("only_configure", false);

            // A device extra decides the brand. Without one, the camera_enum extra supplies it,
            // and when there are no extras at all cameraBrand stays null.
            if (bundle.containsKey("easyCamDevice"))
            {
                device = (Camera2) bundle.getSerializable("easyCamDevice");

                // Only a factory string that exactly matches the first brand constant's name
                // selects that brand; any other factory falls back to the second brand.
                String factory = device.getFactory();
                if(factory.equals(CameraBrand.ZOWEE.toString()))
                    cameraBrand = CameraBrand.ZOWEE;
                else
                    cameraBrand = CameraBrand.INTELBRAS;
            }
            else
                cameraBrand = (CameraBrand) getIntent().getSerializableExtra("camera_enum");
        }
        // A blank Camera2 keeps device non-null for getDevice and for starting registration.
        if (device == null)
            device = new Camera2();

        setActionBarTitleRes(R.string.label_config_camera);
        ViewUtils.applyStatusBarColor(this, WhitelabelDao.getWhitelabel(this));

        // Portrait is forced only below Android O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // The begin tap is logged only from the first page of the full wizard.
                if (currentPage == 0 && !configureOnly)
                    analytics.logTap("wizStart_begin_tap");

                // The same button advances the pager while the pager is shown. Once the finish
                // layout has replaced it, the button closes the wizard and opens the player.
                if (pagerLayout.getVisibility() == View.VISIBLE)
                    moveForward(1, true);
                else
                    finishWithResult();
            }
        });

        // Starts in the pager state. With false, the call only toggles visibility and leaves the
        // title and button text as they are.
        showFinishState(false);
        ViewUtils.applyTextColor(successText, WhitelabelDao.getWhitelabel(this));
        ViewUtils.applyButtonStyle(actionButton, 100f, WhitelabelDao.getWhitelabel(this));
    }

    @Override protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Built here because setupTabs depends on configureOnly and the brand, which onCreate
        // sets.
        setupTabs();
    }

    private void finishWithResult()
    {
        // Opens the player for the current device, passing 0L, then closes with RESULT_OK. After
        // registration, the current device is the Camera2 returned by the callback.
        CameraDialogHelper helper = new CameraDialogHelper();
        helper.startPlayer(this, device, 0L);
        setResult(RESULT_OK);
        finish();
    }

    private void applyBrandLogo()
    {
        // Zero means no logo was picked, so a brand that matches neither case keeps the layout's
        // default image.
        int logoRes = 0;
        if (getWifiType().equals(CameraBrand.ZOWEE))
            logoRes = R.drawable.vector_success;
        else if (getWifiType().equals(CameraBrand.INTELBRAS))
            logoRes = R.drawable.vector_success_intelbras;

        if (logoRes != 0)
            ((ImageView) finishLayout.findViewById(R.id.logo2)).setImageResource(logoRes);
    }

    /**
     * Returns the current page's isLastStep answer. Callers stay on the current page when it is
     * true, and pages without WizardStepListener always give false.
     */
    private boolean handleStepBack()
    {
        Fragment fragment = pagerAdapter.getPage(currentPage);
        if (fragment instanceof WizardStepListener)
            return ((WizardStepListener) fragment).isLastStep();

        return false;
    }

    /**
     * Delegates to the page's moveNext(goOn). Pages without the interface may always be left, and
     * any exception is recorded and counts as a refusal.
     */
    private boolean canLeaveStep(boolean goOn)
    {
        try
        {
            Fragment fragment = pagerAdapter.getPage(currentPage);
            return !(fragment instanceof WizardStepListener) || ((WizardStepListener) fragment).moveNext(goOn);
        }
        catch (Exception e)
        {
            BreadcrumbLogger.recordException(e);
        }
        return false;
    }

    private void showFinishState(boolean shouldFinish)
    {
        // The pager and the finish layout are never visible together.
        pagerLayout.setVisibility(shouldFinish ? View.GONE : View.VISIBLE);
        finishLayout.setVisibility(shouldFinish ? View.VISIBLE : View.GONE);

        // Only entering the finish state changes the title, arrow and button. Returning to the
        // pager relies on updateButtonText to restore them.
        if (shouldFinish)
        {
            setActionBarTitleRes(R.string.label_finish_camera);
            updateBackArrow(true);
            actionButton.setText(R.string.easycam_finish);
            setButtonVisible(true);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageScrollStateChanged(int position)
        {
        }

        // For example, a swipe from page 1 to page 2 calls canLeaveStep(false); if the step
        // refuses, the pager is set back to 1 and currentPage stays 1. A backward swipe is undone
        // only when handleStepBack returns true. The button is refreshed in every case.
        @Override public void onPageSelected(int position)
        {
            // Snap back to the current page when the step refuses to be left
            if (position > currentPage ? !canLeaveStep(false) : position < currentPage && handleStepBack())
                viewPager.setCurrentItem(currentPage);
            else
            {
                // Setting the item again after the pager has already moved keeps viewPager and
                // currentPage in step.
                currentPage = position;
                viewPager.setCurrentItem(position);
            }
            refreshButton();
        }
    };

    private void refreshButton()
    {
        updateButtonText(true);
    }

    /**
     * forward is passed to stepIndex to pick the step's label. Among pages without the interface,
     * only page 0 gets a label, and the others keep whatever text was there before.
     */
    private void updateButtonText(boolean forward)
    {
        try
        {
            Fragment fragment = pagerAdapter.getPage(currentPage);
            // Showing the button first undoes any hide from onWaiting.
            setButtonVisible(true);

            if (fragment instanceof WizardStepListener)
            {
                updateBackArrow(false);
                actionButton.setText(((WizardStepListener) fragment).stepIndex(forward));
            }
            else if (currentPage == 0)
            {
                updateBackArrow(true);
                actionButton.setText(R.string.start_config);
            }
        }
        catch (Exception e)
        {
            BreadcrumbLogger.recordTaggedException(e, getClass().getSimpleName());
        }
    }

    private void stopCurrentStep()
    {
        // Stops any running connection attempt before the step resets, so backing out leaves
        // nothing connecting.
        CameraConnector.stopConnect();
        Fragment fragment = pagerAdapter.getPage(currentPage);
        if (fragment instanceof WizardStepListener)
            ((WizardStepListener) fragment).reset();
    }

    /**
     * Posted with runOnUiThread so it may be called from any thread. It restores the pager state
     * and the button, then shows the message as a toast.
     */
    private void showError(final String errorMessage)
    {
        runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                handleStepBack();
                // false asks the step for its backward label.
                updateButtonText(false);
                onIdle();
                showFinishState(false);
                Toast.makeText(ConfigureSmartCamActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private CameraCallback registrationCallback = new CameraCallback()
    {
        @Override public void onCameraCreated(Object callbackData)
        {
            try
            {
                // An unmatched brand leaves the id empty. For example, the first brand at location
                // x logs add_camera.tzo.x.
                String factoryId = "";
                if (getWifiType().equals(CameraBrand.ZOWEE))
                    factoryId = "tzo";
                else if (getWifiType().equals(CameraBrand.INTELBRAS))
                    factoryId = "ic3";

                // The event uses the location tag of the old device, because device is replaced
                // with callbackData on the next line.
                analytics.logEvent("add_camera." + factoryId + "." + device.getTagDeviceLocation(), "add");
                // From here on, device is the object returned by registration, which
                // finishWithResult later opens in the player.
                device = (Camera2) callbackData;
                try
                {
                    // The finish screen is shown on the UI thread after a fixed 3 s delay.
                    pagerLayout.postDelayed(new Runnable()
                    {
                        @Override public void run()
                        {
                            showFinishState(true);
                        }
                    }, 3000L);
                }
                catch (Exception e)
                {
                    BreadcrumbLogger.recordTaggedException(e, "ConfigureSmartCamActivity");
                }
            }
            catch (Exception e)
            {
                BreadcrumbLogger.logFailure("Not saved new smartCam", e);
            }
        }

        @Override public void onCreateFailed(String errorMessage)
        {
            showError(errorMessage);
        }

        @Override public void onUnauthorized()
        {
            redirectOnUnauthorized();
        }
    };
    /**
     * Zero for an unmatched brand; the help dialog receives it as its logo id.
     */
    private int getResetIcon()
    {
        if(getWifiType().equals(CameraBrand.ZOWEE))
            return R.drawable.vector_reset;
        else if (getWifiType().equals(CameraBrand.INTELBRAS))
            return R.drawable.vector_reset_intelbras;

        return 0;
    }



    /**
     * Unlike getResetIcon, falls back to the first brand's reset text instead of zero.
     */
    private int getResetText()
    {
        if(getWifiType().equals(CameraBrand.ZOWEE))
            return R.string.easycam_text_reset;
        else if (getWifiType().equals(CameraBrand.INTELBRAS))
            return R.string.intelbras_text_reset;

        return R.string.easycam_text_reset;
    }

    /**
     * Full mode has five pages in order: start, QR code, read, Wi-Fi and final. Configure-only
     * mode has just the Wi-Fi page, so that page is also the last, and the button reads finish
     * from the start.
     */
    private void setupTabs()
    {
        applyBrandLogo();
        FragmentPagerItems.Creator pages = FragmentPagerItems.with(this);
        if (!configureOnly)
        {
            pages.add("", SmartCamStartFragment.class);
            pages.add("", SmartCamQrCodeFragment.class);
            pages.add("", SmartCamReadFragment.class);
            pages.add("", SmartCamWifiFragment.class);
            pages.add("", EasyCamFragment.class);
        }
        else
        {
            pages.add("", SmartCamWifiFragment.class);
            actionButton.setText(R.string.easycam_finish);
        }

        pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages.create());
        // An offscreen limit equal to the page count keeps every page instantiated, so getPage can
        // return the fragment at any index.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // Swipes go through pageChangeListener, which enforces the step refusals.
        tabLayout.setOnPageChangeListener(pageChangeListener);
    }

    private void startRegistration()
    {
        // The created object is not kept; the outcome arrives only through registrationCallback.
        new CameraCreator(this, device, registrationCallback);
    }

    @Override public Camera2 getDevice()
    {
        return device;
    }

    public void setButtonVisible(boolean visible)
    {
        actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override public void releaseWithDelete(boolean isDelete)
    {
        // Scans the items by index to find the Wi-Fi step, then tells it to show the configured
        // state. awaitingResult mirrors isDelete, so true makes the next forward move from the
        // read or QR step skip ahead.
        if(wizardFragment == null)
            for (int i = 0; i <= pagerAdapter.getCount(); i++)
            {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof SmartCamWifiFragment)
                {
                    wizardFragment =(SmartCamWifiFragment) pagerAdapter.getPage(i);
                    break;
                }
            }
        wizardFragment.showConfiguredState(isDelete);
        awaitingResult = isDelete;
    }

    @Override public void onSkipRequested()
    {
        skipStep();
    }

    @Override public CameraBrand getWifiType()
    {
        return cameraBrand;
    }

    public void goBackPage()
    {
        if (!Utils.activityIsActive(this))
            return;

        if (!handleStepBack())
        {
            int current = viewPager.getCurrentItem();
            if (current > 0)
            {
                currentPage = --current;
                viewPager.setCurrentItem(current);
                updateButtonText(false);
            }
        }
    }

    /**
     * The order matters. The step's refusal check runs first, then the offset is adjusted for the
     * read and QR steps. Only when the current item is already the last page does the wizard
     * register, open the player or finish.
     */
    @Override public void moveForward(int offset, boolean triggerProcess)
    {
        if (!Utils.activityIsActive(this))
            return;

        if (!canLeaveStep(triggerProcess))
            return;

        try
        {
            // Offsets in full mode, where pages are 0 start, 1 QR, 2 read, 3 Wi-Fi and 4 final:
            // from read with awaitingResult, 2+2 lands on 4. From QR with awaitingResult, 1+3
            // lands on 4. From QR by skipStep (triggerProcess false), 1+2 lands on 3 and passes
            // over the read page.
            if(awaitingResult && pagerAdapter.getPage(currentPage) instanceof SmartCamReadFragment)
            {
                offset = 2;
                awaitingResult = false;
            }
            else if(pagerAdapter.getPage(currentPage) instanceof SmartCamQrCodeFragment)
            {
                if(awaitingResult)
                    offset = 3;
                else if(!triggerProcess)
                    offset = 2;

                // Leaving the QR step clears awaitingResult whichever offset was chosen.
                awaitingResult = false;
            }

            int current = viewPager.getCurrentItem();
            // On the last page, full mode registers the camera. Configure-only mode opens the
            // player when device is set, and otherwise logs the finish tap and closes.
            if (current < pagerAdapter.getCount() - 1)
            {
                // currentPage is set before setCurrentItem, so onPageSelected sees a position
                // equal to currentPage and runs no refusal check.
                currentPage = current + offset;
                viewPager.setCurrentItem(currentPage);
            }
            else if (!configureOnly)
                startRegistration();
            else if (device != null)
                finishWithResult();
            else
            {
                if (analytics != null)
                    analytics.logTap("wizFinish_finish_tap");

                finish();
            }
        }
        catch (Exception e)
        {
            BreadcrumbLogger.logError("Zowee Wizard onNextClick", new SentryException(e));
        }
    }

    @Override public void onInvalidUid()
    {
        if (!Utils.activityIsActive(this))
            return;

        runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                Toast.makeText(ConfigureSmartCamActivity.this, R.string.easycam_uid_invalid, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override public void onUnauthorized()
    {
        redirectOnUnauthorized();
    }

    @Override public void onReleased()
    {
        skipStep();
    }

    @Override public void onReadyToRegister()
    {
        // Posted so that registration always starts on the UI thread, whatever thread this
        // callback runs on.
        if (!checkActivityActive("ConfigureEasycamActivity "))
            return;

        runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                startRegistration();
            }
        });
    }

    /**
     * A skip is a forward move that does not trigger the step's process, which also changes the
     * size of the QR step's jump in moveForward.
     */
    public void skipStep()
    {
        moveForward(1, false);
    }

    @Override public void onWaiting()
    {
        if (!Utils.activityIsActive(this))
            return;

        // The button stays hidden while a step works, until onIdle or updateButtonText shows it
        // again.
        setButtonVisible(false);
    }

    @Override public void onIdle()
    {
        if (!Utils.activityIsActive(this))
            return;

        setButtonVisible(true);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Adds a help item whenever the menu is prepared. Its icon follows the toolbar's darkness,
        // and the dialog gets the brand-specific reset text and icon.
        MenuItem item = menu.add("?");
        item.setIcon(isToolbarDark() ? R.drawable.ic_interrogation_white : R.drawable.ic_interrogation_black);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override public boolean onMenuItemClick(MenuItem menuItem)
            {
                analytics.logTap("wizStart_help_tap");
                helpDialog = new SmartCamHelperDialog();
                helpDialog.setResetTextId(getResetText());
                helpDialog.setLogoId(getResetIcon());
                helpDialog.show(getSupportFragmentManager(), "fragment");
                return false;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Home steps back inside the pager, except on the first page or the finish screen,
            // where it closes the wizard with result code 6666.
            if (viewPager.getCurrentItem() != 0 && finishLayout.getVisibility() != View.VISIBLE)
                goBackPage();
            else
            {
                setResult(6666);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed()
    {
        BreadcrumbLogger.breadcrumb("ConfigureEasycamActivity onBackPressed");
        // Back always stops the current step and sets RESULT_OK. An open help dialog is dismissed
        // and the activity finished before the default back handling runs.
        stopCurrentStep();
        setResult(RESULT_OK);
        if (helpDialog != null && helpDialog.getShowsDialog())
        {
            helpDialog.dismiss();
            finish();
        }
        super.onBackPressed();
    }
}
