/*
 * Shows the description text of a single Bonus inside a tab. setBonus must be called before the
 * view is built, because notHaveData reports a null bonus to FragmentWithProgress and
 * customViewCreated reads bonus directly. customViewCreated also relies on initHolder having
 * already looked up the description view.
 */
package com.calsanor.setdriver.bonuses.one.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.bonuses.api.Bonus;

public class SSDescription extends FragmentWithProgress{
	TextView description;
	Bonus bonus;

	public SSDescription setBonus(Bonus bonus) {
		this.bonus = bonus;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_one_bonus_description, container, false);
	}

	@Override
	protected boolean notHaveData() {
		return bonus == null;
	}

	@Override
	protected void customViewCreated(View view, Bundle savedInstanceState) {
		super.customViewCreated(view, savedInstanceState);

		description.setText(bonus.getDescription());
	}

	@Override
	public void initHolder(View view) {
		description = view.findViewById(R.id.textDescription);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
