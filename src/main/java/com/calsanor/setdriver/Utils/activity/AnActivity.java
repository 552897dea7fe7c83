/*
 * Base activity that sends permission and activity results to PermissionProvider, and records each
 * created screen with the App. Subclasses inherit a DataManager validation step at creation and
 * can turn it off by overriding shouldValidate.
 */
package com.calsanor.setdriver.Utils.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.permissions.PermissionProvider;

public class AnActivity extends FragmentActivity
{
    @Override
    public void onRequestPermissionsResult( final int requestCode,
                                            @NonNull final String[] permissions,
                                            @NonNull final int[] grantResults )
    {
        // The provider sees the result before the framework's handling, so its callbacks run
        // first.
        PermissionProvider.onRequestPermissionsResult( requestCode, permissions, grantResults, this );
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code reaches the provider; the result code and data go only to super.
        PermissionProvider.onActivityResult(this,requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((App)getApplication()).setScreen(this,getClass().getName());
        if(shouldValidate())
            DataManager.validateManager(this);
    }
    /**
     * Returns true here, so every activity validates unless a subclass overrides this to return
     * false.
     */
    public boolean shouldValidate()
    {
        return true;
    }
}
