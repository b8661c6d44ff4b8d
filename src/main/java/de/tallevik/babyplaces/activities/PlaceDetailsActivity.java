/*
 * Shows one place, which arrives as the intent extra "place", and finishes at once without it.
 * onCreate starts two loaders: one for full place details and one for the comment count; reload
 * restarts both. The first place result builds the image slider, the tab pager and an optional
 * banner, and later results only refresh the pager adapter. Favourite toggling runs through a
 * third loader, guarded by favIsBlocked, and a login dialog re-enters it through an Event.AddToFav
 * on the EventBus. The wave root, slider and banner views are shared with BabyPlacesApplication
 * and cleared in onDestroy, while the place, ratings, categories and touch detector are exposed
 * through IDetailAdapter.
 */
package de.tallevik.babyplaces.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import de.greenrobot.event.EventBus;
import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.analytics.BPAnalyticsConstants;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.async.AddRemovePlaceToFavourite;
import de.tallevik.babyplaces.async.PlaceCommentsLoader;
import de.tallevik.babyplaces.async.PlaceLoader;
import de.tallevik.babyplaces.model.PaidPlace;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.model.PlaceComment;
import de.tallevik.babyplaces.model.meta.PlaceDetailsBundle;
import de.tallevik.babyplaces.utils.DetailWaveTouchListener;
import de.tallevik.babyplaces.utils.Event;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.webservice.WebServiceResponseArray;
import de.tallevik.babyplaces.webservice.WebServiceResponseBase;
import de.tallevik.babyplaces.widgets.SlidingTabLayout;
import de.tallevik.babyplaces.widgets.adapters.PlaceDetailFragmentStatePagerAdapter;
import de.tallevik.babyplaces.widgets.interfaces.IDetailAdapter;
import de.tallevik.babyplaces.widgets.placedetails.ImageGalleryWithBadges;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceDetailsActivity extends GATrackedFragmentActivity implements IDetailAdapter {

    private final String TAG = PlaceDetailsActivity.class.getSimpleName();
    /**
     * Must differ from the place loader id 0 and the favourite loader id 33, because LoaderManager
     * keeps one loader per id.
     */
    private static final int LOADER_ID_COMMENTS = 4;
    /**
     * Passed with 0 to PlaceCommentsLoader whenever the comments are requested.
     */
    public static final int COMMENTS_PAGE_SIZE = 10;
    private EventBus mEventBus;

    private ViewPager mDetailViewPager;
    /**
     * onCreate replaces these collections with intent extras, which can be null when a key is
     * absent; the place loader recreates categoriesMap and ratings if they are null.
     */
    private List<PlaceCategoryDefinition> selectedCategories = new ArrayList<>();
    private Map<String, PlaceCategoryDefinition> categoriesMap = new HashMap<>();
    private List<PlaceCategoryRating> ratings = new ArrayList<>();
    private Place place;
    /**
     * Set only from a successful place load, so it is null until then; the banner check depends on
     * this.
     */
    private PaidPlace mPaidPlace;
    private PlaceDetailFragmentStatePagerAdapter pagerAdapter;
    private PlaceLoaderCallbacks placeCallback = new PlaceLoaderCallbacks();
    private CommentsLoaderCallbacks commentsCallback = new CommentsLoaderCallbacks();
    /**
     * Filled by the comments loader and read by initViewPager, so the adapter starts with 0 if the
     * comments arrive after the place; the comments callback then pushes the count itself.
     */
    private int totalComments;
    private DetailWaveTouchListener detector;
    private RelativeLayout mainRoot;
    private ViewGroup imgSlider;
    private ViewGroup loadingLayout;
    private ImageView bannerImg;
    private ViewGroup bannerView;
    private ImageView labelDetail;
    private ImageView detailWave;
    private ImageView waveIcon;
    private TextView title;
    private ImageView addToFav;
    private RelativeLayout waveRoot;
    /**
     * True while a favourite add or remove request runs; clicks on the heart are ignored until the
     * loader finishes or resets.
     */
    private boolean favIsBlocked = false;
    /**
     * Only ever set to true, when a loaded place has any special category definition; it then
     * stays true and, with the business flag, allows the banner.
     */
    boolean isSpecial = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to the application's Facebook helper.
        BabyPlacesApplication.getFacebookHelper().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        mEventBus.unregister(this);
        // Clears the shared banner, wave and slider references so the application does not hold
        // views belonging to a destroyed activity.
        BabyPlacesApplication.getInstance().setBannerView(null);
        BabyPlacesApplication.getInstance().setData(null, 0);
        BabyPlacesApplication.getInstance().setImgSliderView(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BabyPlacesApplication.getInstance().checkIfFirstRun();
        mEventBus = BabyPlacesApplication.getInstance().getEventBus();
        try {
            // A registration failure is only printed, and the activity then carries on without
            // receiving AddToFav events.
            mEventBus.register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_place_detail);

        if (getIntent() == null && getIntent().getExtras() == null) {
            finish();
        }
        //hide banner
        BabyPlacesApplication.getInstance().setBannerView(null);

        // "categories" is read as a Serializable map, while "selectedCategories" is read as a
        // Parcelable list.
        if (getIntent() != null && getIntent().hasExtra("place")) {
            place = getIntent().getExtras().getParcelable("place");
            selectedCategories = getIntent().getExtras().getParcelableArrayList("selectedCategories");
            categoriesMap = (Map<String, PlaceCategoryDefinition>) getIntent().getExtras().getSerializable("categories");
        }

        if (place != null) {
            // Starts with all categories of the intent place, special ones included; a successful
            // place load replaces them with the non-special ones only.
            ratings.addAll(place.getCategories());

            BPAnalyticsConstants.GAT_PLACE_DETAILS_OPEN.trackEvent(place.getIdentifier());

            waveRoot = findViewById(R.id.wave_root);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) waveRoot.getLayoutParams();
            // Stores the wave root and its initial top margin in application state; onDestroy
            // resets this to null and 0.
            BabyPlacesApplication.getInstance().setData(waveRoot, layoutParams.topMargin);

            imgSlider = findViewById(R.id.img_slider);
            BabyPlacesApplication.getInstance().setImgSliderView(imgSlider);
            loadingLayout = findViewById(R.id.loading_layout);
            mainRoot = findViewById(R.id.main_root);
            detector = new DetailWaveTouchListener(this, mainRoot);
            // The same listener is handed out through getTouchDetector.
            mainRoot.setOnTouchListener(detector);

            LogWrapper.d("lifecycle", TAG + ".onCreate: savedInstanceState = " + (savedInstanceState != null));

            mDetailViewPager = findViewById(R.id.detail_view_pager);
            bannerImg = findViewById(R.id.banner_img);
            bannerView = findViewById(R.id.banner_view);
            labelDetail = findViewById(R.id.label_detail);
            detailWave = findViewById(R.id.detail_wave);
            waveIcon = findViewById(R.id.wave_icon);
            title = findViewById(R.id.detail_title);
            addToFav = findViewById(R.id.add_fav);

            addToFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no user is logged in, the login dialog runs first, and its success
                    // posts Event.AddToFav; onEventMainThread handles that event.
                    if (!favIsBlocked) {
                        if (BabyPlacesApplication.getCurrentUser() == null) {
                            MainActivity.showLoginDialog(PlaceDetailsActivity.this, new MainActivity.LoginListener() {
                                @Override
                                public void onLoggedIn() {
                                    mEventBus.post(new Event.AddToFav());
                                }
                            });

                        } else {
                            addToFavList();
                        }
                    }
                }
            });


            // The heart reflects the favourite flag the place carried in the intent.
            addToFav.setImageDrawable(ContextCompat.getDrawable(this, place.getIsFavouritePlaceBoolean() ? R.drawable.btn_heart_active : R.drawable.btn_heart_inactive));
            title.setText(place.getName());

            Drawable wave = ContextCompat.getDrawable(this, R.drawable.wave);

            if (wave != null) {
                // Tints the wave with the colour of the first category, so the place must have at
                // least one category.
                wave.setColorFilter(PlaceCategoryDefinition.getColorForCategory(this, place.getCategories().get(0)), PorterDuff.Mode.SRC_IN);
                try {
                    // If setBackground throws, for example because the method is missing on an
                    // older platform, the code falls back to the deprecated setBackgroundDrawable.
                    detailWave.setBackground(wave);
                } catch (Throwable e) {
                    LogWrapper.e(TAG, "setBackground", e);
                    //noinspection deprecation
                    detailWave.setBackgroundDrawable(wave);
                }
            }

            ImageLoader.getInstance().displayImage(PlaceCategoryDefinition.getSmallIconUriForCategory(this, place.getCategories().get(0)), waveIcon);


            // restartLoader drops any earlier loader with the same id, so both requests run fresh;
            // the callbacks handle either loader finishing first.
            getSupportLoaderManager().restartLoader(LOADER_ID_COMMENTS, null, commentsCallback);
            getSupportLoaderManager().restartLoader(0, null, placeCallback);
        } else {
            finish();
        }
    }

    /**
     * initialize the slider images
     */
    private void initImageSliderForPlace() {

        // Clears earlier children so a second call does not stack galleries.
        imgSlider.removeAllViews();

        imgSlider.addView(new ImageGalleryWithBadges(this, place, imgSlider));
    }

    /**
     * initialize the view pager for detail-tabs
     */
    private void initViewPager() {
        //initialize adapter
        pagerAdapter = new PlaceDetailFragmentStatePagerAdapter(this, totalComments, place);

        // If setAdapter throws, the pager's child views are removed and the call is retried; a
        // second failure leads to a last bare setAdapter without the page limit.
        try {
            mDetailViewPager.setAdapter(pagerAdapter);
            // Keep 3 page fragments alive.
            mDetailViewPager.setOffscreenPageLimit(3);
        } catch (Exception e) {
            LogWrapper.e(TAG, "setAdapter", e);
            try {
                mDetailViewPager.removeAllViews();
                mDetailViewPager.setAdapter(pagerAdapter);
                // Keep 3 page fragments alive.
                mDetailViewPager.setOffscreenPageLimit(3);
            } catch (Exception e2) {
                mDetailViewPager.setAdapter(pagerAdapter);
                LogWrapper.e(TAG, "removeAllViews", e2);
            }
        }

        // Attach the view pager to the SlidingTabLayout
        SlidingTabLayout tabLayout = findViewById(R.id.sliding_detail_tabs);
        tabLayout.setDistributeEvenly(false);
        // The tabs are built from the adapter set just above, so this call must come after
        // setAdapter.
        tabLayout.setViewPager(mDetailViewPager);

    }

    @Override
    public PaidPlace getPaidPlace() {
        return mPaidPlace;
    }

    @Override
    public Place getPlace() {
        return place;
    }

    @Override
    public List<PlaceCategoryDefinition> getSelectedCategories() {
        return selectedCategories;
    }

    @Override
    public Map<String, PlaceCategoryDefinition> getCategoriesMap() {
        return categoriesMap;
    }

    @Override
    public List<PlaceCategoryRating> getRatings() {
        return ratings;
    }

    @Override
    public void setTotalComments(int total) {
        // Before initViewPager has created the adapter this call has no effect, and it never
        // changes totalComments.
        if (pagerAdapter != null) {
            pagerAdapter.setCommentsCount(total);
        }
    }

    @Override
    public void reload() {
        // Refetches comments and place; because pagerAdapter already exists, the place result then
        // only calls notifyDataSetChanged.
        getSupportLoaderManager().restartLoader(LOADER_ID_COMMENTS, null, commentsCallback);
        getSupportLoaderManager().restartLoader(0, null, placeCallback);
    }

    @Override
    public DetailWaveTouchListener getTouchDetector() {
        return detector;
    }

    private void initBannerView() {

        // A failed banner image hides the banner and clears the application's banner reference,
        // while a loaded one shows the banner and registers it there.
        ImageLoader.getInstance().displayImage(PaidPlace.imageUrlAppendBase(place.bannerImageUrl), bannerImg, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                bannerView.setVisibility(View.GONE);
                BabyPlacesApplication.getInstance().setBannerView(null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                bannerView.setVisibility(View.VISIBLE);
                BabyPlacesApplication.getInstance().setBannerView(bannerView);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // The banner is clickable only when a link is present.
        if (!TextUtils.isEmpty(place.bannerLink)) {
            bannerImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);

                        String link = place.bannerLink;
                        if (!link.startsWith("http://") && !link.startsWith("https://")) {
                            link = "http://" + link;
                        }

                        browserIntent.setData(Uri.parse(link));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        LogWrapper.e("DETAILS", "open banner", e);
                        Toast.makeText(PlaceDetailsActivity.this, getString(R.string.cant_open_url), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Business places get the star label and all other places get the plain label.
        if (place.getIsBusinessPlaceBoolean()) {
            labelDetail.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.star_details));
        } else {
            labelDetail.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.label_details));
        }
    }

    /**
     * greenrobot EventBus calls methods with this name on the main thread for each posted
     * Event.AddToFav.
     */
    public void onEventMainThread(Event.AddToFav event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addToFavList();
            }
        });
    }


    private void addToFavList() {
        // Set before the request starts, so further heart clicks are ignored until the callback
        // clears it.
        favIsBlocked = true;
        // A place that is already a favourite is sent as DELETE, and any other place as ADD.
        getSupportLoaderManager().restartLoader(33, null, new AddRemoveFavLoaderCallback(place.getIdentifier(), place.getIsFavouritePlaceBoolean() ? AddRemovePlaceToFavourite.DELETE : AddRemovePlaceToFavourite.ADD));
    }

    // ******************* INNER CLASSES ****************************** \\
    private final class AddRemoveFavLoaderCallback implements LoaderManager.LoaderCallbacks<WebServiceResponseBase> {
        /**
         * Fixed when the click happens, so onCreateLoader uses the id and action chosen at that
         * moment.
         */
        public String placeId;
        public int type;

        public AddRemoveFavLoaderCallback(String placeId, int type) {
            this.placeId = placeId;
            this.type = type;
        }

        @Override
        public Loader<WebServiceResponseBase> onCreateLoader(int id, Bundle args) {
            return new AddRemovePlaceToFavourite(PlaceDetailsActivity.this, placeId, type);
        }

        @Override
        public void onLoadFinished(Loader<WebServiceResponseBase> loader, WebServiceResponseBase data) {
            // Destroying the finished loader keeps the LoaderManager from delivering the same
            // result again.
            getSupportLoaderManager().destroyLoader(33);

            // Code 0 counts as success and flips the stored flag between "1" and "0"; any other
            // result leaves the flag as it was, and the icon is redrawn either way.
            if (data != null && data.getCode() == 0) {
                place.setIsFavourite(place.getIsFavouritePlaceBoolean() ? "0" : "1");
            }
            addToFav.setImageDrawable(ContextCompat.getDrawable(PlaceDetailsActivity.this, place.getIsFavouritePlaceBoolean() ? R.drawable.btn_heart_active : R.drawable.btn_heart_inactive));

            favIsBlocked = false;
        }

        @Override
        public void onLoaderReset(Loader<WebServiceResponseBase> loader) {
            // Unblocks the heart if the loader is reset before it finishes.
            favIsBlocked = false;
        }
    }

    class PlaceLoaderCallbacks implements LoaderManager.LoaderCallbacks<PlaceDetailsBundle> {

        @Override
        public Loader<PlaceDetailsBundle> onCreateLoader(int id, Bundle args) {
            return new PlaceLoader(PlaceDetailsActivity.this, place.getIdentifier());
        }

        @Override
        public void onLoadFinished(Loader<PlaceDetailsBundle> loader, PlaceDetailsBundle data) {
            // Destroyed so the finished result is not delivered again; reload then creates a new
            // loader.
            getSupportLoaderManager().destroyLoader(0);

            LogWrapper.d("place", "PlaceLoader finished: " + data);

            // On a null result the intent place and its unfiltered ratings stay in use, but the UI
            // is still built below.
            if (data != null && data.place != null) {

                place = data.place;
                // The loaded place is stored both as the plain place and as the paid place.
                mPaidPlace = data.place;

                if (categoriesMap == null) {
                    categoriesMap = new HashMap<>();
                }
                categoriesMap.clear();

                // Special definitions are left out of the map, and finding any of them marks the
                // place as special; data.categoriesMap must not be null here.
                for (Map.Entry<String, PlaceCategoryDefinition> entry : data.categoriesMap.entrySet()) {
                    PlaceCategoryDefinition definition = entry.getValue();

                    if (!definition.isSpecial()) {
                        categoriesMap.put(entry.getKey(), definition);
                    } else {
                        isSpecial = true;
                    }
                }

                if (ratings == null) {
                    ratings = new ArrayList<>();
                }

                ratings.clear();
                // Only non-special ratings are kept, in the same order as the place's categories.
                for (PlaceCategoryRating rating : place.getCategories()) {
                    if (!rating.isSpecial()) {
                        ratings.add(rating);
                    }
                }
            }

            // The first result builds the slider, pager and banner, and any later result from
            // reload only refreshes the existing adapter.
            if (pagerAdapter == null) {

                initImageSliderForPlace();
                initViewPager();


                // mPaidPlace is set only when the loader returned a place.
                if ((isSpecial || place.getIsBusinessPlaceBoolean()) && mPaidPlace != null && !TextUtils.isEmpty(mPaidPlace.bannerImageUrl)) {
                    initBannerView();
                }

            } else {
                pagerAdapter.notifyDataSetChanged();
            }

            // The loading overlay is hidden even when the load returned nothing.
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<PlaceDetailsBundle> loader) {

        }
    }

    class CommentsLoaderCallbacks implements LoaderManager.LoaderCallbacks<WebServiceResponseArray<PlaceComment>> {
        @Override
        public Loader<WebServiceResponseArray<PlaceComment>> onCreateLoader(int id, Bundle args) {
            // The place is passed as it stands when the loader is created, which is still the
            // intent place on the first run.
            return new PlaceCommentsLoader(PlaceDetailsActivity.this, place, 0, COMMENTS_PAGE_SIZE);
        }

        @Override
        public void onLoadFinished(Loader<WebServiceResponseArray<PlaceComment>> loader, WebServiceResponseArray<PlaceComment> data) {
            LogWrapper.d("loadmore", "comments onLoadFinished: data = " + data);
            getSupportLoaderManager().destroyLoader(LOADER_ID_COMMENTS);

            // A null response or null object list leaves totalComments unchanged.
            if (data != null && data.getObjects() != null) {

                totalComments = data.getTotal();

                // Before the pager exists the total is only stored in totalComments, and
                // initViewPager passes it to the new adapter.
                if (pagerAdapter != null) {
                    pagerAdapter.setCommentsCount(totalComments);
                    pagerAdapter.notifyDataSetChanged();

                }
            }
        }

        @Override
        public void onLoaderReset(Loader<WebServiceResponseArray<PlaceComment>> loader) {
            LogWrapper.d("loadmore", "comments onLoaderReset");

        }
    }
}
