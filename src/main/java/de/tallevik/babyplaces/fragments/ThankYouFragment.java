/*
 * Shows the confirmation after a place has been created, reading that place from the "place"
 * argument. It offers sharing the place or leaving to its details. Close and back share one
 * listener that closes this pane and then opens the place's details.
 */
package de.tallevik.babyplaces.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.utils.BPFacebookHelper;

public class ThankYouFragment extends Fragment {

	private Place place;
	private TextView title;
	private View share, close, back;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.page_add_place_confirm, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle extras = getArguments();
		// Precondition: the fragment's arguments must be set and hold the created place under
		// "place"; the share action and the details screen both use this value.
		place = extras.getParcelable("place");

		title = this.getView().findViewById(R.id.title);
		share = this.getView().findViewById(R.id.share);
		close = this.getView().findViewById(R.id.close);
		back = this.getView().findViewById(R.id.back);

		// Both buttons use the same listener, so back behaves exactly like close.
		close.setOnClickListener(closeAction);
		back.setOnClickListener(closeAction);
		
		share.setOnClickListener(new BPFacebookHelper.SharePlaceToFacebookAction(getActivity(), getLoaderManager(), place));
		
		title.setText(R.string.place_was_created);
	}

	View.OnClickListener closeAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Order: this pane is closed first, then the details of the same place are opened.
			MainActivity.closeThankYouPane(ThankYouFragment.this);
			MainActivity.showPlaceDetails(ThankYouFragment.this, place, null);
		}
	};
}
