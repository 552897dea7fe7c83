package com.calsanor.setdriver.Utils;

import android.text.TextWatcher;

/**
 * A TextWatcher whose users write only afterTextChanged: the other two callbacks do nothing.
 */
public abstract class MTextWatcher implements TextWatcher
{
    /**
     * Left empty; a subclass may still override either one.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
