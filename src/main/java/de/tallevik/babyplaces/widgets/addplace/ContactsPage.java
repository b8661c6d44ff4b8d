/*
 * Collects the place's phone, website and email, checking the website and email as they are typed.
 * Each keystroke in those two fields re-validates it, paints its border grey or red and asks the
 * controller to unlock the page. The values reach the form's place only in harvestData, which
 * canLeavePage calls before isPageValid re-checks the stored values and puts error messages on
 * failing fields. An empty website or email counts as valid, and the phone is not checked.
 */
package de.tallevik.babyplaces.widgets.addplace;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.model.meta.AddPlaceUserForm;
import de.tallevik.babyplaces.utils.SimpleTextWatcher;

public class ContactsPage extends ScrollView implements IAddPlacePage {

    private IPagesController pagesController;
    private EditText phone;
    private EditText website;
    private EditText email;
    private AddPlaceUserForm form;
    /**
     * Latest watcher results for website and email; they start true because empty fields are
     * valid.
     */
    private boolean isWebsiteValid = true;
    private boolean isEmailValid = true;

    public ContactsPage(Context context) {
        super(context);
        init();
    }

    public ContactsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactsPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The controller is set before init and setData, because setData's setText fires the website
     * and email watchers, which call unlockPage during construction.
     */
    public ContactsPage(Context context, IPagesController pagesController, AddPlaceUserForm formData) {
        super(context);
        setPagesController(pagesController);
        init();
        setData(formData);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.page_add_place_contacts, this, true);
        setFillViewport(true);
        if (!getResources().getBoolean(R.bool.is_babyplaces)) {
            final TextView title = findViewById(R.id.title);
            Typeface typeface = title.getTypeface();
            title.setTypeface(typeface, Typeface.BOLD);
        }
        phone = findViewById(R.id.phone);
        website = findViewById(R.id.website);
        email = findViewById(R.id.email);
        // The number is formatted as it is typed, so the formatting characters are part of the
        // text harvestData copies.
        phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        website.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                isWebsiteValid = adjustEditorBackgroundValidated(website, validateWebsiteField(text));
                // Called whatever the check returned, so an invalid value still reaches
                // unlockPage.
                tryToUnlockPage();
            }
        });
        email.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // EMAIL_ADDRESS must match the whole text, while the website check accepts a URL
                // found anywhere in it.
                isEmailValid = adjustEditorBackgroundValidated(email, validateEmailField(text));
                tryToUnlockPage();
            }
        });
    }

    protected void tryToUnlockPage() {
        if (pagesController != null) {
            pagesController.unlockPage(this);
        }
    }

    private boolean validateEmailField(String email) {
        return TextUtils.isEmpty(email) || Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean validateWebsiteField(String website) {
        // Empty passes, and any embedded URL match passes.
        return TextUtils.isEmpty(website) ||  Patterns.WEB_URL.matcher(website).find();
    }

    /**
     * Returns valid unchanged so callers can store and test it in one step. Padding is set after
     * the background because a drawable with padding replaces the view's padding; vertical padding
     * ends up zero.
     */
    private boolean adjustEditorBackgroundValidated(EditText view, boolean valid) {
        Resources resources = getResources();
        if (valid) {
            view.setBackgroundResource(R.drawable.round_border_grey);
        } else {
            view.setBackgroundResource(R.drawable.round_border_red);
        }
        final int paddingLeft = resources.getDimensionPixelSize(R.dimen.editor_inlined_image_padding_left);
        view.setPadding(paddingLeft, 0, paddingLeft, 0);
        return valid;
    }

    @Override
    public void setData(AddPlaceUserForm form) {
        this.form = form;
        phone.setText(form.getAddPlaceObject().getPlace().getPhone());
        website.setText(form.getAddPlaceObject().getPlace().getWebsite());
        email.setText(form.getAddPlaceObject().getPlace().getEmail());
    }

    @Override
    public AddPlaceUserForm harvestData() {
        // Empty fields are copied as empty strings, so a place whose phone was unset comes out
        // with an empty phone.
        form.getAddPlaceObject().getPlace().setPhone(phone.getEditableText().toString());
        form.getAddPlaceObject().getPlace().setWebsite(website.getEditableText().toString());
        form.getAddPlaceObject().getPlace().setEmail(email.getEditableText().toString());
        return form;
    }

    @Override
    public boolean canLeavePage() {
        // Harvesting first matters because isPageValid reads email and website from the form, not
        // from the fields.
        harvestData();
        return isPageValid();
    }

    private void showMessage(EditText view, String message) {
        view.setError(message);
    }

    @Override
    public boolean isPageValid() {
        boolean result = true;
        // These locals shadow the fields of the same name and use the harvested form values, so
        // this check does not depend on the watcher results.
        final boolean isEmailValid = adjustEditorBackgroundValidated(email, validateEmailField(form.getAddPlaceObject().getPlace().getEmail()));
        final boolean isWebsiteValid = adjustEditorBackgroundValidated(website, validateWebsiteField(form.getAddPlaceObject().getPlace().getWebsite()));
        // Both fields are checked without stopping at the first failure, so each invalid one gets
        // its own message.
        if (! isEmailValid) {
            showMessage(email, getContext().getString(R.string.please_enter_valid_email_address_));
            result = false;
        }
        if (! isWebsiteValid) {
            showMessage(website, getContext().getString(R.string.please_enter_valid_website_address_));
            result = false;
        }
        return result;
    }

    @Override
    public String getTitle(int position) {
        return getContext().getString(R.string.add_place_contacts_title);
    }

    @Override
    public void requestFocusForChild() {
        // Focus goes to the page itself, not to one of the fields.
        requestFocus();
    }

    public IPagesController getPagesController() {
        return pagesController;
    }

    public void setPagesController(IPagesController pagesController) {
        this.pagesController = pagesController;
    }

    @Override
    public boolean showCannotLeavePageWarning() {
        // Nothing is shown here; the field errors set by isPageValid carry the message.
        return false;
    }

}
