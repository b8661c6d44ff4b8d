/*
 * Shows a sponsor's logo image and label for a paid place, and on a tap records an analytics event
 * and opens the place's logo link in the in-app browser. Every constructor inflates the layout and
 * sets up the tap handler through init. Only the PaidPlace constructor also stores the place and
 * fills the label and image, and the tap handler reads that stored place when it fires.
 */
package de.tallevik.babyplaces.widgets.placedetails;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.analytics.BPAnalyticsConstants;
import de.tallevik.babyplaces.model.PaidPlace;

public class SponsoredHeader extends LinearLayout {

    private PaidPlace paidPlace;

    ImageView logo;
    TextView title;
    String webUrl;

    private String text;

    /**
     * Chains to the one-argument constructor first, so the layout and its views exist before
     * setText and setImageUrl write into them.
     */
    public SponsoredHeader(Context context, PaidPlace paidPlace) {
        this(context);
        this.paidPlace = paidPlace;
        this.setText(paidPlace.getLogoText());
        this.setImageUrl(paidPlace.getLogoImage());
    }

    public SponsoredHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SponsoredHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SponsoredHeader(Context context) {
        super(context);
        init();
    }

    private void init() {
        // attachToRoot is true, so the inflated views become children of this LinearLayout and
        // findViewById can reach them right after.
        LayoutInflater.from(getContext()).inflate(R.layout.cell_sponsored_header, this, true);

        logo  = findViewById(R.id.logo);
        title = findViewById(R.id.title);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Track the tap, then open the logo URL in the in-app browser

                BPAnalyticsConstants.GAT_PLACE_BUSINESS_TAP_ON_LOGO.trackEvent(paidPlace.getIdentifier());

                Bundle arguments = new Bundle();
                arguments.putString("title", paidPlace.getName());
                arguments.putString("url", paidPlace.getLogoUrl());
                // The cast requires the view's context to be an Activity.
                MainActivity.openWebPageInAppBrowser((Activity)getContext(), arguments);
            }
        });
    }

    /**
     * A null or empty url leaves the logo untouched. Otherwise the image loads asynchronously,
     * scaled to fit the view exactly, and the view is cleared first so a previous logo is not
     * shown while loading.
     */
    public void setImageUrl(String url) {
        if(!TextUtils.isEmpty(url)) {
            String completeUrl = PaidPlace.imageUrlAppendBase(url);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading()
                    .build();

            ImageLoader.getInstance().displayImage(completeUrl, logo, options);
        }
    }


    /**
     * The value is always stored, but the label changes only for non-null text, so passing null
     * keeps whatever was shown before.
     */
    public void setText(String text) {
        this.text = text;

        if(text != null)
            title.setText(text);
    }



}
