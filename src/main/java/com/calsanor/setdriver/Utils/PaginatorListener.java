package com.calsanor.setdriver.Utils;

/**
 * Told by a list adapter that a row near the end of the loaded page was bound, so the next page
 * should be loaded. Adapters call it on every such bind: implementations ignore repeats.
 */
public interface PaginatorListener
{
    /**
     * It may be called several times for the same page before that page arrives.
     */
    void iWantSeeNext();
}
