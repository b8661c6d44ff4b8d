/*
 * Runs a multi-page add-place wizard in a pager whose swiping is turned off, so only the prev and
 * next buttons move between pages, and collects the input into the placeData form via the pager
 * adapter. When the first page is left and location data exists, an address lookup loader fills in
 * address, city, zipcode and the non-special categories. On the last page doLastStep either asks
 * for login, after which an Event.AddPlace on the event bus runs the step again, or starts the
 * upload loader. A successful upload swaps the wizard for the finish view and sets mCreatedPlace,
 * after which close and back both finish the activity. Form, categories and page number survive
 * recreation through the instance state bundle.
 */
package de.tallevik.babyplaces.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.greenrobot.event.EventBus;
import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.analytics.BPAnalyticsConstants;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.async.AddPlaceToServerLoader;
import de.tallevik.babyplaces.async.AddPlaceWizardAddressLookupLoader;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.model.meta.AddPlaceInitialDataBundle;
import de.tallevik.babyplaces.model.meta.AddPlaceUserForm;
import de.tallevik.babyplaces.utils.Event;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.utils.ProgressIndicationHelper;
import de.tallevik.babyplaces.webservice.WebServiceResponseArray;
import de.tallevik.babyplaces.widgets.BlockingViewPager;
import de.tallevik.babyplaces.widgets.adapters.AddPlacePagerAdapter;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class AddPlaceWizardFragment extends Fragment implements ChooseCategoryDialogFragment.IRatePlaceAddCategoryListener, ProgressIndicationHelper.IHasProgressIndicator, IBackButtonListener
{
    /**
     * The two loader ids differ so restartLoader and destroyLoader act on the lookup and the
     * upload separately.
     */
    private final int LOADER_ID_LOOKUP_PLACE_ADDRESS = 0;


    private final int LOADER_ID_ADD_PLACE = 1;

    private ViewGroup mRoot;
    private View close;
    private Button btnDone;
    private ViewGroup finishView;
    private EventBus mEventBus;
    /**
     * Stays null until an upload succeeds; once set, the close button and back key end the
     * activity instead of showing the leave dialog.
     */
    private Place mCreatedPlace;

    private ViewGroup bottomContainer;

    private View bottomAnchor;

    private ProgressIndicationHelper progressHelper;
    private View progress;
    private View dataContainer;

    private AddPlacePagerAdapter pagerAdapter;

    BlockingViewPager pager;

    CircleIndicator indicator;

    private Button prev, next;

    /**
     * Null on a fresh start until the address lookup delivers; after recreation it is read back
     * from the saved state.
     */
    private ArrayList<PlaceCategoryDefinition> categoriesList;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_add_place_wizard, container, false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the fragment subscribed across
        // view recreation, so the post-login AddPlace event can still reach onEventMainThread.
        mEventBus = BabyPlacesApplication.getInstance().getEventBus();

        try
        {
            // Any exception from register is only printed, and creation continues.
            mEventBus.register(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The fragment passes itself as the indicator, so the helper's start and stop calls end up
        // in setProgressIndication, which toggles the progress view.
        progressHelper = new ProgressIndicationHelper(getActivity(), this);

        close = getView().findViewById(R.id.close);
        close.setOnClickListener(buttonsController);

        mRoot = getView().findViewById(R.id.root);

        bottomContainer = getView().findViewById(R.id.bottom_container);

        finishView = getView().findViewById(R.id.finish_view);

        btnDone = getView().findViewById(R.id.btn_done);
        btnDone.setOnClickListener(buttonsController);

        bottomAnchor = getView().findViewById(R.id.bottom_anchor);

        prev = getView().findViewById(R.id.prev);

        // bold finish title for non-babyplaces builds
        if (!getResources().getBoolean(R.bool.is_babyplaces))
        {
            TextView title_finish = getView().findViewById(R.id.title_finish);
            title_finish.setTypeface(title_finish.getTypeface(), Typeface.BOLD);
        }

        prev.setOnClickListener(buttonsController);

        next = getView().findViewById(R.id.next);
        next.setOnClickListener(buttonsController);


        progress = getView().findViewById(R.id.progress);
        dataContainer = getView().findViewById(R.id.data_container);

        pager = getView().findViewById(R.id.pager);
        indicator = getView().findViewById(R.id.indicator);
        // After recreation the form and the categories written in onSaveInstanceState come back.
        if (savedInstanceState != null)
        {
            placeData = savedInstanceState.getParcelable("baby_places_parcel.form");
            categoriesList = savedInstanceState.getParcelableArrayList("baby_places_parcel.categories");
        }
        // The adapter starts with no categories on a fresh start. The list is filled later from
        // the address lookup result.
        this.pagerAdapter = new AddPlacePagerAdapter(this, null, placeData);
        this.pagerAdapter.setData(placeData, categoriesList);
        pager.setAdapter(this.pagerAdapter);
        pager.addOnPageChangeListener(this.pagerAdapter);
        indicator.setViewPager(pager);
        pager.setPagingEnabled(false);
        // Without saved state the wizard starts on page 0; with saved state the stored page is
        // restored without animation.
        final int savedPage = savedInstanceState != null ? savedInstanceState.getInt("baby_places_parcel.addplace_wizard_pageNumber") : 0;
        if (savedPage > 0)
        {
            pager.setCurrentItem(savedPage, false);
            // Only a restore past page 0 sets the back label here; on page 0 prev keeps its layout
            // text until a button press changes it.
            prev.setText(getString(R.string.zuruck));
        }

        // The screen height is the reference for the keyboard check in the layout listener below.
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        // Display.getSize exists from API 13; older devices fall back to the deprecated getHeight
        // and getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            display.getSize(size);
        }
        else
        {
            size.y = display.getHeight();
            size.x = display.getWidth();
        }

        // On every layout pass the bottom anchor's screen y is compared with the screen height.
        // Example: height 1920 with the anchor at 1000 gives 0.52, below 0.85, so the keyboard is
        // taken as open and the button bar is hidden; an anchor at 1800 gives 0.94 and the bar is
        // shown.
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {

                int position = getBottomAnchorPosition();
                if (position != -1)
                {
                    float proportion = ((float) position / size.y);
                    if (proportion < 0.85f)
                    {
                        // keyboard show
                        bottomContainer.setVisibility(View.GONE);
                    }
                    else
                    {
                        // keyboard closed
                        bottomContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // The pages' current input is harvested first so the form written below holds what the
        // user has typed.
        pagerAdapter.harvestData();

        LogWrapper.d("addplace", "AddPlaceWizardFragment.onSaveInstanceState ");

        // These three keys must match the ones read back in onActivityCreated.
        savedInstanceState.putInt("baby_places_parcel.addplace_wizard_pageNumber", pager.getCurrentItem());

        savedInstanceState.putParcelable("baby_places_parcel.form", placeData);

        savedInstanceState.putParcelableArrayList("baby_places_parcel.categories", this.categoriesList);
    }

    /**
     * Accepts any data here, so doLastStep's warning toast only appears if a subclass overrides
     * this check.
     */
    protected boolean validateData(final Object o)
    {
        return true;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Order is harvest, validate, login check, upload. When the user is not logged in, a
     * successful login posts Event.AddPlace, and onEventMainThread calls this method again, which
     * then reaches the upload branch.
     */
    private void doLastStep()
    {
        pagerAdapter.harvestData();

        if (!validateData(placeData))
        {
            Toast.makeText(getActivity(), R.string.please_check_entered_data_again_, Toast.LENGTH_SHORT).show();
        }
        else if (BabyPlacesApplication.getCurrentUser() == null || (BabyPlacesApplication.getCurrentUser() != null && !BabyPlacesApplication.getCurrentUser().isLoggedIn()))
        {
            MainActivity.showLoginDialog(getActivity(), new MainActivity.LoginListener()
            {
                @Override
                public void onLoggedIn()
                {
                    mEventBus.post(new Event.AddPlace());
                }
            });
        }
        else
        {
            // restartLoader replaces any earlier upload loader under the same id, so a repeated
            // finish press starts a fresh request.
            getLoaderManager().restartLoader(LOADER_ID_ADD_PLACE, null, new AddPlaceToServerLoaderCallback());
        }
    }

    @Override
    public void onCategorySelected(PlaceCategoryDefinition placeCategoryDefinition, float rating)
    {
        // Appends the chosen category with its rating to the place, then refreshes the pages so
        // the new entry shows.
        placeData.getAddPlaceObject().getPlace().getCategories().add(PlaceCategoryRating.fromPlaceCategoryDefinition(placeCategoryDefinition, rating));
        this.pagerAdapter.notifyDataSetChanged();
        pager.invalidate();
    }

    public void pagesFirstWizardPageSelected()
    {
        prev.setEnabled(false);
    }

    public void pagesOrdinaryWizardPageSelected()
    {
        next.setText(R.string.weiter);
        // The last page swaps the id to R.id.finish, which buttonsController handles like
        // R.id.next; this restores it.
        next.setId(R.id.next);
        prev.setEnabled(true);
    }

    public void pagesLastWizardPageSelected()
    {
        prev.setEnabled(true);
        next.setText(R.string.fertig);
        // buttonsController treats R.id.finish exactly like R.id.next; whether the last step runs
        // is decided by the page count, and the id and label only change the button's look.
        next.setId(R.id.finish);
    }

    @Override
    public void setProgressIndication(boolean flag)
    {
        if (flag)
        {
            this.progress.setVisibility(View.VISIBLE);
        }
        else
        {
            this.progress.setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves all wizard buttons and picks its action by the clicked view's id.
     */
    View.OnClickListener buttonsController = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.close)
            {
                //neuer Ort wurde schon angelegt
                if (mCreatedPlace == null)
                {
                    // Before a place is created, close opens the leave dialog; afterwards it acts
                    // like the done button and finishes the activity.
                    processBackButton();
                }
                else
                {
                    btnDone.performClick();
                }
            }
            else if (v.getId() == R.id.prev)
            {
                int num = pager.getCurrentItem();

                // The pager moves back before the label check. On page 0 the index −1 is clamped
                // by ViewPager, so the pager stays put.
                pager.setCurrentItem(num - 1, true);

                // Prev reads cancel only after a return to page 0, so a second press there opens
                // the leave dialog. Example: page 1 to page 0 sets cancel; the next press on page
                // 0 opens the dialog.
                if (prev.getText().toString().equals(getString(R.string.cancel)))
                {
                    processBackButton();
                }

                if (num - 1 == 0)
                {
                    prev.setText(getString(R.string.cancel));
                }
            }
            else if (v.getId() == R.id.next || v.getId() == R.id.finish)
            {
                int num = pager.getCurrentItem();

                prev.setText(getString(R.string.zuruck));

                // Each time the first page is left with location data, the address lookup
                // restarts, even when canLeavePage then keeps the user on page 0.
                if (num == 0 && pagerAdapter.getLocationData() != null)
                {
                    // Restart Address Lookup in the Background
                    LookupPlaceAddressLoaderCallback lookupLoader = new LookupPlaceAddressLoaderCallback();
                    getLoaderManager().restartLoader(LOADER_ID_LOOKUP_PLACE_ADDRESS, null, lookupLoader);
                }

                // The last page is reached when the count equals index plus one; with 4 pages,
                // index 3 runs doLastStep.
                if (pagerAdapter.getCount() == num + 1)
                {
                    doLastStep();
                }
                else
                {
                    // The adapter decides whether the current page's input allows moving on; if
                    // not, it shows its own warning and the page stays.
                    if (pagerAdapter.canLeavePage(num))
                    {
                        pager.setCurrentItem(num + 1, true);
                        pagerAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        pagerAdapter.showCannotLeavePageWarning(num);
                    }
                }
            }
            else if (v.getId() == R.id.btn_done)
            {
                // The done button ends the hosting activity rather than only closing the pane.
                getActivity().finish();
            }
        }
    };

    /**
     * The input is harvested before the dialog so it is kept even if the user stays. The method
     * returns true at once while the dialog is still open; only the leave button closes the wizard
     * pane.
     */
    protected boolean processBackButton()
    {
        // be sure to harvest data before even dialog..
        if (pagerAdapter != null)
        {
            pagerAdapter.harvestData();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_place_wizard_leave_warning_title);
        builder.setMessage(R.string.add_place_wizard_leave_warning_text);
        builder.setNegativeButton(R.string.button_stay, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.button_leave, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                MainActivity.closeAddPlaceWizardPane(AddPlaceWizardFragment.this);
            }
        });
        builder.create().show();
        return true;
    }

    /**
     * Replaced in onActivityCreated by the parceled form when state is restored.
     */
    AddPlaceUserForm placeData = new AddPlaceUserForm();

    /**
     * Returns the anchor's y position on screen in pixels, as filled into index 1 by
     * getLocationOnScreen.
     */
    public int getBottomAnchorPosition()
    {
        int[] coordinates = new int[2];
        bottomAnchor.getLocationOnScreen(coordinates);
        return coordinates[1];
    }

    @Override
    public boolean onBackPressed()
    {
        // Mirrors the close button: leave dialog before a place exists, finishing via the done
        // button after.
        if (mCreatedPlace == null)
        {
            return processBackButton();
        }
        else
        {
            btnDone.performClick();
            return false;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mEventBus.unregister(this);
    }

    /**
     * Looks up address and categories for the coordinates of the adapter's location data, which
     * must be non-null; the next button only starts this loader when it is.
     */
    private final class LookupPlaceAddressLoaderCallback implements LoaderManager.LoaderCallbacks<AddPlaceInitialDataBundle>
    {

        @Override
        public Loader<AddPlaceInitialDataBundle> onCreateLoader(final int id, final Bundle args)
        {
            return new AddPlaceWizardAddressLookupLoader(getActivity(), pagerAdapter.getLocationData().getAddPlaceObject().getPlace().getLatitude(), pagerAdapter.getLocationData().getAddPlaceObject().getPlace().getLongitude());
        }

        @Override
        public void onLoadFinished(final Loader<AddPlaceInitialDataBundle> loader, final AddPlaceInitialDataBundle data)
        {
            // Destroying the loader on its first result means each lookup delivers once; a new
            // lookup needs restartLoader again.
            getLoaderManager().destroyLoader(LOADER_ID_LOOKUP_PLACE_ADDRESS);
            LogWrapper.d("addplace", "AddPlaceWizardLoader finished: " + data);

            // Overwrites address, city and zipcode in the form with the lookup result.
            placeData.getAddPlaceObject().getPlace().setAddress(data.address);
            placeData.getAddPlaceObject().getPlace().setCity(data.city);
            placeData.getAddPlaceObject().getPlace().setZipcode(data.zipcode);

            ArrayList<PlaceCategoryDefinition> ordinaryCategories = new ArrayList<PlaceCategoryDefinition>();
            // Special categories are dropped; e.g. 5 definitions of which 1 is special leave 4 for
            // the pages. The list is also kept in categoriesList so it is saved with the instance
            // state.
            for (PlaceCategoryDefinition pcd : data.categories.values())
            {
                if (pcd.isSpecial() == false)
                {
                    ordinaryCategories.add(pcd);
                }
            }

            categoriesList = ordinaryCategories;
            pagerAdapter.setData(placeData, ordinaryCategories);
            pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(final Loader<AddPlaceInitialDataBundle> loader)
        {
            // nop
        }
    }


    private final class AddPlaceToServerLoaderCallback implements LoaderManager.LoaderCallbacks<WebServiceResponseArray<? extends Place>>
    {

        @Override
        public Loader<WebServiceResponseArray<? extends Place>> onCreateLoader(final int newLoaderId, final Bundle params)
        {
            // The upload loader is wrapped by startProgress so the progress view shows while it
            // runs.
            return progressHelper.startProgress(new AddPlaceToServerLoader(getActivity(), placeData, BabyPlacesApplication.getCurrentUser(), BabyPlacesApplication.getDeviceID()));
        }

        @Override
        public void onLoadFinished(final Loader<WebServiceResponseArray<? extends Place>> loader, final WebServiceResponseArray<? extends Place> data)
        {
            progressHelper.stopProgress(loader);

            getLoaderManager().destroyLoader(LOADER_ID_ADD_PLACE);

            // A null response or any code other than 0 counts as failure; the wizard stays visible
            // so the user can press finish again.
            if (data == null || data.getCode() != 0)
            {
                Toast.makeText(getActivity(), getString(R.string.error_add_place), Toast.LENGTH_LONG).show();
            }
            else
            {
                // On success the wizard is hidden, the finish view shown, and the first returned
                // place becomes mCreatedPlace.
                mRoot.setVisibility(View.GONE);
                finishView.setVisibility(View.VISIBLE);
                mCreatedPlace = data.getObjects().get(0);

                if (data.getObjects() != null && data.getObjects().get(0) != null)
                {
                    // Records the create-place analytics event with the new place's city.
                    BPAnalyticsConstants.GAT_CREATE_PLACE.trackEvent(data.getObjects().get(0).getCity());
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<WebServiceResponseArray<? extends Place>> loader)
        {
            // nop
        }
    }

    /**
     * Handles the add place event posted after login and runs the last
     * wizard step on the UI thread.
     */
    public void onEventMainThread(final Event.AddPlace event)
    {
        // The event can arrive after the fragment is detached; then getActivity() is null and the
        // event is dropped.
        final Activity activity = getActivity();

        if (activity != null)
        {
            // Dropped too when the activity is finishing; otherwise doLastStep is queued on the UI
            // thread.
            if (!activity.isFinishing())
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        doLastStep();
                    }
                });
            }
        }
    }

}
