/*
 * Builds a place's contact block next to an optional map view. The block has address, phone,
 * website, email and opening-hours rows, with dividers between them. A map view given to the
 * constructor is moved out of its current parent into the place of the stub_map placeholder. After
 * the first layout, the map container is resized to the cell's height. setData fills each row from
 * the Place. The opening-hours row and its divider are hidden unless the place is a business place
 * with non-empty opening hours.
 */
package de.tallevik.babyplaces.widgets.placedetails;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.model.PaidPlace;
import de.tallevik.babyplaces.model.Place;

public class PlaceContactsCell extends LinearLayout {

    ViewGroup mapContainer;

    LinearLayout contactInfoContainer;

    ContactInfoItemAnimatedCell address;

    ContactInfoItemAnimatedCell phone;

    ContactInfoItemAnimatedCell website;

    ContactInfoItemAnimatedCell email;

    ContactInfoItemAnimatedCell openHours;
    /**
     * Must be set before init runs, since init reads it; only the constructors taking a View set
     * it.
     */
    private View mapViewRoot;

    private View emailDivider;

    public PlaceContactsCell(Context context, Place place, View mapViewRoot) {
        this(context, mapViewRoot);
        setData(place);
    }

    public PlaceContactsCell(Context context, View mapViewRoot) {
        super(context);
        // attachMapView comes before init because init checks mapViewRoot. The AttributeSet
        // constructors leave it null, so their map container is hidden.
        attachMapView(mapViewRoot);
        init();
    }

    public PlaceContactsCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PlaceContactsCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_place_contacts, this, true);
        mapContainer = findViewById(R.id.mapContainer);
        contactInfoContainer = findViewById(R.id.contactInfoContainer);

        // Rows are created in code and added in a fixed order, with a divider between each pair.
        address = new ContactInfoItemAnimatedCell(getContext());
        phone = new ContactInfoItemAnimatedCell(getContext());
        website = new ContactInfoItemAnimatedCell(getContext());
        email = new ContactInfoItemAnimatedCell(getContext());

        contactInfoContainer.addView(address);
        contactInfoContainer.addView(createDividerView());
        contactInfoContainer.addView(phone);
        contactInfoContainer.addView(createDividerView());
        contactInfoContainer.addView(website);
        contactInfoContainer.addView(createDividerView());
        contactInfoContainer.addView(email);


        // Kept in a field so setData can hide it together with openHours.
        emailDivider = createDividerView();
        contactInfoContainer.addView(emailDivider);
        openHours = new ContactInfoItemAnimatedCell(getContext());

        contactInfoContainer.addView(openHours);

        if (mapViewRoot != null) {
            // A View can have only one parent, and addView throws IllegalStateException for a view
            // that is still attached, so the map is detached first.
            ViewParent mapRootParent = mapViewRoot.getParent();
            if (mapRootParent != null && mapRootParent instanceof ViewGroup) {
                ViewGroup viewGroupRoot = (ViewGroup) mapRootParent;
                viewGroupRoot.removeView(mapViewRoot);
            }
            // The map takes the stub's index and layout params, so it sits exactly where the
            // placeholder was.
            View mapStub = findViewById(R.id.stub_map);
            ViewGroup.LayoutParams mapStubLayoutParams = mapStub.getLayoutParams();
            ViewGroup mapStubRootViewParent = (ViewGroup) mapStub.getParent();
            int stubIndexInParent = mapStubRootViewParent.indexOfChild(mapStub);
            mapStubRootViewParent.removeView(mapStub);
            mapStubRootViewParent.addView(mapViewRoot, stubIndexInParent, mapStubLayoutParams);

            mapContainer.setVisibility(View.VISIBLE);
            mapContainer.setClickable(false);

            // The cell's height is known only after layout. The listener removes itself on its
            // first call, so the resize happens once.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The cast requires mapContainer to be a direct child of a LinearLayout.
                    LayoutParams params = (LayoutParams) mapContainer.getLayoutParams();
                    params.height = PlaceContactsCell.this.getHeight();
                    mapContainer.setLayoutParams(params);
                }
            });
        } else {
            //Hide container for mapView
            mapContainer.setVisibility(View.GONE);
            mapContainer.setClickable(false);
        }
    }

    private View createDividerView() {
        View view = new View(getContext());
        // Full-width divider, 2 pixels high.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        view.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.d02_maplist_listview_spacer));
        view.setLayoutParams(layoutParams);
        return view;
    }

    public void setData(Place place) {
        address.setData(place, ContactInfoItemAnimatedCell.ContactInfo_Item_Type_Address);
        phone.setData(place, ContactInfoItemAnimatedCell.ContactInfo_Item_Type_Phone);
        website.setData(place, ContactInfoItemAnimatedCell.ContactInfo_Item_Type_Web);
        email.setData(place, ContactInfoItemAnimatedCell.ContactInfo_Item_Type_Email);
        // The PaidPlace cast is reached only when getIsBusinessPlaceBoolean is true, so business
        // places must be PaidPlace instances.
        if (place.getIsBusinessPlaceBoolean() && !TextUtils.isEmpty(((PaidPlace) place).getOpeningHours())) {
            openHours.setData(place, ContactInfoItemAnimatedCell.ContactInfo_Item_Type_OpenHours_NoAction);
        } else {
            openHours.setVisibility(View.GONE);
            emailDivider.setVisibility(View.GONE);
        }
    }

    public View getMapViewRoot() {
        return mapViewRoot;
    }

    public void attachMapView(View mapViewRoot) {
        this.mapViewRoot = mapViewRoot;
    }
}
