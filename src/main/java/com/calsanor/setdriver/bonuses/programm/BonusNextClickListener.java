/*
 * Callback through which BonusAdapter passes the tapped bonus to the screen hosting the list.
 */
package com.calsanor.setdriver.bonuses.programm;

import com.calsanor.setdriver.bonuses.api.Bonus;

public interface BonusNextClickListener {
	public void openBonus(Bonus bonus);
}
