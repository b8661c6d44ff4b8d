/*
 * Lets a caller pass a map screen its layout size, the list of place categories and one of three
 * view modes.
 */
package de.tallevik.babyplaces.fragments;

import de.tallevik.babyplaces.model.PlaceCategoryDefinition;

import java.util.List;

public interface IMapFragmentController
{
    /**
     * Interface fields are implicitly static, so these int codes are used directly as arguments to
     * setViewMode.
     */
    public final int MAP_VIEW_MODE_MAP = 0;
    public final int MAP_VIEW_MODE_SATTELITE = 1;
    public final int MAP_VIEW_MODE_LIST = 2;

    void setMapLayoutViewBounds(int w, int h);
    void setCategories(List<PlaceCategoryDefinition> categories);
    void setViewMode(int viewMode);
}
