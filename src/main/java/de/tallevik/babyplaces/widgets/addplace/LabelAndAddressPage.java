/*
 * Edits the name and address of the place being added. The name is required: its watcher copies
 * each edit into the form and, once the name has three or more characters, clears the error and
 * asks the controller to unlock the page. The address shows as two text lines until the edit
 * button switches to street, city and postcode fields; those reach the form only through
 * harvestData, which canLeavePage runs before checking the name.
 */
package de.tallevik.babyplaces.widgets.addplace;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentActivity;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.model.AddPlace;
import de.tallevik.babyplaces.model.meta.AddPlaceUserForm;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.utils.SimpleTextWatcher;

public class LabelAndAddressPage extends ScrollView implements IAddPlacePage {

    private FragmentActivity mActivity;
    private ImageView buttonEdit;
    private ViewSwitcher viewSwitcher;
    private TextView addressLineOne;
    private TextView addressLineTwo;
    private EditText street;
    private EditText city;
    private EditText postcode;
    private EditText placeName;
    private IPagesController pagesController;
    private boolean haveManuallyEditedAddress = false;
    private boolean isManuallyAddressCorrect = false;
    private AddPlaceUserForm form;

    public LabelAndAddressPage(Context context) {
        super(context);
        init();
    }

    public LabelAndAddressPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LabelAndAddressPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The controller is set before setData, whose setText fires the name watcher, so a saved name
     * of three or more characters unlocks the page at once.
     */
    public LabelAndAddressPage(FragmentActivity activity, IPagesController pagesController, AddPlaceUserForm form) {
        super(activity);
        this.mActivity = activity;
        this.pagesController = pagesController;
        init();
        setData(form);
    }

    @Override
    public void setData(AddPlaceUserForm form) {
        this.form = form;
        initData();
    }

    private void initData() {
        AddPlace.AddPlaceInner place = this.form.getAddPlaceObject().getPlace();
        placeName.setText(place.getName());
        // Puts the cursor at the end of the loaded name.
        placeName.setSelection(placeName.getText().toString().length());

        if (!getResources().getBoolean(R.bool.is_babyplaces)) {
            final TextView title = findViewById(R.id.title);
            Typeface typeface = title.getTypeface();
            title.setTypeface(typeface, Typeface.BOLD);
        }

        if (!TextUtils.isEmpty(place.getAddress())) {
            addressLineOne.setText(place.getAddress());
            // The edit field gets the trimmed address, while the display line above shows it as
            // stored.
            street.setText(place.getAddress().trim());
            street.setSelection(street.getText().toString().length());
        }

        // The second line needs both parts: zipcode 12345 and city Town give "12345 Town"; if
        // either is empty the line is left unchanged.
        if (!TextUtils.isEmpty(place.getZipcode()) && !TextUtils.isEmpty(place.getCity())) {
            addressLineTwo.setText(place.getZipcode() + " " + place.getCity());
        }

        // City and postcode are filled independently, so a partly known address still prefills the
        // edit fields.
        if (!TextUtils.isEmpty(place.getCity())) {
            city.setText(place.getCity());
            city.setSelection(city.getText().toString().length());
        }
        if (!TextUtils.isEmpty(place.getZipcode())) {
            postcode.setText(place.getZipcode());
            postcode.setSelection(postcode.getText().toString().length());
        }
    }

    @Override
    public AddPlaceUserForm harvestData() {
        // All four fields are copied even when the address was never edited, so a place with no
        // address gets an empty string in its place.
        form.getAddPlaceObject().getPlace().setName(placeName.getEditableText().toString());
        form.getAddPlaceObject().getPlace().setAddress(street.getEditableText().toString());
        form.getAddPlaceObject().getPlace().setCity(city.getEditableText().toString());
        form.getAddPlaceObject().getPlace().setZipcode(postcode.getEditableText().toString());
        return form;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.page_add_place_label_address, this, true);
        setFillViewport(true);
        placeName = findViewById(R.id.place_name);
        placeName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                LogWrapper.d("addplace", "label changed: "+text);
                // Written on every change so isPageValid, which reads the form, sees the current
                // text.
                form.getAddPlaceObject().getPlace().setName(text);
                // Shorter text does nothing: "Ab" neither unlocks the page nor clears an error,
                // while "Zoo" passes.
                if (text.length() > 2 && pagesController != null) {
                    if (isPageValid()) {
                        // Clears only the message set by showCannotLeavePageWarning; the red
                        // border stays until canLeavePage succeeds.
                        placeName.setError(null);
                        pagesController.unlockPage(LabelAndAddressPage.this);
                    }
                }
            }
        });
        viewSwitcher = findViewById(R.id.view_switcher);
        addressLineOne = findViewById(R.id.address_line_1);
        addressLineTwo = findViewById(R.id.address_line_2);
        buttonEdit = findViewById(R.id.button_edit);
        street = findViewById(R.id.street);
        city = findViewById(R.id.city);
        postcode = findViewById(R.id.postcode);
        buttonEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Child 1 holds the editable street, city and postcode fields; the flag records
                // that the user opened them.
                viewSwitcher.setDisplayedChild(1);
                haveManuallyEditedAddress = true;
            }
        });
    }

    @Override
    public boolean canLeavePage() {
        // Harvest first because isPageValid reads the name from the form.
        harvestData();
        boolean result = isPageValid();
        if (result) {
            // On success the grey border returns; padding is reset because setting the background
            // drawable can replace it.
            final int paddingLeft = getResources().getDimensionPixelSize(R.dimen.editor_inlined_image_padding_left);
            placeName.setBackgroundResource(R.drawable.round_border_grey);
            placeName.setPadding(paddingLeft, 0, paddingLeft, 0);
        }
        return result;
    }

    @Override
    public boolean isPageValid() {
        String label = form.getAddPlaceObject().getPlace().getName();
        // A missing name fails, as does one of up to two characters.
        return label != null && label.length() > 2;
    }

    public IPagesController getPagesController() {
        return pagesController;
    }

    public void setPagesController(IPagesController pagesController) {
        this.pagesController = pagesController;
    }

    @Override
    public String getTitle(int position) {
        return getContext().getString(R.string.add_place_label_title);
    }

    @Override
    public void requestFocusForChild() {
        requestFocus();
    }

    @Override
    public boolean showCannotLeavePageWarning() {
        // Marks the name field with a message and a red border and returns true, while the
        // contacts page shows nothing and returns false.
        this.placeName.setError(getContext().getString(R.string.please_fill_in_name_of_the_place));
        Resources resources = getResources();
        final int paddingLeft = resources.getDimensionPixelSize(R.dimen.editor_inlined_image_padding_left);
        this.placeName.setBackgroundResource(R.drawable.round_border_red);
        this.placeName.setPadding(paddingLeft, 0, paddingLeft, 0);
        return true;
    }
}
