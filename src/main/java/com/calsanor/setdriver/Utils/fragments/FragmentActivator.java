/*
 * Contract a host uses to switch the visible FragmentWithProgress, control its title and hide the
 * toolbar. Fragments get a host through setActivator.
 */
package com.calsanor.setdriver.Utils.fragments;

public interface FragmentActivator {
    void activateFragment(FragmentWithProgress newFragment);

    void activateFragment(FragmentWithProgress newFragment, boolean reverseAnimation);

    FragmentWithProgress getVisibleFragment();

    void setTitle(int titleId);

    void setTitle(CharSequence string);

    CharSequence getTitle();

    void hideToolbar();


}
