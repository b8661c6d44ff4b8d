/*
 * Lets a host title, focus, fill, harvest and gate leaving each add-place page through one shared
 * form.
 */
package de.tallevik.babyplaces.widgets.addplace;

import de.tallevik.babyplaces.model.meta.AddPlaceUserForm;

public interface IAddPlacePage {

    String getTitle(int position);
    void requestFocusForChild();

    boolean canLeavePage();
    boolean isPageValid();
    boolean showCannotLeavePageWarning();
    void setData(AddPlaceUserForm form);
    AddPlaceUserForm harvestData();
}
