/*
 * Shows one contact detail of a place (address, phone, website, email or opening hours) as a
 * ViewFlipper whose layout holds an info slide and an action slide with a button. setData fills
 * the icon and text for the given type and gives the button a listener from the static Action_*
 * classes; tapping the row flips to the next slide. Each action listener keeps its context and
 * place and, when pressed, starts a maps, dialler, in-app browser or email screen, records an
 * analytics event and logs any exception instead of throwing it. Rows with empty text or no action
 * lose the flip listener and hide the arrow.
 */
package de.tallevik.babyplaces.widgets.placedetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.analytics.BPAnalyticsConstants;
import de.tallevik.babyplaces.model.PaidPlace;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.utils.LogWrapper;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * contacts info item with action animation.
 */
public class ContactInfoItemAnimatedCell extends ViewFlipper implements View.OnClickListener {
    private static final String TAG = "ContactInfoItemAnimatedCell";

    /**
     * Types setData understands. Any other value matches no case, leaves text_value null and so
     * blanks the row.
     */
    public static final int ContactInfo_Item_Type_Address = 0;
    public static final int ContactInfo_Item_Type_Phone = 1;
    public static final int ContactInfo_Item_Type_Web = 2;
    public static final int ContactInfo_Item_Type_Email = 3;
    public static final int ContactInfo_Item_Type_OpenHours_NoAction = -1;

    ImageView icon;
    TextView text;
    View slide_action;
    View slide_info;
    Button action;
    private View infoArrowRight;

    public ContactInfoItemAnimatedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactInfoItemAnimatedCell(Context context) {
        super(context);
        init();
    }

    /**
     * Inflating into this flipper with attachToRoot true makes the layout's views its children,
     * which onClick counts and cycles through. Icon, text and arrow are looked up inside
     * slide_info, and the button inside slide_action.
     */
    private void init()
    {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.cell_contactinfo_item, this, true);

        slide_info = findViewById(R.id.slide_info);
        icon = slide_info.findViewById(R.id.icon);
        text = slide_info.findViewById(R.id.text);
        infoArrowRight = slide_info.findViewById(R.id.arrow_right);
        slide_action = findViewById(R.id.slide_action);
        action = slide_action.findViewById(R.id.action);


