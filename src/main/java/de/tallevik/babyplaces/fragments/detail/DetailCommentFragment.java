/*
 * Shows a place's comments as a paged list and lets the user add a comment. The host activity must
 * implement IDetailAdapter and supplies the place. A loader fetches one page of comments, using
 * the from and limit values carried in a Bundle. When a page arrives, onLoadFinished either
 * replaces or extends the shared comments list, then passes the server's total to the activity and
 * to the load-more wrapper. Tapping the load-more cell restarts the loader at the clicked
 * position. Adding a comment needs a logged-in user; otherwise a login dialog runs first, and on
 * success an AddComment event comes back through the event bus to onEventMainThread.
 */
package de.tallevik.babyplaces.fragments.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.greenrobot.event.EventBus;
import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.activities.PlaceDetailsActivity;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.async.PlaceCommentsLoader;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceComment;
import de.tallevik.babyplaces.utils.DetailListViewHelper;
import de.tallevik.babyplaces.utils.Event;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.webservice.WebServiceResponseArray;
import de.tallevik.babyplaces.widgets.adapters.LoadMoreWrapperAdapter;
import de.tallevik.babyplaces.widgets.adapters.ViewPlaceCommentsAdapter;
import de.tallevik.babyplaces.widgets.interfaces.IDetailAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class DetailCommentFragment extends Fragment {

	/**
	 * Single loader id used by both the first load and every later page, so restartLoader always
	 * replaces the one comments loader rather than adding a second.
	 */
	private final static int LOADER_COMMENTS = 0;
	
	private ListView mListView;
	private Button btnAddComment;
	public IDetailAdapter detailAdapter;
	private Place mPlace;
	private DetailListViewHelper mGestureHelper;
	private ViewPlaceCommentsAdapter commentsAdapter;
	private LoadMoreWrapperAdapter moreCommentsAdapter;
	private EventBus mEventBus;
	
	/**
	 * Server-reported comment count. It stays 0 until a load succeeds and keeps its last value
	 * when a load returns nothing.
	 */
	private Integer totalComments = new Integer(0);

	/**
	 * Backing list owned here and handed to commentsAdapter. Results are added in place, so the
	 * adapter only shows them after notifyDataSetChanged.
	 */
	private List<PlaceComment> comments = new ArrayList<PlaceComment>();
	private CommentsLoaderCallbacks commentsCallback = new CommentsLoaderCallbacks();
	
	
	public static DetailCommentFragment newInstance(int index) {

		DetailCommentFragment fragment = new DetailCommentFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_detail_comment, container, false);

		this.mListView = rootView.findViewById(R.id.list);
		this.btnAddComment = rootView
				.findViewById(R.id.btn_add_comment);
		btnAddComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a user the login dialog is shown, and after login an AddComment event is
				// posted instead of calling addComment directly.
				if (BabyPlacesApplication.getCurrentUser() == null) {
					MainActivity.showLoginDialog(getActivity(),
							new MainActivity.LoginListener() {

								@Override
								public void onLoggedIn() {
									mEventBus.post(new Event.AddComment());
								}
							});
				} else {
					addComment();
				}
			}
		});

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration lasts from onCreate to onDestroy, so events arrive even while the view is
		// torn down. An exception from register is only printed.
		mEventBus = BabyPlacesApplication.getInstance().getEventBus();
		try {
			mEventBus.register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Throws ClassCastException if the host activity does not implement IDetailAdapter.
		detailAdapter = (IDetailAdapter) getActivity();
		mPlace = detailAdapter.getPlace();

		commentsAdapter = new ViewPlaceCommentsAdapter(getContext(), comments);
		// The wrapper shows the comments plus a load-more cell and sends item clicks to the
		// loadComments listener. It starts with the current total, which is 0 on a fresh fragment.
		mListView.setAdapter(moreCommentsAdapter = new LoadMoreWrapperAdapter(getContext(), commentsAdapter, totalComments, R.layout.cell_load_more_comments, loadComments));

		mGestureHelper = new DetailListViewHelper(getActivity(),
				mListView);
		
		// Null args make onCreateLoader fall back to from 0 and one page size.
		getLoaderManager().restartLoader(LOADER_COMMENTS,null,commentsCallback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mEventBus.unregister(this);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// detailAdapter is null until onActivityCreated, and this can be called earlier, so
		// gesture setup is skipped then.
		if (menuVisible && detailAdapter != null) {
			if (detailAdapter.getTouchDetector().isViewOnTop()) {
				mGestureHelper.setOnScrollListener();
			} else {
				mGestureHelper.setOnTouchListener();
			}
		}
	}

	/**
	 * Load comments.
	 */
	protected void loadComments(int from, int limit) {
		LogWrapper.d("loadmore", "loadComments: from = " + from + "; limit = " + limit);

		Bundle args = new Bundle(2);
		args.putInt("from", from);
		args.putInt("limit", limit);

		getLoaderManager().restartLoader(LOADER_COMMENTS, args, commentsCallback);
	}

	/**
	 * Uses the clicked list position as the offset of the next page.
	 */
	AdapterView.OnItemClickListener loadComments = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			loadComments(position, PlaceDetailsActivity.COMMENTS_PAGE_SIZE);
		}
	};

	public void onEventMainThread(Event.AddComment event) {
		final Activity activity = getActivity();
		// The event can arrive after the fragment is detached, and then getActivity is null and
		// nothing happens.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					addComment();
				}
			});
		}
	}

	private void addComment() {
		MainActivity.commentPlace(getActivity(), this.detailAdapter);
	}

	class CommentsLoaderCallbacks implements LoaderManager.LoaderCallbacks<WebServiceResponseArray<PlaceComment>> {

		private int from;
		private int limit;

		@Override
		public Loader<WebServiceResponseArray<PlaceComment>> onCreateLoader(int id, Bundle args) {

			// Defaults are reset for every new loader. These fields are what onLoadFinished later
			// reads to decide between replacing and appending.
			from = 0;
			limit = PlaceDetailsActivity.COMMENTS_PAGE_SIZE;

			if (args != null) {
				from = args.getInt("from", 0);
				limit = args.getInt("limit", PlaceDetailsActivity.COMMENTS_PAGE_SIZE);
			}
			
			LogWrapper.d("loadmore", "onCreateLoader: from = " + from + "; limit = " + limit);

			return new PlaceCommentsLoader(getActivity(),mPlace, from, limit);
		}

		@Override
		public void onLoadFinished(Loader<WebServiceResponseArray<PlaceComment>> loader, WebServiceResponseArray<PlaceComment> data) {

			LogWrapper.d("loadmore", "comments onLoadFinished: data = " + data);
			// The loader is dropped after each result, so the next page request always creates a
			// fresh PlaceCommentsLoader with new arguments.
			getLoaderManager().destroyLoader(LOADER_COMMENTS);
			
			if (data != null && data.getObjects() != null) {
				// A result with from 0 replaces the list and any other result appends. Example: a
				// first page of 10 out of a total of 25 gives 10 items, and a page with from 10
				// gives 20. Null data or null objects leave both the list and the total unchanged.
				if (from == 0) {
					comments.clear();
				}
				comments.addAll(data.getObjects());
				totalComments = data.getTotal();
			}

			// Runs even when the load failed, so the views are refreshed with the previous total.
			detailAdapter.setTotalComments(totalComments);
			moreCommentsAdapter.setTotal(totalComments);
			commentsAdapter.notifyDataSetChanged();
		}

		@Override
		public void onLoaderReset(Loader<WebServiceResponseArray<PlaceComment>> loader) {
			LogWrapper.d("loadmore", "comments onLoaderReset");
		}
	}

}
