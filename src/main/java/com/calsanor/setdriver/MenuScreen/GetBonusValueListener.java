/*
 * Callback taking bonus text as a String or an int, or a Card item.
 */
package com.calsanor.setdriver.MenuScreen;

import com.calsanor.setdriver.bonuses.api.Card;

public interface GetBonusValueListener
{
    public void setText(String text);
    public void setText(int text);

    public void setValue(Card item);
}
