/*
 * Shows a place's address, phone, email and website, a small map, and a navigation button. The
 * layout is inflated once per fragment instance and cached. View lookups and the navigation
 * listener are redone in every onCreateView. onActivityCreated reads the place from the
 * IDetailAdapter host, finds the map fragment in the activity and requests the map, then fills the
 * contact rows through initPlaceData. Each row is shown only when its value is non-empty and gets
 * a click handler that starts an intent, logging the exception if none can be started. When the
 * map is ready it is centred on the place and locked against gestures.
 */
package de.tallevik.babyplaces.fragments.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.utils.DetailListViewHelper;
import de.tallevik.babyplaces.utils.DetailWaveTouchListener;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.widgets.MyMapFragment;
import de.tallevik.babyplaces.widgets.interfaces.IDetailAdapter;

@SuppressWarnings("deprecation")
public class DetailInfoFragment extends Fragment implements OnMapReadyCallback {

	public IDetailAdapter detailAdapter;
	private MyMapFragment googleMapFragment;

	/**
	 * Each instance inflates its layout once and reuses it until onDestroy clears it.
	 */
	ViewGroup wrapperLayout;
	private ViewGroup root;
	private ViewGroup addressContainer;
	private ViewGroup contactContainer;
	private ViewGroup homepageContainer;
	private ViewGroup emailContainer;

	private TextView address;
	private TextView phoneNumber;
	private TextView homepage;
	private TextView email;

	private ImageButton addressIcon;
	private ImageButton callIcon;
	private ImageButton websiteIcon;
	private ImageButton mailIcon;
	private ImageView placeIcon;

	private Place mPlace;
	private GoogleMap mGoogleMap;
	private DetailWaveTouchListener mDetector;

	private Button btnStartNav;

