package de.tallevik.babyplaces.fragments;

/**
 * Declares one back-press hook whose boolean result goes to the caller.
 */
public interface IBackButtonListener
{
    boolean onBackPressed();
}
