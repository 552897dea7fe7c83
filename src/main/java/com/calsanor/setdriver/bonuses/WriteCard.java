/*
 * Dialog where the user types a card number, which is saved only when it has exactly LENGTH_CARD
 * characters. proof recomputes notGood on every text change, and once for a card already stored in
 * DataManager. The save button checks notEmpty, then stores the card, calls listener.setCard and
 * dismisses. Cancel dismisses without saving.
 */
package com.calsanor.setdriver.bonuses;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.MTextWatcher;

public class WriteCard extends DialogFragment {

    /**
     * Must be set through setListener before save is tapped, as the save handler calls it
     * directly.
     */
    ChooseCardListener listener;
    EditText card;
    private View bar;
    private ImageView image;
    private boolean notGood = true;

    public void show(FragmentManager manager) {
        // The style is set before showing so the dialog has no title bar.
        setStyle(STYLE_NO_TITLE, R.style.CustomTheme);
        show(manager, "");
    }

    public WriteCard setListener(ChooseCardListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * With 6, "123456" is accepted and "12345" or "1234567" is rejected.
     */
    protected static final int LENGTH_CARD = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_write_card, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bar = view.findViewById(R.id.progressBar);
        image = view.findViewById(roadkit.by.R.id.image);
        card = view.findViewById(roadkit.by.R.id.editCard);
        // A stored card is prefilled and checked so it can be saved again without editing.
        if (!DataManager.getCard().isEmpty()) {
            card.setText(DataManager.getCard());
            proof(DataManager.getCard());
        }
        card.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                proof(s.toString());
            }
        });
        view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notGood stays true until proof sees a number of LENGTH_CARD characters.
                if (notEmpty()) {
                    DataManager.saveCard(card.getText().toString());
                    listener.setCard();
                    dismiss();
                }
            }
        });
        view.findViewById(roadkit.by.R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void proof(String card) {
        notGood = card.length() != LENGTH_CARD;
    }

    private boolean notEmpty(){
        // The length check below 5 is covered by notGood: "12345" passes it but still fails,
        // because proof set notGood for a length other than 6.
        if(card.getText().toString().length()<5||notGood){
            App.toast(R.string.toast_write_card);
            return false;
        }
        return true;
    }

    public interface ChooseCardListener {
        public void setCard();
    }
}
