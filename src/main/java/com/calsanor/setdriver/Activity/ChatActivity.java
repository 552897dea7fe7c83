package com.calsanor.setdriver.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.activity.AnActivity;
import com.calsanor.setdriver.Utils.fragments.FragmentActivator;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.about.HelpChat;

/**
 * The support chat on its own, for the start screens where there is no hub yet: it shows HelpChat
 * and, from there, the FAQ, one at a time.
 */
public class ChatActivity extends AnActivity implements FragmentActivator {

    private Toolbar toolbar;
    private FragmentWithProgress visibleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_chat);
        toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager puts back the last fragment; reusing it avoids
        // stacking a second HelpChat on top.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
        if (restored instanceof FragmentWithProgress)
            visibleFragment = (FragmentWithProgress) restored;
        else
            activateFragment(new HelpChat());
    }

    /**
     * Opened before any car profile exists, so there is nothing to check.
     */
    @Override
    public boolean shouldValidate() {
        return false;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Restored fragments are attached without passing through activateFragment, so they get
        // their activator here.
        if (fragment instanceof FragmentWithProgress)
            ((FragmentWithProgress) fragment).setActivator(this);
    }

    @Override
    public void activateFragment(FragmentWithProgress newFragment) {
        activateFragment(newFragment, false);
    }

    @Override
    public void activateFragment(FragmentWithProgress newFragment, boolean reverseAnimation) {
        // Nothing is committed once the screen is closing.
        if (newFragment == null || isFinishing()) return;
        newFragment.setActivator(this);
        // Every switch shows the toolbar again; a fragment that wants it hidden calls hideToolbar
        // after this.
        toolbar.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets a switch made after the state was saved go through instead
        // of throwing; that switch may be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, newFragment).commitAllowingStateLoss();
        visibleFragment = newFragment;
    }

    @Override
    public FragmentWithProgress getVisibleFragment() {
        return visibleFragment;
    }

    @Override
    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves exactly as back, so the FAQ returns to the chat.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The FAQ opened from the chat goes back to the chat; the chat itself closes this screen.
     */
    @Override
    public void onBackPressed() {
        if (visibleFragment != null && visibleFragment.onBackPressed())
            return;
        super.onBackPressed();
    }
}