	public static DetailInfoFragment newInstance(int index) {
		DetailInfoFragment fragment = new DetailInfoFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Reused if the view is created again while this instance lives. onDestroy clears it.
		if (wrapperLayout == null) {
			wrapperLayout = (ViewGroup) inflater.inflate(R.layout.fragment_detail_info, container, false);
		}
		
		root = wrapperLayout.findViewById(R.id.root);
		addressContainer = wrapperLayout.findViewById(R.id.address_container);
		contactContainer = wrapperLayout.findViewById(R.id.contact_container);
		homepageContainer = wrapperLayout.findViewById(R.id.homepage_container);
		emailContainer = wrapperLayout.findViewById(R.id.email_container);

		address = wrapperLayout.findViewById(R.id.address);
		phoneNumber = wrapperLayout.findViewById(R.id.phone_number);
		homepage = wrapperLayout.findViewById(R.id.homepage);
		email = wrapperLayout.findViewById(R.id.email);
		
		addressIcon = wrapperLayout.findViewById(R.id.address_icon);
		callIcon = wrapperLayout.findViewById(R.id.call_icon);
		websiteIcon = wrapperLayout.findViewById(R.id.website_icon);
		mailIcon = wrapperLayout.findViewById(R.id.mail_icon);
		
		placeIcon = wrapperLayout.findViewById(R.id.place_icon);
		
		btnStartNav = wrapperLayout.findViewById(R.id.btn_start_navigation);
		btnStartNav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					Location currentLocation = BabyPlacesApplication.getInstance().getLocationHelper().getCurrentLocationOrNull();

					Uri gmmIntentUri = null;
					// With a known current location the URL carries both saddr and daddr, for
					// example "saddr=52.5,13.4&daddr=48.1,11.5". Without one only daddr is sent,
					// and the maps app picks the start. Any exception, such as no app to handle
					// the intent, is only logged.
					if (currentLocation != null) {
						String from = "saddr=" + currentLocation.getLatitude()+","+currentLocation.getLongitude();
						String to = "daddr="+mPlace.getLatitude()+","+mPlace.getLongitude();
						gmmIntentUri = Uri.parse("http://maps.google.com/maps?"+from+"&"+to);
					} else {
						gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr="+mPlace.getLatitude()+","+mPlace.getLongitude());
					}
					intent.setData(gmmIntentUri);

					startActivity(intent);
				} catch (Exception e) {
					LogWrapper.e("DETAILS", "open google maps", e);
				}
			}
		});

		return wrapperLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cached layout goes with the fragment.
		wrapperLayout = null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared with the view, so the next onActivityCreated looks up the map fragment again and
		// requests a new map callback.
		googleMapFragment = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.detailAdapter = (IDetailAdapter) getActivity();
		mPlace = detailAdapter.getPlace();
		mDetector = detailAdapter.getTouchDetector();

		if (googleMapFragment == null) { 
			// The map fragment is looked up in the activity's platform fragment manager, not this
			// fragment's child manager. If it is absent, no map callback is requested and setUpMap
			// never runs.
			googleMapFragment = (MyMapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_info);
			if (googleMapFragment != null) {
				googleMapFragment.getMapAsync(this);
			}
		}

		// The helper is created for the root layout but no reference to it is kept.
		new DetailListViewHelper(getActivity(),root);
		
		initPlaceData();
	}
	
	
	private void initPlaceData() {
		
		// Only the first category sets the icon, so the place must have at least one category or
		// get(0) throws.
		ImageLoader.getInstance().displayImage(PlaceCategoryDefinition.getSmallIconUriForCategory(getContext(), mPlace.getCategories().get(0)), placeIcon);
		
		final String fullAddress= mPlace.getFullAddress();
		// Trimming treats a whitespace-only address as empty. getFullAddress must not return null
		// here, or trim throws. An empty address leaves the container's visibility untouched.
		if (!TextUtils.isEmpty(mPlace.getFullAddress().trim())) {
			address.setText(fullAddress);
			addressContainer.setVisibility(View.VISIBLE);
			addressIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The geo URI searches by coordinates with the place name in parentheses
						// as its label; the query value is encoded.
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW , Uri.parse("geo:0,0?q=" + Uri.encode(mPlace.getLatitude() + "," + mPlace.getLongitude() + "(" + mPlace.getName() + ") ")));
						startActivity(intent);
					} catch (Exception e) {
						LogWrapper.e("DETAILS", "open google maps", e);
					}
				}
			});
		}

		final String phone = mPlace.getPhone();
		if (!TextUtils.isEmpty(phone)) {
			phoneNumber.setText(phone);
			contactContainer.setVisibility(View.VISIBLE);
			callIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A dialog titled with the number must be confirmed before ACTION_DIAL opens
					// the dialer with the number filled in. Cancel only dismisses the dialog.
					new AlertDialog.Builder(getContext())
					.setTitle(mPlace.getPhone())
					.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							try {	
								Intent intent = new Intent(android.content.Intent.ACTION_DIAL , Uri.parse("tel:" + mPlace.getPhone()));
								startActivity(intent);
							} catch (Exception e) {
								LogWrapper.e("DETAILS", "call number", e);
							}
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			});
		}


		final String email = mPlace.getEmail();
		if (!TextUtils.isEmpty(email)) {
			this.email.setText(email);
			emailContainer.setVisibility(View.VISIBLE);
			mailIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Builds a mailto URI from the address and lets the user pick a mail app
						// from a chooser titled with sending_email.
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mPlace.getEmail(), null));
						startActivity(Intent.createChooser(intent, getString(R.string.sending_email)));
					} catch (Exception e) {
						LogWrapper.e("DETAILS", "send email", e);
					}
				}
			});       	
		}

		final String website = mPlace.getWebsite();
		if (!TextUtils.isEmpty(website)) {
			this.homepage.setText(website);
			homepageContainer.setVisibility(View.VISIBLE);
			websiteIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						String url = mPlace.getWebsite();
						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							url = "http://" + url;
						}
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						LogWrapper.e("DETAILS", "open websites", e);
						Toast.makeText(getContext(), getString(R.string.cant_open_url), Toast.LENGTH_SHORT).show();
					}		
				}
			});
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mGoogleMap = googleMap;
		setUpMap();
	}

	private void setUpMap() {
		mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// My-location display and its button are off, so the map never shows the user's own
		// position.
		mGoogleMap.setMyLocationEnabled(false);
		mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

		// update map
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(mPlace.getLatitude() ,mPlace.getLongitude()),17);
		mGoogleMap.animateCamera(cameraUpdate);
		mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
	}

}
