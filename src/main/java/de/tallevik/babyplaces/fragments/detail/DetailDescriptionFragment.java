/*
 * Shows a paid place's logo and description text inside a scroll view. onActivityCreated gets the
 * PaidPlace from the IDetailAdapter host and fills the views. An empty logo path or empty text
 * hides the matching view, and a logo that fails to load hides itself from the image loader's
 * callback. The gesture helper is created only after a place is found, and setMenuVisibility
 * relies on that to decide whether gesture handling can be switched.
 */
package de.tallevik.babyplaces.fragments.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.model.PaidPlace;
import de.tallevik.babyplaces.utils.DetailListViewHelper;
import de.tallevik.babyplaces.utils.DetailWaveTouchListener;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.widgets.interfaces.IDetailAdapter;

@SuppressWarnings("deprecation")
public class DetailDescriptionFragment extends Fragment {
	
    private TextView content;
    private ScrollView mainLayout;
    private ImageView logo;
    private IDetailAdapter detailAdapter;
    private PaidPlace mPlace;
    private DetailListViewHelper mGestureHelper;
	private DetailWaveTouchListener mDetector;
	private int previousScroll;

	private float yDown;
	private float yUp;
	
	public static DetailDescriptionFragment newInstance(int index) {

		DetailDescriptionFragment fragment = new DetailDescriptionFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_detail_description,container, false);

		this.logo = rootView.findViewById(R.id.logo);
		this.content = rootView.findViewById(R.id.content);
		this.mainLayout = rootView.findViewById(R.id.main_layout);

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Throws ClassCastException if the host activity does not implement IDetailAdapter.
		detailAdapter = (IDetailAdapter) getActivity();
		mDetector = detailAdapter.getTouchDetector();
		mPlace = detailAdapter.getPaidPlace();
		// Without a loaded place (the load failed and the error dialog shows) the page stays empty.
		if (mPlace == null) {
			return;
		}
    	
		if (!TextUtils.isEmpty(mPlace.getLogoImage())) {
			// The stored logo value is passed through imageUrlAppendBase to get the full URL that
			// the image loader fetches.
			final String url = PaidPlace.imageUrlAppendBase(mPlace.getLogoImage());
			// Loads asynchronously. Only a failure changes the view, by hiding the logo. Start,
			// completion and cancel leave it unchanged.
			ImageLoader.getInstance().displayImage(url, logo,  new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason reason) {
					LogWrapper.w("DETAILS", "Failed to load image url=" + url + " reason="+reason.getType().name());
					logo.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			// Shown as soon as the load is started. A later failure callback sets it back to GONE.
			logo.setVisibility(View.VISIBLE);
		} else {
			logo.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mPlace.getPostContent())) {
			content.setText(mPlace.getPostContent());
			content.setVisibility(View.VISIBLE);
		} else {
			content.setVisibility(View.GONE);
		}	
		
         // Created only after a place is present. It stays null when the early return above is
         // taken.
         mGestureHelper = new DetailListViewHelper(getActivity(),mainLayout);
	}


	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// A null helper means onActivityCreated has not run or no place was loaded, so there is no
		// scroll view to configure.
		if (menuVisible && mGestureHelper != null) {
			if (detailAdapter.getTouchDetector().isViewOnTop()) {
				mGestureHelper.setOnScrollListener();
			} else {
				mGestureHelper.setOnTouchListener();
			}
		}
	}
}
