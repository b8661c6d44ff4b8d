/*
 * Runs the main screen: a category menu pane on the left and a map pane on the right, both added
 * as fragments, a place list pager with sliding tabs, a bottom sliding drawer, and two color bars
 * that animate while data loads. The left pane's width is changed by horizontal drags handed over
 * from the menu fragment, by the back key and by a glass overlay, and selected categories reach
 * the map through a runnable posted on the handler. Events from the app-wide EventBus arrive in
 * the onEvent methods; the bus registration is made in onCreate and removed in onDestroy. The
 * static helpers open the app's other screens and dialogs with matching transition animations, and
 * most close helpers end a screen by finishing its host activity through closePane.
 */
package de.tallevik.babyplaces.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;
import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.fragments.AsyncErrorDialogFragment;
import de.tallevik.babyplaces.fragments.CategoriesMenuFragment;
import de.tallevik.babyplaces.fragments.ChooseCategoryDialogFragment;
import de.tallevik.babyplaces.fragments.CommentPlaceFragment;
import de.tallevik.babyplaces.fragments.EditShareMessageDialogFragment;
import de.tallevik.babyplaces.fragments.LoginEnterCredentialsFragment;
import de.tallevik.babyplaces.fragments.LoginMenuDialogFragment;
import de.tallevik.babyplaces.fragments.MapFragment;
import de.tallevik.babyplaces.fragments.RatePlaceFragment;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.utils.BPFacebookHelper;
import de.tallevik.babyplaces.utils.Event;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.widgets.CustomYesNoDialog;
import de.tallevik.babyplaces.widgets.PlaceListSlidingDrawer;
import de.tallevik.babyplaces.widgets.SlidingTabLayout;
import de.tallevik.babyplaces.widgets.adapters.PlaceListFragmentStatePagerAdapter;
import de.tallevik.babyplaces.widgets.interfaces.IDetailAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the layout coordinator that reports menu state and category choices, and as the touch
 * listener that onCreate hands to the categories menu fragment.
 */
