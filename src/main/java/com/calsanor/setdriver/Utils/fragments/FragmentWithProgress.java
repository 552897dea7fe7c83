/*
 * Base for fragments that share the activity's progress bar and sit in a chain of previous
 * fragments. The bar is found from the activity after the view is created, then hidden. Push
 * notifications pass back through that chain, and navigation goes through a FragmentActivator.
 */
package com.calsanor.setdriver.Utils.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.pushes.newest.PushContainer;
import com.calsanor.setdriver.pushes.newest.PushGetListener;

public abstract class FragmentWithProgress extends AnFragment implements PushGetListener
{
    private FragmentActivator activator;

    public FragmentWithProgress() {
    }

    public FragmentWithProgress setActivator(FragmentActivator activator) {
        this.activator = activator;
        return this;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        initHolder(view);
        // The bar belongs to the activity's layout, not this fragment's view. It is looked up
        // after initHolder and hidden so each new screen starts with no spinner.
        bar = getActivity().findViewById(R.id.progressBar);
        hideBar();
        setHasOptionsMenu(true);
    }

    public abstract void initHolder(View view);

    /**
     * Called by the host on back; true when the fragment handled it itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void showBar() {
        if (bar != null)
            bar.setVisibility(View.VISIBLE);
    }

    /**
     * There is no null check here, so this expects customViewCreated to have found the bar;
     * subclasses may override it to do more.
     */
    public void hideBar() {
        bar.setVisibility(View.GONE);
    }

    public ProgressBar getBar() {
        return bar;
    }

    protected boolean isShowBar() {
        return bar.isShown();
    }

    public ProgressBar bar;

    /**
     * Pushes are handed down the prevFragment chain, so each fragment that does not override this
     * passes them to the screen it was opened from. With no previous fragment the push is dropped.
     */
    @Override
    public void pushGet(PushContainer push) {
        if (prevFragment != null)
            prevFragment.pushGet(push);
    }


    /**
     * When no activator was set, each call returns a new no-op activator. Callers can then
     * navigate without a null check, though nothing happens and the getters return null.
     */
    public FragmentActivator getActivator() {
        return activator == null ? new FragmentActivator() {
            @Override
            public void activateFragment(FragmentWithProgress newFragment) {

            }

            @Override
            public void activateFragment(FragmentWithProgress newFragment, boolean reverseAnimation) {

            }

            @Override
            public FragmentWithProgress getVisibleFragment() {
                return null;
            }

            @Override
            public void setTitle(int titleId) {

            }

            @Override
            public void setTitle(CharSequence string) {

            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public void hideToolbar() {

            }
        } : activator;
    }

    private FragmentWithProgress prevFragment;

    public FragmentWithProgress setPrevFragment(FragmentWithProgress prevFragment) {
        this.prevFragment = prevFragment;
        return this;
    }

    public FragmentWithProgress getPrevFragment() {
        return prevFragment;
    }
}
