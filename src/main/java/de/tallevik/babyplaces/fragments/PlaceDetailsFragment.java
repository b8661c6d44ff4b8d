/*
 * Shows one place in detail, with a map hosted above a list of merged cells. onCreate reads the
 * place, the selected categories and the category map from the arguments. onActivityCreated seeds
 * the ratings, shows the place on the hosted BPMapActivity at zoom 18, and starts the place
 * loader. The first loaded place builds the list adapter, which in turn requests the first page of
 * comments. Later loads only refresh that adapter. Comments are paged ten at a time through one
 * loader id into the shared comments list, and each loaded place is handed back as the activity
 * result.
 */
package de.tallevik.babyplaces.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.google.android.maps.GeoPoint;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.BPMapActivity;
import de.tallevik.babyplaces.activities.ILayoutCoordinator;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.analytics.BPAnalyticsConstants;
import de.tallevik.babyplaces.async.PlaceCommentsLoader;
import de.tallevik.babyplaces.async.PlaceLoader;
import de.tallevik.babyplaces.maps.fragmentshack.ActivityHostFragment;
import de.tallevik.babyplaces.model.PaidPlace;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.model.PlaceComment;
import de.tallevik.babyplaces.model.meta.PlaceDetailsBundle;
import de.tallevik.babyplaces.utils.BPFacebookHelper;
import de.tallevik.babyplaces.utils.ListFragmentHelper;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.webservice.WebServiceResponseArray;
import de.tallevik.babyplaces.widgets.ButtonCell;
import de.tallevik.babyplaces.widgets.adapters.LoadMoreWrapperAdapter;
import de.tallevik.babyplaces.widgets.adapters.ViewPlaceCommentsAdapter;
import de.tallevik.babyplaces.widgets.adapters.ViewPlaceRatingsAdapter;
import de.tallevik.babyplaces.widgets.placedetails.CommentsHeader;
import de.tallevik.babyplaces.widgets.placedetails.Header;
import de.tallevik.babyplaces.widgets.placedetails.PlaceContactsCell;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlaceDetailsFragment extends ActivityHostFragment {

	View back;
	TextView title;

	Place place;
	private ArrayList<PlaceCategoryDefinition> selectedCategories;
	private Map<String, PlaceCategoryDefinition> categoriesMap;
    private BPMapActivity mapActivity;
	ListFragmentHelper listHelper;
	private CommentsLoaderCallbacks commentsCallback = new CommentsLoaderCallbacks();
	private BaseAdapter adapter;
	private final List<PlaceComment> comments = new ArrayList<PlaceComment>();
    private LoadMoreWrapperAdapter moreCommentsAdapter;
	private ViewPlaceCommentsAdapter commentsAdapter;
	/**
	 * This Integer is passed to the adapters only when they are created. Later totals replace the
	 * field, so the header and the load-more adapter get the new value through setData and
	 * setTotal.
	 */
	private Integer totalComments = new Integer(0);
	private final List<PlaceCategoryRating> ratings = new ArrayList<PlaceCategoryRating>();
    private ILayoutCoordinator layoutCoordinator;
    private GeoPoint mapInitialPosition;
    private int mapInitialZoom;
    private PlaceLoaderCallbacks placeCallback = new PlaceLoaderCallbacks();
    private View mapViewRoot;
    private CommentsHeader commentsHeader;
    /**
     * Holds the end offset of the last requested comments page, so the same number of comments can
     * be reloaded from the start after a new comment.
     */
    private int lastLoadComment;

    /**
     * The loader ids keep the comments and place loaders apart within one LoaderManager.
     * COMMENTS_PAGE_SIZE is the default page length.
     */
    private static final int LOADER_ID_COMMENTS = 0, LOADER_ID_PLACE = 1, PLACE_DETAILS_MAP_ZOOM_DEFAULT = 18, COMMENTS_PAGE_SIZE = 10;
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The coordinator is set only for activities that implement it, and stays null otherwise.
        if (activity instanceof ILayoutCoordinator) {
            layoutCoordinator = (ILayoutCoordinator) activity;
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// A missing place closes the host activity. finish() takes effect later, so
		// onActivityCreated still runs and skips the place then.
		place = args.getParcelable("place");
		selectedCategories = args.getParcelableArrayList("selectedCategories");
		// The arguments must hold a Map under "categories"; any other type fails this cast.
		categoriesMap = (Map<String, PlaceCategoryDefinition>) args.getSerializable("categories");
		if (place != null) {
		    BPAnalyticsConstants.GAT_PLACE_DETAILS_OPEN.trackEvent(place.getIdentifier());
		} else {
		    getActivity().finish();
		}
	}

	/**
	 * Wraps the map in a RelativeLayout and stacks a clickable empty view on top of it. The glass
	 * view is added second so it lies above the map and takes the touches, which keeps the map
	 * display-only.
	 */
	public View putBehindGlassScreen(View mapViewRoot) {
	    RelativeLayout simpleRootLayout = new RelativeLayout(getActivity());
        simpleRootLayout.addView(mapViewRoot);
        View glassView = new View(getActivity());
        glassView.setClickable(true);
        simpleRootLayout.addView(glassView);
        return simpleRootLayout;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentRoot = inflater.inflate(R.layout.fragment_place_details, container, false);
        // The hosted map view is not this fragment's root. It is wrapped behind the glass and
        // later passed to the contacts cell as mapControlView.
        mapViewRoot = super.onCreateView(inflater, container, savedInstanceState);
        mapViewRoot = putBehindGlassScreen(mapViewRoot);
        return fragmentRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list helper must exist before the place loader returns, because adapter creation
        // hands the adapter to it.
        listHelper = new ListFragmentHelper(getActivity(), view);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the case where onCreate has already asked the activity to finish because the
        // arguments carried no place.
        if (place == null) {
            return;
        }

        // The ratings list is the same instance later given to the ratings adapter, so it is
        // filled in place rather than replaced.
        ratings.clear();
        List<PlaceCategoryRating> placeRatings = place.getCategories();
        if (placeRatings != null) {
            ratings.addAll(placeRatings);
        }
        
        // The cast holds because getActivityClass names BPMapActivity as the hosted activity.
        mapActivity = (BPMapActivity) getHostedActivity();
        // The map receives a one-element list, so only this place is drawn, centred on its
        // coordinates.
        List<Place> placesInList = new ArrayList<Place>(1);
        placesInList.add(place);
        mapActivity.setPlaces(placesInList, selectedCategories);
        mapActivity.setPosition(place.getLatitude(), place.getLongitude());
        mapActivity.setZoom(PLACE_DETAILS_MAP_ZOOM_DEFAULT);

        loadPLace();
    }

    /**
     * Builds the full cell list in display order: contacts (not for business places), Facebook
     * share, ratings header and ratings, rate button, comments header, paged comments, comment
     * button and report button. It also fills the commentsHeader, commentsAdapter and
     * moreCommentsAdapter fields, installs the adapter on the list, and requests the first
     * comments page. The comments callbacks use these fields, so this must run before they do. The
     * place callback calls it only once, while adapter is null.
     */
    public BaseAdapter createDetailsAdapterForPlace(Context context, ListFragmentHelper listHelper, final View mapControlView, Place place,
            List<PlaceComment> commentsData, Integer paginationTotal, List<PlaceCategoryRating> ratingsData) {
        // MergeAdapter is subclassed anonymously only so that every row counts as enabled.
        MergeAdapter mergeAdapter = new MergeAdapter() {
            @Override
            public boolean areAllItemsEnabled() {
                // keep all cells clickable
                return true;
            }
        };
        boolean isBusiness = false;
        if (place instanceof PaidPlace) {
            PaidPlace paidPlace = (PaidPlace) place;
            LogWrapper.d("place", "busines: " + paidPlace);
            isBusiness = paidPlace.getIsBusinessPlaceBoolean();
        }
        if (isBusiness) {
            PlaceCategoryRating placeCategory = PlaceCategoryRating.chooseCompatibleCategory(selectedCategories, place.getCategories());
            PlaceCategoryDefinition.getIconUriForCategory(context, placeCategory);
        } else {
            // put normal contacts cell
            mergeAdapter.addView(new PlaceContactsCell(context, place, mapControlView), false);
        }
        // The false flag adds the cell to the MergeAdapter as not enabled. The share action goes
        // into the ButtonCell instead.
        mergeAdapter.addView(new ButtonCell(context, getString(R.string.place_share_facebook_button_title),
                getResources().getDrawable(R.drawable.d04_usermenu_login_button_facebook_icon),
                null, new BPFacebookHelper.SharePlaceToFacebookAction(getActivity(), getLoaderManager(), place)), false);
        mergeAdapter.addView(new Header(context, context.getString(R.string.ratings)));
        mergeAdapter.addAdapter(new ViewPlaceRatingsAdapter(context, ratingsData, categoriesMap));
        mergeAdapter.addView(new ButtonCell(getActivity(), getString(R.string.place_rate_button_title), null, null, rateAction), false);
        mergeAdapter.addView(commentsHeader = new CommentsHeader(context, paginationTotal));
        commentsAdapter = new ViewPlaceCommentsAdapter(context, commentsData);
        // The load-more wrapper is given the total and the loadComments listener, so it knows when
        // more pages exist and can request them.
        mergeAdapter.addAdapter(moreCommentsAdapter = new LoadMoreWrapperAdapter(context, commentsAdapter, paginationTotal, R.layout.cell_load_more_comments, loadComments));
        mergeAdapter.addView(new ButtonCell(context, getString(R.string.place_comment_button_title), null, null, commentAction), false);
        mergeAdapter.addView(new ButtonCell(context, getString(R.string.place_report_button_title), null, null, reportAction), false);
        listHelper.setListAdapter(mergeAdapter);
        listHelper.getListView().setDivider(ContextCompat.getDrawable(getContext(), R.drawable.d02_maplist_listview_spacer));

        // The first page covers comments 0 to 9. Its result fills the comments list that
        // commentsAdapter already holds.
        loadComments(0, COMMENTS_PAGE_SIZE);

        return mergeAdapter;
    }
    
    View.OnClickListener rateAction = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        }
    };
    
    View.OnClickListener commentAction = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        }
    };
    
    /**
     * The position reported by the load-more cell is used as the start offset of the next page,
     * with the default page size.
     */
    AdapterView.OnItemClickListener loadComments = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            loadComments(position, COMMENTS_PAGE_SIZE);
        }
    };
    
    View.OnClickListener reportAction = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            MainActivity.reportPlace(PlaceDetailsFragment.this, place);
        }
    };

    class PlaceLoaderCallbacks implements LoaderManager.LoaderCallbacks<PlaceDetailsBundle> {

        @Override
        public Loader<PlaceDetailsBundle> onCreateLoader(int id, Bundle args) {
            // The loader fetches by the identifier of the current place, which the argument place
            // provides on the first load.
            return new PlaceLoader(getActivity(), place.getIdentifier());
        }

        @Override
        public void onLoadFinished(Loader<PlaceDetailsBundle> loader, PlaceDetailsBundle data) {
            LogWrapper.d("place", "PlaceLoader finished: " + data);
            if (data != null && data.place != null) {
                
                // The loaded place and category map replace the ones from the arguments, so later
                // reloads and the report action use the fresh data.
                place = data.place;
                categoriesMap = data.categoriesMap;
                
                ratings.clear();
                List<PlaceCategoryRating> placeRatings = place.getCategories();
                if (placeRatings != null) {
                    ratings.addAll(placeRatings);
                }

                // Only the first successful load builds the adapter and starts the comments.
                // Reloads, such as after rating, just refresh the shared ratings list in the
                // existing adapter.
                if (adapter == null) {
                    adapter = createDetailsAdapterForPlace(getActivity(), listHelper, mapViewRoot, place, comments, totalComments, ratings);
                } else {
                    adapter.notifyDataSetChanged();
                }                
                // The result intent carries the latest place back to the caller. It is set again
                // on every successful load.
                Intent resultData = new Intent();
                resultData.putExtra("place", place);
                getActivity().setResult(Activity.RESULT_OK, resultData);
            }
        }

        @Override
        public void onLoaderReset(Loader<PlaceDetailsBundle> loader) {
        }
        
    }

    class CommentsLoaderCallbacks implements LoaderManager.LoaderCallbacks<WebServiceResponseArray<PlaceComment>> {

        private int from;
        private int limit;

        @Override
        public Loader<WebServiceResponseArray<PlaceComment>> onCreateLoader(int id, Bundle args) {
            // The defaults apply when the loader is created without arguments: offset 0 and one
            // page.
            from = 0;
            limit = COMMENTS_PAGE_SIZE;
            if (args != null) {
                from = args.getInt("from", 0);
                limit = args.getInt("limit", COMMENTS_PAGE_SIZE);
            }
            LogWrapper.d("loadmore", "onCreateLoader: from = " + from + "; limit = " + limit);
            // from is kept in a field because onLoadFinished needs it. There is one callbacks
            // instance and one loader id, so a new request replaces any pending one.
            return new PlaceCommentsLoader(getActivity(), place, from, limit);
        }

        @Override
        public void onLoadFinished(Loader<WebServiceResponseArray<PlaceComment>> loader, WebServiceResponseArray<PlaceComment> data) {
            LogWrapper.d("loadmore", "comments onLoadFinished: data = " + data);
            if (data != null && data.getObjects() != null) {
                // Offset 0 replaces the list, and any other offset appends to it. For example, a
                // first page of 10 and then a page from offset 10 gives 20 comments.
                if (from == 0) {
                    comments.clear();
                }
                comments.addAll(data.getObjects());
                totalComments = data.getTotal();
            }

            // The header and the load-more cell get the new total explicitly because they hold
            // their own copies. A failed load leaves the old total in place.
            commentsHeader.setData(totalComments);
            moreCommentsAdapter.setTotal(totalComments);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<WebServiceResponseArray<PlaceComment>> loader) {
            LogWrapper.d("loadmore", "comments onLoaderReset");
        }

    }

    @Override
    protected Class<? extends Activity> getActivityClass() {
        // This class is what the ActivityHostFragment base launches, and the cast in
        // onActivityCreated depends on it.
        return BPMapActivity.class;
    }

    @Override
    public void onDestroyView() {
        // The list helper is cleaned up before the base class tears down the view.
        listHelper.onDestroyView();
        super.onDestroyView();
    }

    protected void loadPLace() {
        // restartLoader forces a fresh fetch even if a finished place loader already exists, for
        // example after the place was rated.
        getLoaderManager().restartLoader(LOADER_ID_PLACE, null, placeCallback);
    }

    protected void loadComments(int from, int limit) {
        // The end of the requested range is remembered. For example, from 10 with limit 10 stores
        // 20.
        lastLoadComment = from + limit;
        LogWrapper.d("loadmore", "loadComments: from = " + from + "; limit = " + limit);
        Bundle args = new Bundle(2);
        args.putInt("from", from);
        args.putInt("limit", limit);
        // The offset and limit travel in the args bundle, and restartLoader replaces any comments
        // load still running.
        getLoaderManager().restartLoader(LOADER_ID_COMMENTS, args, commentsCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_RATE_PLACE reloads the whole place and REQUEST_COMMENT_PLACE reloads all comments
        // loaded so far, starting from the first.
        if (requestCode == MainActivity.REQUEST_RATE_PLACE) {
            loadPLace();
        } else if (requestCode == MainActivity.REQUEST_COMMENT_PLACE) {
            // For example, after two pages lastLoadComment is 20. The reload then fetches comments
            // 0 to 19 in a single request, and its offset of 0 replaces the list again when the
            // result arrives.
            comments.clear();
            loadComments(0, lastLoadComment);
        }
    }
}