        // The row itself listens for taps to flip slides; setData removes this listener for rows
        // without an action.
        this.setOnClickListener(this);
    }

    /**
     * Expects init to have found the views. It works out the text, the button label and its
     * listener for one type, then applies them only if the text is non-empty.
     */
    public void setData(Place place, int type)
    {
        ActionOnClickListener action_onclick = null;
        String text_value = null;
        String action_title = "";

        if(type != ContactInfo_Item_Type_OpenHours_NoAction)
        {
            switch (type)
            {
                case ContactInfo_Item_Type_Address: {
                    icon.setImageResource(R.drawable.d03_placedetail_mini_icon_place_adress);
                    // Two lines: street, then zip and city, e.g. Hauptstr. 1 over 10115 Berlin.
                    text_value = String.format("%s\n%s %s", place.getAddress(), place.getZipcode(), place.getCity());
                    action_onclick = new Action_Address(getContext(), place);
                    action_title = getContext().getString(R.string.place_details_contacts_action_title_address);

                    break;
                }

                case ContactInfo_Item_Type_Phone: {
                    icon.setImageResource(R.drawable.d03_placedetail_mini_icon_place_telephone);
                    text_value = place.getPhone();
                    action_onclick = new Action_Phone(getContext(), place);
                    action_title = getContext().getString(R.string.place_details_contacts_action_title_phone);

                    break;
                }

                case ContactInfo_Item_Type_Web: {
                    icon.setImageResource(R.drawable.d03_placedetail_mini_icon_place_web);
                    String url = place.getWebsite();

                    LogWrapper.d("urltrim", "ContactInfo_Item_Type_Web: url = " + url);

                    // Stays empty when the website is missing or cannot be parsed, which blanks
                    // the row below.
                    String urlHost = "";

                    if (TextUtils.isEmpty(url) == false) {
                        try {
                            String fullUrl = url;
                            if(fullUrl.startsWith("http://") == false && fullUrl.startsWith("https://") == false) {
                                fullUrl = "http://" + fullUrl;
                            }

                            Uri url_uri = Uri.parse(fullUrl);
                            urlHost = url_uri.getHost();
                        } catch (Exception e) {
                            LogWrapper.w(TAG, "", e);
                        }
                    }

                    // The row shows only the host, while Action_Web still opens the full stored
                    // website value.
                    text_value = urlHost;

                    LogWrapper.d("urltrim", "ContactInfo_Item_Type_Web: host = " + text_value);

                    action_onclick = new Action_Web(getContext(), place);
                    action_title = getContext().getString(R.string.place_details_contacts_action_title_web);

                    break;
                }

                case ContactInfo_Item_Type_Email: {
                    icon.setImageResource(R.drawable.d03_placedetail_mini_icon_place_mail);
                    text_value = place.getEmail();
                    action_onclick = new Action_Email(getContext(), place);
                    action_title = getContext().getString(R.string.place_details_contacts_action_title_email);

                    break;
                }
            }
        }else{
            // Opening hours are read only from a PaidPlace; for a plain Place text_value stays
            // null and the row is blanked below.
            if(place instanceof PaidPlace){
                icon.setImageResource(R.drawable.place_time_icon);
                text_value = ((PaidPlace) place).getOpeningHours();
            }
            // cell without action: remove onclick callbacks
            this.setOnClickListener(null);
            // INVISIBLE rather than GONE keeps the arrow's space, so the text lines up with rows
            // that show the arrow.
            this.infoArrowRight.setVisibility(INVISIBLE);
        }

        // Empty text, for example a place without a phone, clears the text and button and removes
        // the flip listener, so tapping the row does nothing.
        if(text_value != null && TextUtils.isEmpty(text_value) == false)
        {
            // set data
            text.setText(text_value);

            // For open-hours rows action_onclick is null here, so the button has no listener and
            // an empty label.
            action.setOnClickListener(action_onclick);
            action.setText(action_title);
        }
        else
        {
            text.setText("");

            action.setOnClickListener(null);
            action.setText("");

            this.infoArrowRight.setVisibility(INVISIBLE);
            this.setOnClickListener(null);
        }
    }

    /**
     * Moves to the next child and wraps to index 0 after the last, using reverse animations for
     * the wrap. With two children, 0 goes to 1 sliding in from the right, and 1 returns to 0
     * sliding in from the left.
     */
    @Override
    public void onClick(View v) {
        final int current = indexOfChild(getCurrentView());
        final int maxindex = getChildCount();
        int newIndex = current + 1;
        if(newIndex >= maxindex) {
            newIndex = 0;
            // The animations are set before setDisplayedChild because the flipper applies the
            // current in and out animations when it switches.
            this.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            this.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right));
        }else{
            this.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
            this.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
        }

        this.setDisplayedChild(newIndex);
    }

    //
    // **** Action_OnClick ****
    //
    public static final class Action_Address extends ContactInfoItemAnimatedCell.ActionOnClickListener {

        public Action_Address(Context context, Place place) {
            super(context, place);
        }

        /**
         * Builds a geo: URI with the place's coordinates and an encoded query of address, zip,
         * city and country, and asks the system to view it. For example, 52.52, 13.405 gives
         * geo:52.520000,13.405000?q=...
         */
        @Override
        public void onClick(View v) {
            String intentParams = "";
            try {
                final String address = String.format("%s %s %s, %s", place.getAddress(), place.getZipcode(), place.getCity(), place.getCountry());
                // URLEncoder turns spaces into + and escapes commas and other reserved characters
                // for the q parameter.
                final String encodedaddress = URLEncoder.encode(address);
                // Six decimals keep coordinates to roughly 0.1 m. Locale.US keeps the decimal point
                // whatever the device's locale.
                intentParams = String.format(Locale.US, "geo:%.6f,%.6f?q=%s", place.getLatitude(), place.getLongitude(),
                        encodedaddress);
                Uri geoUri = Uri.parse(intentParams);
                final Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoUri);

                context.startActivity(mapIntent);

                // Reached only after startActivity returns, so a failed launch, such as no app
                // handling geo: URIs, is logged with the built URI and not tracked.
                BPAnalyticsConstants.GAT_PLACE_CONTACTS_ROUTE.trackEvent(place.getIdentifier());

            } catch (Exception e) {
                LogWrapper.w(TAG, "Action_Address: " + intentParams, e);
            }
        }
    }

    public static final class Action_Phone extends ContactInfoItemAnimatedCell.ActionOnClickListener {

        public Action_Phone(Context context, Place place) {
            super(context, place);
        }

        /**
         * ACTION_DIAL opens the dialler with the number filled in and places no call itself; the
         * event is tracked only when the launch succeeds.
         */
        @Override
        public void onClick(View v)
        {
            String data_uri = String.format("tel:%s", place.getPhone());
            try {
                final Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(data_uri));
                context.startActivity(callIntent);
                BPAnalyticsConstants.GAT_PLACE_CONTACTS_PHONE.trackEvent(place.getIdentifier());
            } catch (Exception e)
            {
                LogWrapper.w(TAG, "Action_Phone: " + data_uri, e);
            }
        }
    }

    public static final class Action_Web extends ContactInfoItemAnimatedCell.ActionOnClickListener {

        public Action_Web(Context context, Place place) {
            super(context, place);
        }

        /**
         * Hands the place name and the full website value, possibly without a scheme, to the
         * in-app browser as title and url extras. The context must be an Activity because it is
         * cast; any failure is logged with the URL.
         */
        @Override
        public void onClick(View v) {
            String uri = place.getWebsite();
            try {
                Bundle extras = new Bundle();
                extras.putString("title", place.getName());
                extras.putString("url", uri);
                MainActivity.openWebPageInAppBrowser((Activity) context, extras);

                BPAnalyticsConstants.GAT_PLACE_CONTACTS_WEB.trackEvent(place.getIdentifier());

            } catch (Exception e) {
                LogWrapper.w(TAG, "Action_Web: " + uri, e);
            }
        }
    }

    public static final class Action_Email extends ContactInfoItemAnimatedCell.ActionOnClickListener {

        public Action_Email(Context context, Place place) {
            super(context, place);
        }

        /**
         * ACTION_SEND with text/plain and the address in EXTRA_EMAIL lets the user choose a
         * sending app, with the recipient prefilled where that app reads the extra. A failed
         * launch is logged with the address.
         */
        @Override
        public void onClick(View v) {
            String email = place.getEmail();
            try {
                final Intent email_intent = new Intent(Intent.ACTION_SEND);
                email_intent.setType("text/plain");
                email_intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                context.startActivity(email_intent);
                BPAnalyticsConstants.GAT_PLACE_CONTACTS_EMAIL.trackEvent(place.getIdentifier());

            } catch (Exception e) {
                LogWrapper.w(TAG, "Action_Email: " + email, e);
            }
        }
    }

    /**
     * Base of the action-button listeners. It holds the context used to start activities and the
     * place from which each click reads its details and identifier.
     */
    public static abstract class ActionOnClickListener implements View.OnClickListener {
        protected final Context context;
        protected final Place place;

        public ActionOnClickListener(Context context, Place place) {
            this.context = context;
            this.place = place;
        }
    }
}
