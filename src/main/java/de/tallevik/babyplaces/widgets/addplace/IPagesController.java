/*
 * Callback a page uses to tell its host it may be unlocked.
 */
package de.tallevik.babyplaces.widgets.addplace;

public interface IPagesController {

    void unlockPage(Object page);
}
