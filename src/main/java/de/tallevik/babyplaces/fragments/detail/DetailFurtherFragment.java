/*
 * Offers share and report actions for the place shown on the detail screen. The place comes from
 * the IDetailAdapter host in onActivityCreated, and both button handlers read it when clicked.
 * Touches on the root layout go to a new DetailWaveTouchListener.
 */
package de.tallevik.babyplaces.fragments.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.utils.DetailWaveTouchListener;
import de.tallevik.babyplaces.widgets.interfaces.IDetailAdapter;

public class DetailFurtherFragment extends Fragment {

	private ViewGroup root;
	public IDetailAdapter detailAdapter;
	private Place mPlace;
	private DetailWaveTouchListener mDetector;

	public static DetailFurtherFragment newInstance(int index) {

		DetailFurtherFragment fragment = new DetailFurtherFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_detail_further, container, false);

		rootView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.shareData(getActivity(), mPlace);
			}
		});

		rootView.findViewById(R.id.btn_problem).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MainActivity.reportPlace(DetailFurtherFragment.this, mPlace);
			}
		});

		this.root = rootView.findViewById(R.id.root);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Throws ClassCastException if the host activity does not implement IDetailAdapter.
		this.detailAdapter = (IDetailAdapter) getActivity();
		mDetector = detailAdapter.getTouchDetector();
		mPlace = detailAdapter.getPlace();

		// Uses a new listener instance bound to root. It is not the mDetector obtained from the
		// host.
		root.setOnTouchListener(new DetailWaveTouchListener(
				getActivity(),root));
	}

}
