/*
 * Search radius together with a latitude and longitude held as integers.
 */
package de.tallevik.babyplaces.widgets.interfaces;

public interface ISearchAdapter
{
    double getRadius();
    int getLatitude();
    int getLongitude();
}
