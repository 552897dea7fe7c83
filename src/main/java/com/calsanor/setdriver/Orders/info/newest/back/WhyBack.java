/*
 * A dialog that asks why an order is being returned. Next maps the checked radio button to
 * "notfit", "warranty" or "standard", hands that code to the listener's setWhy, and closes. Cancel
 * closes without notifying the listener.
 */
package com.calsanor.setdriver.Orders.info.newest.back;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.R;

public class WhyBack extends DialogFragment {
	ChooseListener listener;

	public WhyBack setListener(ChooseListener listener) {
		this.listener = listener;
		return this;
	}

	public interface ChooseListener {
		void setWhy(String why);
	}

	public void show(FragmentManager manager) {
		// The style must be set before show() to take effect.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomThemeDelete);
		show(manager, "");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_why_back, null, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Recreated by the system without its listener, it closes instead of offering Next.
		if (listener == null) {
			dismiss();
			return;
		}
		final RadioGroup group = view.findViewById(R.id.group);
		view.findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any other checked id maps to "standard", as does no selection, where the group
				// returns -1.
				String reason = group.getCheckedRadioButtonId() == R.id.notfit ? "notfit" : group.getCheckedRadioButtonId() == R.id.warranty ? "warranty" : "standard";
				// setListener must be called first; without it the dialog has closed itself.
				listener.setWhy(reason);
				dismiss();
			}
		});
		view.findViewById(roadkit.by.R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener gets no call, so the caller receives no reason on cancel.
				dismiss();
			}
		});
	}
}
