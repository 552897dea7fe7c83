/*
 * A confirmation dialog that shows one bonus in the same holder the bonus list uses, with its
 * "next" button hidden. Confirm calls listener.good and cancel calls listener.cancel, and both
 * then close the dialog. setBonus and setListener must both be called before show, because the
 * bonus is rendered as the view is created and the click handlers call the listener without a null
 * check.
 */
package com.calsanor.setdriver.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.bonuses.api.Bonus;
import com.calsanor.setdriver.bonuses.programm.BonusAdapter;

public class BonusAlert extends DialogFragment {

    Bonus bonus;
    ChooseListener listener;
    BonusAdapter.BonusHolder holder;

    public BonusAlert setListener(ChooseListener listener) {
        this.listener = listener;
        return this;
    }

    public BonusAlert setBonus(Bonus bonus) {
        this.bonus = bonus;
        return this;
    }

    public void show(FragmentManager manager) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomThemeDelete);
        show(manager, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system recreates (rotation, process restore) has lost its bonus and listener, which
        // the bundle does not keep, so it closes and the user opens it again.
        if (savedInstanceState != null && listener == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_bonus_dlg, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list's view holder binds this dialog's layout, so the dialog looks like a row in the
        // bonus list.
        holder = new BonusAdapter.BonusHolder(view);
        holder.updateInfo(bonus,getActivity());
        holder.getButtonNext().setVisibility(View.GONE);

        view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.good();
                dismiss();
            }
        });

        view.findViewById(roadkit.by.R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancel();
                dismiss();
            }
        });
    }

/**
 * good is called when the user confirms and cancel when the user declines; the dialog closes after
 * either.
 */
public interface ChooseListener{
        void good();
        void cancel();
}
}