public class MainActivity extends GATrackedFragmentActivity
        implements ILayoutCoordinator, View.OnTouchListener {

    private static final String TAG = "MainActivity";

    /**
     * This is fixed at true, so reportPlace always runs each mail part through encodeEmailString
     * before it fills the mailto template.
     */
    private static final boolean PLACE_REPORT_DO_URLENCODE = true;

    /**
     * Holds the last selection accepted by onCategoriesSelected. Each new selection is compared to
     * it with equals so that repeats are skipped. SetCategoriesToMapRunnable reads it when the
     * runnable runs, so the map receives whatever list is current at that moment.
     */
    private List<PlaceCategoryDefinition> currentCategories;

    /**
     * One instance is reused for every post. Posting it twice before it runs queues two runs, and
     * each of them reads the newest currentCategories.
     */
    private final SetCategoriesToMapRunnable mSetCategoriesToMapRunnable = new SetCategoriesToMapRunnable();

    /**
     * shouldMove sets this on up or cancel when the finger moved 350 px or less. onTouch then
     * passes the event on instead of returning false.
     */
    private boolean isClickEvent;

    /**
     * Set only by shouldMove after a rightward drag of more than 350 px. The next
     * triggerLeftMenuExpandedStateWithAnimation call then picks the expanded state whatever width
     * it measures. The glass screen, the back key and every new touch event reset it to false.
     */
    private boolean swipeToRight;

    /**
     * Cleared by the first call to triggerLeftMenuExpandedStateWithAnimation, which then selects
     * all categories once through onAllCatClick.
     */
    private boolean isFirstStart = true;

    /**
     * Static, so it is shared by every caller of showErrorDialog: while one error dialog is
     * showing, further calls return without showing another. The dialog's dismiss listener clears
     * it.
     */
    private static boolean isDialogOpen;

    /**
     * Request codes for the startActivityForResult calls below, so a result handler can tell which
     * screen returned. The values must stay distinct.
     */
    public static final int REQUEST_RATE_PLACE = 0;
    public static final int REQUEST_COMMENT_PLACE = 1;
    public static final int REQUEST_SEARCH_LOCATION = 2;
    public static final int REQUEST_SPLASH_SCREEN = 3;
    public static final int REQUEST_SHOW_PLACE = 4;
    public static final int REQUEST_APPTOUR_SCREEN = 5;
    public static final int REQUEST_WHATSNEW_SCREEN = 6;

    public static boolean isAddPlaceWizardOpen;
    /**
     * Keeps the listener from openLoginEnterCredentialsScreen alive across the switch to the
     * credentials activity, until closeLoginEnterCredentialsScreen calls it. Because it is static,
     * a later call replaces an earlier pending listener.
     */
    private static LoginListener mStaticListener;
    /**
     * Callback that runs once a login started from showLoginDialog or
     * openLoginEnterCredentialsScreen has produced a user.
     */
    public interface LoginListener {
        void onLoggedIn();
    }

    /**
     * View and fragment references filled in onCreate. On a fresh start the two fragments come
     * from a new transaction; on a restore they are looked up in the fragment manager by container
     * id.
     */
    ViewGroup rootView;
    ViewGroup mColorBar1;
    ViewGroup mColorBar2;
    ViewPager mPlacesViewPager;
    FrameLayout leftPane;
    CategoriesMenuFragment categoriesMenu;
    MapFragment mainMapArea;
    /**
     * Shown while the menu is expanded and hidden when it collapses. A tap on it clears
     * swipeToRight and toggles the menu.
     */
    private View glassScreen;
    FrameLayout rightPane;
    ImageButton btnBottomArrow;
    View leftPaneShadow;
    PagerTabStrip pagerTitleStrip;
    EventBus mEventBus;

    /**
     * The left pane's layout width captured at touch-down. During a drag the new width is this
     * value plus the finger offset.
     */
    private int currentMenuWidth;
    /**
     * Pane widths in pixels. Collapsed is the category icon width, and expanded is the display
     * width minus that icon width. The map width is the root width minus the collapsed width, and
     * it is known only after the first layout pass.
     */
    int widthMenuLayoutCollapsed = 0;
    int widthMenuLayoutExpanded = 0;
    int widthMapLayout = 0;
    /**
     * Saved in onSaveInstanceState and read back in onCreate. It is forced to true on a fresh
     * start, so the first layout pass opens the menu.
     */
    boolean menuState_isExpanded = false;
    boolean isTabletLayout = false;
    boolean detailedPaneState_isExpanded = false;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread after the current work has finished.
     */
    final Handler handler = new Handler();

    private PlaceListFragmentStatePagerAdapter pagerAdapter;

    private String whatsNewUrl;

    /**
     * Bottom drawer whose open and close listeners turn the arrow button to 180 degrees and back
     * to 0.
     */
    private PlaceListSlidingDrawer mSlidingDrawer;

    // drag touch handling
    private int xDown;
    private boolean addPlaceHintShown = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogWrapper.d("lifecycle", TAG + ".onSaveInstanceState");

        outState.putBoolean("baby_places_parcel.menuState_isExpanded", menuState_isExpanded);
    }

    /**
     * Builds the screen in a fixed order: inflate the layout, register on the bus, wire the drawer
     * arrow and glass screen, create or recover the two fragments, and compute the pane widths. It
     * then waits for the first layout pass to size the map and apply the menu state. Only a fresh
     * start opens the splash screen and clears the user location.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        BabyPlacesApplication.getInstance().checkIfFirstRun();

        setContentView(R.layout.activity_main);

        LogWrapper.d("lifecycle", TAG + ".onCreate: savedInstanceState = " + (savedInstanceState != null));

        mEventBus = BabyPlacesApplication.getInstance().getEventBus();
        // Any exception from register is only printed, so creation goes on even when the bus
        // registration fails.
        try {
            mEventBus.register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        rootView = findViewById(R.id.root);
        mColorBar1 = findViewById(R.id.colorbar_1);
        mColorBar2 = findViewById(R.id.colorbar_2);

        mPlacesViewPager = findViewById(R.id.places_view_pager);

        leftPane = findViewById(R.id.left_pane);
        rightPane = findViewById(R.id.map_pane);
        glassScreen = findViewById(R.id.glassScreen);

        mSlidingDrawer = findViewById(R.id.sliding_bottom_menu);
        //listener after drawer closed event to set the arrow image
        mSlidingDrawer.setOnDrawerCloseListener(new PlaceListSlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                btnBottomArrow.setRotation(0f);
            }
        });
        btnBottomArrow = findViewById(R.id.btn_bottom_arrow);
        // The arrow does not touch the drawer itself. It posts OnOpenCloseBottomSliderClick, and
        // the matching onEventMainThread handler opens or closes the drawer.
        btnBottomArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventBus.post(new Event.OnOpenCloseBottomSliderClick());
            }
        });
        //listener after drawer opened event to set the arrow image
        mSlidingDrawer.setOnDrawerOpenListener(new PlaceListSlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                btnBottomArrow.setRotation(180f);
            }
        });

        // Starts hidden. disableMapWhenMenuIsExpanded shows it once the menu expands.
        glassScreen.setVisibility(View.GONE);

        glassScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so that this toggle is not read as a pending right swipe that would
                // force the menu open.
                swipeToRight = false;
                categoriesMenu.toggleMenu();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        // either create or retrieve our UI fragments.
        if (savedInstanceState == null) {
            //first instance
            categoriesMenu = (CategoriesMenuFragment) Fragment.instantiate(this, CategoriesMenuFragment.class.getName());

            mainMapArea = (MapFragment) Fragment.instantiate(this, MapFragment.class.getName());

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Adding the fragments to their container ids lets the restore branch below find the
            // same fragments with findFragmentById after the activity is recreated.
            transaction.add(R.id.left_pane, categoriesMenu, "menu");
            transaction.add(R.id.map_pane, mainMapArea, "map");
            transaction.commit();

            // workaround to check which lifecycle call was the last in oncreate process
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogWrapper.d("lifecycle", "post Runnable executed");
                }
            });

            // A fresh start opens with the menu expanded. The layout listener applies the matching
            // width once sizes are known.
            menuState_isExpanded = true;
        } else {
            // our app is being restored.
            categoriesMenu = (CategoriesMenuFragment) fragmentManager
                    .findFragmentById(R.id.left_pane);

            mainMapArea = (MapFragment) fragmentManager
                    .findFragmentById(R.id.map_pane);

            // If the key is missing, the menu restores as collapsed.
            menuState_isExpanded = savedInstanceState.getBoolean("baby_places_parcel.menuState_isExpanded", false);
        }

        widthMenuLayoutCollapsed = getResources().getDimensionPixelSize(R.dimen.width_category_icon);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For example, a 1080 px wide display with a 120 px icon width gives an expanded width of
        // 960 px, which leaves room for one icon column.
        widthMenuLayoutExpanded = size.x - getResources().getDimensionPixelSize(R.dimen.width_category_icon);
        // categoriesMenu stays null if the restore lookup found no fragment in the left pane. In
        // that case no width or touch listener is handed over.
        if (categoriesMenu != null) {
            categoriesMenu.setRootViewWidth(widthMenuLayoutExpanded);
            categoriesMenu.setCustomTouchListener(this);
        }
        //get width of the whole horizontal layout and recalculate width of map
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so the sizing runs on the first layout pass
                // only and not on every later one.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                //is not the width of the fragment, but of the main layout
                int rootWidth = rootView.getRight();
                // For example, a root right edge at 1080 with a collapsed width of 120 gives the
                // map pane 960 px.
                widthMapLayout = rootWidth - widthMenuLayoutCollapsed;

                LogWrapper.d("menu", "rootWidth = " + rootWidth);
                LogWrapper.d("menu", "widthMapLayout = " + widthMapLayout);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightPane
                                .getLayoutParams();
                layoutParams.width = widthMapLayout;
                rightPane.setLayoutParams(layoutParams);

                // The map fragment gets the same width, with full height, so its own bounds match
                // the resized pane.
                mainMapArea.setMapLayoutViewBounds(widthMapLayout, ViewGroup.LayoutParams.MATCH_PARENT);

                // This is applied here and not in onCreate because leftPane.getMeasuredWidth,
                // which the method compares against, only has a value after layout.
                setLeftMenuExpandedStateImmediate(menuState_isExpanded);
            }
        });

        pagerAdapter = new PlaceListFragmentStatePagerAdapter(this);
        mPlacesViewPager.setAdapter(pagerAdapter);

        final SlidingTabLayout slidingTabLayout = findViewById(R.id.sliding_tabs);
        slidingTabLayout.setDistributeEvenly(false);
        slidingTabLayout.setViewPager(mPlacesViewPager);

        // This runs only on a fresh start, so recreation after rotation does not show the splash
        // again. Its result comes back with REQUEST_SPLASH_SCREEN.
        if (savedInstanceState == null) {
            openSplashScreen(this);
            // reset the UserLocation
            BabyPlacesApplication.getInstance().getLocationHelper().setUserLocation(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to an activity that has been
        // destroyed.
        mEventBus.unregister(this);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs on every resume, after the fragments have been resumed.
        BabyPlacesApplication.getFacebookHelper().extendAccessTokenIfNeeded();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The results go to the map fragment before the default handling. This needs mainMapArea
        // to be set.
        mainMapArea.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is also handed to the Facebook helper after the
        // default dispatch.
        BabyPlacesApplication.getFacebookHelper().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first toggles the menu when the fragment is attached and its isMenuOpen is false.
        // Only otherwise does it leave the screen.
        if (categoriesMenu != null && categoriesMenu.isAdded() && !categoriesMenu.isMenuOpen) {
            //if the left menu is not already open and the fragment is added
            swipeToRight = false;
            categoriesMenu.toggleMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reloads the categories menu on network connectivity changes
     */
    public void onEventMainThread(Event.NetworkConnectivityChanged event) {
        // isAdded keeps a fragment that is not attached from reloading.
        if(categoriesMenu != null && categoriesMenu.isAdded()) {
            categoriesMenu.reloadData();
        }
    }

    @Override
    public boolean triggerLeftMenuExpandedStateWithAnimation() {
        if(isFirstStart && categoriesMenu != null){ //checking if it's first start and categoriesMenu was initialized
            isFirstStart = false;
            categoriesMenu.onAllCatClick();
        }

        boolean newState;

        // The measured width reflects the last layout pass, so a width that was set but not laid
        // out yet is not seen here.
        int menuCurrentWidth = leftPane.getMeasuredWidth();

        LogWrapper.d("menu", "menuCurrentWidth = " + String.valueOf(menuCurrentWidth));
        LogWrapper.d("menu", "widthMenuLayoutShrinked = " + String.valueOf(widthMenuLayoutCollapsed));
        LogWrapper.d("menu", "widthMenuLayoutExpanded = " + String.valueOf(widthMenuLayoutExpanded));

        newState = false;
        // Example with collapsed 120 and expanded 960: a measured 120 expands to 960, while a
        // measured 960 or a mid-drag 500 collapses to 120, unless swipeToRight is set, which
        // expands instead.
        if (menuCurrentWidth == widthMenuLayoutCollapsed) {
            newState = true;
        }
        if (swipeToRight) {
            newState = true;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftPane
                .getLayoutParams();
        layoutParams.width = newState ? widthMenuLayoutExpanded
                : widthMenuLayoutCollapsed;
        leftPane.setLayoutParams(layoutParams);

        disableMapWhenMenuIsExpanded(newState);

        menuState_isExpanded = newState;


        return newState;
    }

    @Override
    public boolean setLeftMenuExpandedStateImmediate(boolean isExpanded) {

        boolean newState;

        int menuCurrentWidth = leftPane.getMeasuredWidth();

        LogWrapper.d("menu", "menuCurrentWidth = " + String.valueOf(menuCurrentWidth));
        LogWrapper.d("menu", "widthMenuLayoutShrinked = " + String.valueOf(widthMenuLayoutCollapsed));
        LogWrapper.d("menu", "widthMenuLayoutExpanded = " + String.valueOf(widthMenuLayoutExpanded));

        newState = false;
        if (menuCurrentWidth == widthMenuLayoutCollapsed) {
            newState = true;
        }

        // newState is true when the pane is now collapsed, so equality with isExpanded means a
        // change is needed. For example, measured 120 with isExpanded true sets 960, while
        // measured 500 with isExpanded true leaves 500.
        if (newState == isExpanded) {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftPane
                    .getLayoutParams();
            layoutParams.width = newState ? widthMenuLayoutExpanded
                    : widthMenuLayoutCollapsed;
            leftPane.setLayoutParams(layoutParams);
        }

        disableMapWhenMenuIsExpanded(isExpanded);

        menuState_isExpanded = isExpanded;

        return isExpanded;
    }

    @Override
    public boolean onCategoryWillChange() {
        // Returns false on every call, and does nothing before a category change.
        return false;
    }

    @Override
    public boolean onCategoriesSelected(List<PlaceCategoryDefinition> selectedCategories) {
        if (selectedCategories != null && selectedCategories.equals(currentCategories)) {
            return false;
        }
        currentCategories = selectedCategories;

        // Posted rather than run at once, so the map update and the menu toggle happen after this
        // callback has returned on the UI thread.
        handler.post(mSetCategoriesToMapRunnable);

        return true;
    }

    @Override
    public void setLeftMenuEnabled(boolean enable) {

    }

    /**
     * Only changes the glass screen's visibility; the map fragment itself is not called.
     */
    private void disableMapWhenMenuIsExpanded(boolean newState) {
        LogWrapper.d("menu", "menuState_isExpanded = " + newState);
        if (newState) {
            glassScreen.setVisibility(View.VISIBLE);
        } else {
            glassScreen.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the current selection to the map. If the menu is expanded at run time, it toggles the
     * menu so that choosing categories closes it.
     */
    private final class SetCategoriesToMapRunnable implements Runnable {
        public void run() {

            mainMapArea.setCategories(currentCategories);
            if (menuState_isExpanded) {
                categoriesMenu.toggleMenu();
            }
        }
    }

    public static void ratePlace(FragmentActivity launcher, IDetailAdapter adapter) {
        // The dialog gets its data through setData on the new instance and is shown with the tag
        // rateCategoriesDialog on the launcher's fragment manager.
        RatePlaceFragment detailsFragment = (RatePlaceFragment) RatePlaceFragment.instantiate(launcher, RatePlaceFragment.class.getName());
        detailsFragment.setData(adapter);
        detailsFragment.show(launcher.getSupportFragmentManager(), "rateCategoriesDialog");
        launcher.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    public static void closeRatePlacePane(Fragment caller) {
        // Sets RESULT_OK on the host activity before finishing it, so a caller waiting in
        // onActivityResult sees success.
        caller.getActivity().setResult(Activity.RESULT_OK);
        closePane(caller);
    }

    public static void commentPlace(FragmentActivity launcher, IDetailAdapter adapter) {
        // Without an adapter nothing is shown.
        if (adapter == null) {
            return;
        }
        CommentPlaceFragment fragment = (CommentPlaceFragment) CommentPlaceFragment.instantiate(launcher, CommentPlaceFragment.class.getName());
        fragment.setData(adapter);
        fragment.show(launcher.getSupportFragmentManager(), "commentPlaceDialog");
        launcher.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    public static void closeCommentPlacePane(Fragment caller) {
        caller.getActivity().setResult(Activity.RESULT_OK);
        closePane(caller);
    }

    public static void showPlaceDetails(Fragment caller, Place place, List<PlaceCategoryDefinition> currentlySelectedCategories) {
        Intent intent = new Intent(caller.getActivity(), PlaceDetailsActivity.class);
        intent.putExtra("place", place);
        // The list is cast to ArrayList for the parcelable extra, so callers must pass an
        // ArrayList. Any other List type makes this cast throw before the try block is reached.
        intent.putParcelableArrayListExtra("selectedCategories", (ArrayList<? extends Parcelable>) currentlySelectedCategories);
        try{
            //call startActivityForResult to enable onActivityResult to be called in caller
            caller.startActivityForResult(intent, REQUEST_SHOW_PLACE);
            caller.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch(Exception ex) {

        }
    }

    public static void showLoginDialog(final FragmentActivity caller, final LoginListener listener) {
        // Offers four choices in a borderless, cancelable dialog: credentials login, Facebook
        // login, account creation and cancel. Each button dismisses the dialog first.
        View loginMethodDialogView = LayoutInflater.from(caller)
                .inflate(R.layout.dialog_login_first, null);
        final Dialog dialog = new Dialog(caller, R.style.Dialog_No_Border);
        dialog.setContentView(loginMethodDialogView);
        dialog.setCancelable(true);

        loginMethodDialogView.findViewById(R.id.login)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The listener is carried across through the static mStaticListener and
                        // called when the credentials screen closes with a logged-in user.
                        openLoginEnterCredentialsScreen(caller, listener);
                    }
                });

        loginMethodDialogView.findViewById(R.id.login_facebook)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        BPFacebookHelper.loginWithFacebook(caller, caller
                                .getSupportLoaderManager(), null,
                                new BPFacebookHelper.IFacebookLoginResultListener() {
                                    @Override
                                    public void onLoggedIn(User user) {
                                        dialog.dismiss();
                                        // The reload flag is set on every successful callback,
                                        // even when no user came back.
                                        BabyPlacesApplication.getInstance()
                                                .setReloadList(true);
                                        // A cancelled login brings no user: the waiting step stays undone.
                                        if (listener != null && user != null) {
                                            listener.onLoggedIn();
                                        }
                                    }

                                    @Override
                                    public void onError(String message) {
                                        // Errors go through showErrorDialog, so they are dropped
                                        // while another error dialog is open or the caller is
                                        // finishing.
                                        showErrorDialog(
                                                caller,
                                                caller.getResources().getString(
                                                        R.string.facebook_error),
                                                message,
                                                AsyncErrorDialogFragment.SettingsLink.ERROR_DIALOG_SETTINGS_LINK_NONE);
                                    }
                                });
                    }
                });

        loginMethodDialogView.findViewById(R.id.create_account)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        openRegisterEnterCredentialsScreen(caller);
                    }
                });

        loginMethodDialogView.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    public static void closePlaceDetailsPane(Fragment caller) {
        // Unlike closePane, this finishes before setting the transition and does not check the
        // activity for null.
        caller.getActivity().finish();
        caller.getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void searchLocation(Fragment caller, LatLng location, double radiusInKm) {
        Intent intent = new Intent(caller.getActivity(), SearchLocationActivity.class);
        // With a null location only the radius is sent, without latitude or longitude extras.
        if (location != null) {
            intent.putExtra("latitude", location.latitude)
                    .putExtra("longitude", location.longitude);
        }
        intent.putExtra("radius", radiusInKm);
        try {
            caller.startActivityForResult(intent, REQUEST_SEARCH_LOCATION);
            caller.getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        } catch(Exception ex) {

        }
    }

    public static void closeSearchLocationPane(Fragment caller, int clickedButton) {
        // The clicked button's value becomes the result code that the caller's onActivityResult
        // receives.
        caller.getActivity().setResult(clickedButton);
        closePane(caller);
    }

    public static void openLoginMenuScreen(Fragment caller) {
        caller.startActivity(new Intent(caller.getActivity(), LoginMenuActivity.class));
        caller.getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.hold);
    }

    public static void closeLoginMenuScreen(Fragment caller) {
        closePane(caller);
    }

    public static void openLoginEnterCredentialsScreen(Activity caller, LoginListener listener) {
        // Stored before the screen starts, replacing any listener that an earlier call left
        // behind.
        mStaticListener = listener;
        caller.startActivity(new Intent(caller, LoginEnterCredentialsActivity.class));
        caller.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
    }

    public static void openRegisterEnterCredentialsScreen(Activity caller) {
        caller.startActivity(new Intent(caller, RegisterEnterCredentialsActivity.class));
        caller.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
    }

    public static void closeLoginEnterCredentialsScreen(Fragment caller) {
        closePane(caller);
        // notify the pending listener if a user is logged in now
        if(caller instanceof LoginEnterCredentialsFragment) {
            if (mStaticListener != null) {
                if (BabyPlacesApplication.getCurrentUser() != null) {
                    mStaticListener.onLoggedIn();
                }
            }
        }

    }

    public static void closeRegisterEnterCredentialsScreen(Fragment caller) {
        closePane(caller);
    }

    public static void showErrorDialog(final Activity activity, String title, String message, AsyncErrorDialogFragment.SettingsLink settingsLink) {
        //prepare parameters
        final Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("title", title);
        args.putParcelable("settingsLink", settingsLink);

        if (activity == null || activity.isFinishing() || isDialogOpen) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = AsyncErrorDialogFragment.staticCreateDialog(activity, args);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDialogOpen = false;
                    }
                });
                // Set just before show and cleared by the dismiss listener, so calls made while
                // this dialog is up return early.
                isDialogOpen = true;
                dialog.show();
            }
        });
    }

    public static void openWebPageInAppBrowser(Activity caller, Bundle args) {
        Intent intent = new Intent(caller, InAppBrowserActivity.class);
        intent.putExtras(args);
        caller.startActivity(intent);
        caller.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
    }

    public static void openWebPageExternal(Activity caller, String url) {
        // The URL goes to whichever app handles ACTION_VIEW; startActivity throws if no app can.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        caller.startActivity(intent);
    }

    /**
     * Resolves both string resources into a bundle under the keys url and title, then uses the
     * Bundle overload.
     */
    public static void openWebViewScreen(Fragment caller, int urlResId, int titleResId) {
        Bundle args = new Bundle();
        args.putString("url", caller.getString(urlResId));
        args.putString("title", caller.getString(titleResId));

        MainActivity.openWebViewScreen(caller, args);
    }

    /**
     * The bundle is copied into the intent extras, so the web view screen reads the same url and
     * title keys.
     */
    public static void openWebViewScreen(Fragment caller, Bundle args) {
        Intent intent = new Intent(caller.getActivity(), WebViewActivity.class);
        intent.putExtras(args);
        caller.startActivity(intent);
        caller.getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.hold);
    }

    /**
     * Same as the Fragment version but resolved against an activity. It uses the Activity overload
     * with the bundle.
     */
    public static void openWebViewScreen(FragmentActivity caller, int urlResId, int titleResId) {
        Bundle args = new Bundle();
        args.putString("url", caller.getString(urlResId));
        args.putString("title", caller.getString(titleResId));

        MainActivity.openWebViewScreen(caller, args);
    }

    public static void openWebViewScreen(Activity caller, Bundle args) {
        Intent intent = new Intent(caller, WebViewActivity.class);
        intent.putExtras(args);
        caller.startActivity(intent);
        caller.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
    }

    public static void closeWebViewScreen(Fragment caller) {
        closePane(caller);
    }

    /**
     * Instance method, called from the OnAddPlaceClick event handler while the activity is not
     * finishing.
     */
    public void openAddPlaceWizardScreen() {

        Intent intent = new Intent(this, AddPlaceWizardActivity.class);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.push_up_in, R.anim.hold);

    }

    public static void closeAddPlaceWizardPane(Fragment caller) {
        closePane(caller);
    }

    public static void openThankYouScreen(Fragment caller, Place place) {
        Intent intent = new Intent(caller.getActivity(), ThankYouActivity.class);
        intent.putExtra("place", place);
        caller.startActivity(intent);
        caller.getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.hold);
    }

    public static void closeThankYouPane(Fragment caller) {
        closePane(caller);
    }

    public static void openChooseCategoryDialog(FragmentActivity caller, List<PlaceCategoryRating> currentRatings,
                                                ChooseCategoryDialogFragment.IRatePlaceAddCategoryListener listener) {
        // The ratings list is cast to ArrayList for the arguments bundle. The listener is set on
        // the instance and is not part of the arguments.
        ChooseCategoryDialogFragment fragment = (ChooseCategoryDialogFragment) ChooseCategoryDialogFragment.instantiate(caller, ChooseCategoryDialogFragment.class.getName());

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("existingCategories", (ArrayList<? extends Parcelable>) currentRatings);
        fragment.setArguments(bundle);

        fragment.setListener(listener);

        fragment.show(caller.getSupportFragmentManager(), "chooseCategoryDialog");
    }

    /**
     * The fragment is added in a transaction on the UI thread. Committing with state loss allowed
     * lets it go through even after the activity has saved its state, though the dialog may then
     * not survive recreation.
     */
    public static void openEditShareMessageDialog(final FragmentActivity caller, Place place) {
        final EditShareMessageDialogFragment dialog =
                (EditShareMessageDialogFragment) EditShareMessageDialogFragment.instantiate(caller, EditShareMessageDialogFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putParcelable("place", place);
        dialog.setArguments(bundle);

        caller.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = caller.getSupportFragmentManager().beginTransaction();
                ft.add(dialog, "editShareMessageDialog");
                ft.commitAllowingStateLoss();
            }
        });
    }

    public static void openLoginDialog(Fragment caller) {
        LoginMenuDialogFragment loginDialog = (LoginMenuDialogFragment) Fragment
                .instantiate(caller.getActivity(),
                        LoginMenuDialogFragment.class.getName());
        // The dialog uses the caller's own fragment manager, the one that holds the caller
        // fragment.
        loginDialog.show(caller.getFragmentManager(), "loginDialog");
    }


    public static void showCustomDialog(FragmentActivity launcher, String title, String text, CustomYesNoDialog.DialogOnClickListener listener) {
        // Title, text and button listener are set through setData, and the dialog is shown with
        // the tag customDialog.
        CustomYesNoDialog fragment = (CustomYesNoDialog) CustomYesNoDialog.instantiate(launcher, CustomYesNoDialog.class.getName());
        fragment.setData(title, text, listener);
        fragment.show(launcher.getSupportFragmentManager(), "customDialog");
        launcher.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    public static void openAppTourWizardScreen(Fragment caller) {
        // Returns quietly for a null, detached or finishing caller.
        if(caller == null || caller.getActivity() == null || caller.getActivity().isFinishing()) {
            return;
        }
        Intent intent = new Intent(caller.getActivity(), AppTourWizardActivity.class);
        try {
            caller.startActivityForResult(intent, REQUEST_APPTOUR_SCREEN);
            caller.getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        } catch(Exception ex) {
            //may can happen if caller was closed before starting this to early
        }
    }

    public static void openAppTourWizardScreen(Activity activity) {
        if(activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, AppTourWizardActivity.class);
        try {
            activity.startActivityForResult(intent, REQUEST_APPTOUR_SCREEN);
            activity.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        } catch(Exception ex) {
            //may can happen if caller was closed before starting this to early
        }
    }

    /**
     * Opens the web view with the whats-new title and the given URL. It starts the screen for a
     * result with REQUEST_WHATSNEW_SCREEN, so the caller learns when the page is closed.
     */
    public static void openWhatsNewNotificationScreen(Fragment caller, String whatsnewUrl) {
        Bundle args = new Bundle();
        args.putString("title", caller.getString(R.string.whatsnew_title));
        args.putString("url", whatsnewUrl);

        Intent intent = new Intent(caller.getActivity(), WebViewActivity.class);
        intent.putExtras(args);
        try {
            caller.startActivityForResult(intent, REQUEST_WHATSNEW_SCREEN);
            caller.getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        } catch(Exception ex) {
            //may can happen if caller was closed before starting this to early
        }
    }

    public static void openWhatsNewNotificationScreen(Activity caller, String whatsnewUrl) {
        Bundle args = new Bundle();
        args.putString("title", caller.getString(R.string.whatsnew_title));
        args.putString("url", whatsnewUrl);

        Intent intent = new Intent(caller, WebViewActivity.class);
        intent.putExtras(args);
        try {
            caller.startActivityForResult(intent, REQUEST_WHATSNEW_SCREEN);
            caller.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        } catch(Exception ex) {
            //may can happen if caller was closed before starting this to early
        }
    }

    public static void closeAppTourWizardPane(Fragment caller) {
        closePane(caller);
    }

    /**
     * Sets the closing animation and finishes the host activity. Every close helper in this class
     * except closePlaceDetailsPane ends here. A null or detached caller makes it return without
     * doing anything.
     */
    private static void closePane(Fragment caller) {
        if(caller == null || caller.getActivity() == null)
            return;
        //we use activity instead of fragment manager backstack
        caller.getActivity().overridePendingTransition(R.anim.hold, R.anim.push_down_out);
        caller.getActivity().finish();
    }

    public static void openSplashScreen(Activity caller) {
        // The caller's onActivityResult receives REQUEST_SPLASH_SCREEN when the splash closes, and
        // any start failure is ignored.
        Intent intent = new Intent(caller, SplashScreenActivity.class);
        try {
            //call startActivityForResult to enable onActivityResult to be called in caller
            caller.startActivityForResult(intent, REQUEST_SPLASH_SCREEN);
            caller.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        } catch(Exception ex) {

        }
    }

    public static void closeSplashScreen(Fragment caller) {
        closePane(caller);
    }

    /**
     * Opens a mail client with a prefilled report for the given place
     */
    public static void reportPlace(Fragment caller, Place place) {
        try{
            // ACTION_SENDTO with a mailto URI limits the choice of handler to mail apps.
            Intent intent = new Intent(Intent.ACTION_SENDTO);

            Context context = caller.getActivity();
            // The subject is formatted with the place's name and identifier, and the body with its
            // name alone.
            String subject = context.getString(R.string.report_place_subject, place.getName(), place.getIdentifier());
            String body = context.getString(R.string.report_place_body, place.getName());
            String recipient = context.getString(R.string.report_place_recipient);
            String cc = context.getString(R.string.report_place_cc);

            String encodedSubject = null;
            String encodedBody = null;
            String encodedRecipient = null;
            String encodedCC = null;

            if (PLACE_REPORT_DO_URLENCODE) {
                encodedSubject = encodeEmailString(subject);
                encodedBody = encodeEmailString(body);
                encodedRecipient = encodeEmailString(recipient);
                encodedCC = encodeEmailString(cc);
            } else {
                encodedSubject = subject;
                encodedBody = body;
                encodedRecipient = recipient;
                encodedCC = cc;
            }

            // The template receives recipient, subject, body and cc in that order, so its format
            // placeholders must use the same positions.
            String mailToFormat = context.getString(R.string.report_place_mailto_template, encodedRecipient, encodedSubject, encodedBody, encodedCC);
            LogWrapper.d(TAG, "reportPlace: " + mailToFormat);

            intent.setData(Uri.parse(mailToFormat));
            context.startActivity(intent);
        } catch(Exception ex) {
            // Any failure, such as a detached caller, a null place or no mail app, is only logged.
            LogWrapper.e(TAG, "reportPlace", ex);
        }
    }

    /**
     * URL-encodes a mail part as UTF-8 and then turns the plus signs back into spaces. For
     * example, "a b+c" becomes "a+b%2Bc" and then "a b%2Bc", since a literal plus is already
     * encoded as %2B. If encoding fails, the input comes back unchanged.
     */
    private static String encodeEmailString(String in) {
        String result;
        try {
            result = URLEncoder.encode(in, "UTF-8");
            result = result.replaceAll("\\+", " "); // we are replacing the
            // + signs with real spaces
        } catch (UnsupportedEncodingException e) {
            LogWrapper.e(TAG, "", e);
            result = in;
        }

        return result;
    }

    //for drag touch handling
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both flags are reset at the start of every event, so swipeToRight set on an up or cancel
        // lasts only until the next touch event.
        this.isClickEvent = false;
        this.swipeToRight = false;

        int xPosition = (int) event.getX();
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN :
                xDown = (int) event.getX();
                currentMenuWidth = ((RelativeLayout.LayoutParams) leftPane.getLayoutParams()).width;
                break;
            case MotionEvent.ACTION_MOVE :
                // A move that arrives while xDown is still 0 takes its own x and the current width
                // as the start of the drag.
                if(xDown == 0) {
                    xDown = (int) event.getX();
                    currentMenuWidth = ((RelativeLayout.LayoutParams) leftPane.getLayoutParams()).width;
                }
                boolean leftToRight = xPosition > xDown;

                // Hintergrund wackelt, wenn Finger zu wenig für offenes Menü ist
                int xDiff = Math.abs(xPosition - xDown);
                // Until the finger is more than 350 px from the start, the width stays unchanged.
                if (xDiff > 350) {
                    int currentWidth = ((RelativeLayout.LayoutParams) leftPane.getLayoutParams()).width;
                    // Returns false early when dragging right on a pane that is already at least
                    // fully expanded, or left on one that is at most fully collapsed.
                    if(leftToRight && currentWidth >= widthMenuLayoutExpanded || !leftToRight && currentWidth <= widthMenuLayoutCollapsed)
                        return false;
                    // The pane takes its width at the touch-down plus the finger offset, e.g. width
                    // 60 with xDown 100 and x 500 gives 460; the result is only applied while it
                    // stays between the collapsed and expanded widths.
                    int targetWidth = (xPosition - xDown) + currentMenuWidth;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftPane.getLayoutParams();
                    if((leftToRight && targetWidth <= widthMenuLayoutExpanded) || (!leftToRight && targetWidth >= widthMenuLayoutCollapsed)) {
                        lp.width = targetWidth;
                        leftPane.setLayoutParams(lp);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL :
                // Cancel is treated like a release, so an interrupted drag still settles open or
                // closed.
                shouldMove(xPosition - xDown, xPosition);
                break;
            case MotionEvent.ACTION_UP :
                shouldMove(xPosition - xDown, xPosition);
                break;
        }
        //this is for not consuming the click event when the above logic for moving is not activated. i.e.) simple tap
        if (this.isClickEvent) {
            //let the super class to further handle for click
            return super.onTouchEvent(event);
        }else {
            //the event is not consumed here
            return false;
        }
    }

    /**
     * method for deciding move direction
     */
    private void shouldMove(int dX, int xPosition) {
        // Left-to-right here means the finger ended at or right of xDown, so a zero-length drag
        // counts as a swipe to the right; it only matters once |dX| exceeds 350.
        boolean leftToRight = xPosition >= xDown;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftPane.getLayoutParams();
        // Example: xDown 100 and an up at 500 give dX 400, which is more than 350, so this is a
        // right swipe. If the pane is narrower than the expanded width, the menu is toggled, with
        // swipeToRight set for the expanded choice.
        if(Math.abs(dX) > 350) {
            isClickEvent = false;
            if(leftToRight) {
                swipeToRight = true;
                if(lp.width < widthMenuLayoutExpanded)
                    categoriesMenu.toggleMenu();
            } else {
                if(lp.width > widthMenuLayoutCollapsed)
                    categoriesMenu.toggleMenu();
            }
        } else {
            // A movement of 350 px or less counts as a tap, which onTouch passes on.
            isClickEvent = true;
        }
    }


    /**
     * Opens the add place wizard
     */
    public void onEventMainThread(Event.OnAddPlaceClick event) {
        // No wizard is opened while this activity is finishing.
        if (!isFinishing()) {
            openAddPlaceWizardScreen();
        }
    }

    public void onEventMainThread(Event.OnOpenCloseBottomSliderClick event) {
        if (!isFinishing()) {
            // The handler already runs on the main thread, so runOnUiThread performs the toggle at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //place list / sliding drawer opened / closed
                    if(!mSlidingDrawer.isOpened()){
                        mSlidingDrawer.openCustom();
                    }else {
                        mSlidingDrawer.closeCustom();
                    }
                }
            });
        }
    }

    /**
     * May be delivered off the main thread, so the view work is posted with runOnUiThread. Bar one
     * slides out to the left and bar two slides in from the right, both repeating until
     * FinishLoadingData clears them.
     */
    public void onEventBackgroundThread(Event.StartLoadingData event) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mColorBar1.startAnimation(outToLeftAnimation());

                    mColorBar2.setVisibility(View.VISIBLE);
                    mColorBar2.startAnimation(inFromRightAnimation());
                }
            });
        }
    }

    /**
     * Stops both endless animations and restores the idle look, with bar one visible and bar two
     * gone.
     */
    public void onEventBackgroundThread(Event.FinishLoadingData event) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mColorBar1.clearAnimation();
                    mColorBar2.clearAnimation();
                    mColorBar1.setVisibility(View.VISIBLE);
                    mColorBar2.setVisibility(View.GONE);
                }
            });
        }
    }

    private Animation inFromRightAnimation() {

        // Moves from one parent width to the right to the view's own position, over 1000 ms,
        // accelerating, again and again until FinishLoadingData clears it.
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromRight.setDuration(1000);
        inFromRight.setRepeatCount(Animation.INFINITE);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    private Animation outToLeftAnimation() {
        // Moves from the view's own position to one parent width to the left, over 1000 ms,
        // accelerating, again and again until FinishLoadingData clears it.
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outtoLeft.setDuration(1000);
        outtoLeft.setRepeatCount(Animation.INFINITE);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * Offers plain text to any app that accepts ACTION_SEND. The place name fills both format
     * arguments of share_content.
     */
    public static void shareData(FragmentActivity caller, Place place) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, caller.getString(R.string.share_content, place.getName(), place.getName()));
        sendIntent.setType("text/plain");
        caller.startActivity(sendIntent);
    }
}
