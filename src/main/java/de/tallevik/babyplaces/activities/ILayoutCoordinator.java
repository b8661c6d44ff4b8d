package de.tallevik.babyplaces.activities;

import de.tallevik.babyplaces.model.PlaceCategoryDefinition;

import java.util.List;

/**
 * Lets the category menu drive the main screen's menu and map layout.
 */
public interface ILayoutCoordinator {

    boolean triggerLeftMenuExpandedStateWithAnimation();

    boolean setLeftMenuExpandedStateImmediate(boolean isExpanded);

    boolean onCategoryWillChange();

    boolean onCategoriesSelected(List<PlaceCategoryDefinition> selectedCategories);

    void setLeftMenuEnabled(boolean enable);
}
