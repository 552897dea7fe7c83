/*
 * Dialog for reporting a receipt on an order. The user enters a sum, picks a currency, attaches a
 * photo and, when no card is stored, types a card number, and then the data goes to
 * ReceiptManager.sendReceipt. The "no score" button instead closes the request through
 * API.closeRequest. setValues, setListener and setActivator configure the dialog before show. The
 * photo arrives through onActivityResult, which sets photoUri and getPhoto; isCorrectFields
 * requires a positive sum, a photo and notGood false before anything is sent.
 */
package com.calsanor.setdriver.bonuses;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.BaseResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.MTextWatcher;
import com.calsanor.setdriver.Utils.PhotoUtils;
import com.calsanor.setdriver.Utils.fragments.FragmentActivator;
import com.calsanor.setdriver.Utils.ui.MSpinner;
import com.calsanor.setdriver.managers.SettingManager;

import retrofit2.Response;

public class WritesScore extends DialogFragment implements View.OnClickListener {

    ProgressBar bar;
    MSpinner currency;
    ImageView photo;
    EditText sum;
    View cardContainer;
    /**
     * Becomes true only after onActivityResult returns a photo.
     */
    boolean getPhoto = false;
    EditText card;
    private ReceiptManager.OnEndListener listener;
    /**
     * Set to false only when a card was already stored when the view was created.
     */
    private boolean notGood = true;
    private View barC;
    private ImageView image;
    private TextView title;
    private FragmentActivator activator;
    private Uri photoUri;
    /**
     * Filled by setValues; both stay 0 if it is not called.
     */
    private int orderId;
    private int shopId;

    public WritesScore setValues(int orderId, int shopId) {
        this.orderId = orderId;
        this.shopId = shopId;
        return this;
    }

    public void show(FragmentManager manager) {
        setStyle(STYLE_NO_TITLE, R.style.CustomTheme);
        show(manager, "");
    }

    public WritesScore setListener(ReceiptManager.OnEndListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps orderId, shopId and photoUri across activity recreation
        // while the photo picker is open.
        setRetainInstance(true);
    }

    public WritesScore setActivator(FragmentActivator activator) {
        this.activator = activator;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_add_score, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = view.findViewById(R.id.textTitle);
        barC = view.findViewById(R.id.progressBarC);
        image = view.findViewById(roadkit.by.R.id.image);
        cardContainer = view.findViewById(R.id.cardContainer);
        card = view.findViewById(roadkit.by.R.id.editCard);
        card.setText(DataManager.getCard());
        // With a stored card the card input is hidden and the title shows the card number instead.
        if (!DataManager.getCard().isEmpty()) {
            notGood = false;
            cardContainer.setVisibility(View.GONE);
            title.setText(getString(R.string.title_write_score_with_card, DataManager.getCard()));
        } else {
            card.addTextChangedListener(new MTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    s.toString().length();
                }
            });
        }
        sum = view.findViewById(R.id.editSum);
        bar = view.findViewById(R.id.progressBar);
        currency = view.findViewById(R.id.currency);
        // Spinner items come from R.array.spinner_currency, and the last choice for this user is
        // restored below.
        currency.init(getFragmentManager(), getResources().getStringArray(R.array.spinner_currency), null);
        currency.setSelection(SettingManager.get("currency" + DataManager.getUnic(), 0));
        photo = view.findViewById(R.id.imagePhoto);
        photo.setOnClickListener(this);
        view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(this);
        view.findViewById(roadkit.by.R.id.buttonCancel).setOnClickListener(this);
        view.findViewById(R.id.buttonNoScore).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case roadkit.by.R.id.buttonSave:
                // Both events are logged on every save tap, before validation, so they are also
                // recorded when the fields are rejected.
                App.APP.createEvent("confirmed");
                App.APP.createEvent("confirm _with_check");
                if (isCorrectFields()) {
                    try {
                        DataManager.saveCard(card.getText().toString());
                        // Currency position 0 sends "", which sendReceipt leaves out. This
                        // dialog's orderId is sent as request_id, and order_id is omitted by
                        // passing null. An exception from parsing or from Constants.makeManiMagic
                        // lands in the catch.
                        ReceiptManager.sendReceipt(bar, Float.parseFloat(sum.getText().toString()),
                                currency.getSelectedItemPosition() == 0 ? "" : currency.getText(),
                                shopId, orderId, null,
                                Constants.makeManiMagic(getActivity(),
                                        photoUri), listener);
                        // The currency choice is stored under a key built from getUnic, and the
                        // key is read back at view creation.
                        SettingManager.set("currency" + DataManager.getUnic(),
                                currency.getSelectedItemPosition());
                        // The dialog closes right after the call is enqueued; the outcome reaches
                        // the caller only through listener.
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        App.toast(R.string.toast_error_load_file);
                    }
                }
                break;
            case R.id.buttonNoScore:
                App.APP.createEvent("confirmed");
                App.APP.createEvent("confirm without_a_check");
                // The request is closed by orderId, and the dialog is dismissed at once without
                // waiting for the reply.
                API.get().closeRequest(orderId).enqueue(new SDCallback<BaseResponse>(bar) {
                    @Override
                    protected void goodResponse(Response<BaseResponse> response) {
                        if (response.body().isGood()) {
                            App.toast(R.string.toast_close_oder);
                            listener.endGood();
                        }
                    }
                });
                dismiss();
                break;
            case roadkit.by.R.id.buttonCancel:
                App.APP.createEvent("annulment");
                dismiss();
                break;
            case R.id.imagePhoto:
                // The fragment is passed in, so the picked photo comes back to this
                // onActivityResult.
                PhotoUtils.choosePhoto(getActivity(), this);
                break;
        }
    }

    private boolean isCorrectFields() {
        try {
            // Checks run in order sum, photo, card, and only the first failure is shown. For
            // example "0" or "-3" fails the first check, and "abc" throws and shows the same
            // toast.
            if (Float.parseFloat(sum.getText().toString()) <= 0) {
                App.toast(R.string.toast_error_not_correct_sum_receipt);
                return false;
            }
        } catch (Exception e) {
            App.toast(R.string.toast_error_not_correct_sum_receipt);
            return false;
        }
        if (!getPhoto) {
            App.toast(R.string.toast_add_score_photo);
            return false;
        } else if (notGood) {
            App.toast(R.string.toast_write_card);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri photoUri = PhotoUtils.onActivityResult(requestCode, resultCode, data, getActivity());
        // A null result, such as a cancelled pick, keeps any photo chosen earlier.
        if (photoUri != null) {
            this.photoUri = photoUri;
            photo.setImageBitmap(Constants.makeManiMagicBitmap(getActivity(), photoUri));
            getPhoto = true;
        }
    }
}
