/*
 * Shows a five-star rating dialog and reports the user's choice to a listener supplied beforehand.
 * The star index the user taps becomes the value, which drives both the star images and a message
 * taken from a string array. The rate, later and never buttons each call the matching listener
 * method and close the dialog. With isFull false, the later button reads as cancel and the never
 * button is hidden.
 */
package com.calsanor.setdriver.rate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.R;

public class RateDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "RateDlg";

    private RateResultListener listener;

    /**
     * Array position is the star's zero-based value, so the order must match the layout from left
     * to right.
     */
    int[] ids = new int[]{R.id.star_0, R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4};
    ImageView[] stars = new ImageView[ids.length];
    TextView msg;
    String[] messages;

    /**
     * Zero-based, so the default of 4 starts the dialog with all five stars filled.
     */
    int value = 4;
    private boolean isFull = true;

    /**
     * Returns this so it can be chained into show, and it must run before showing, since onCreate
     * dismisses a dialog with no listener.
     */
    public RateDialog setListener(RateResultListener listener, boolean isFull) {
        this.listener = listener;
        this.isFull = isFull;
        return this;
    }

    public void show(FragmentManager fragmentManager) {
        // The style is set before showing because it takes effect only when the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomTheme);
        show(fragmentManager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation) it has lost its listener and isFull, so it closes; the
        // next request asks again.
        if (listener == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_rate_dlg, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        for (int i = 0; i < ids.length; i++) {
            // A final copy is needed so each click handler captures its own star index rather than
            // the loop variable.
            final int index = i;
            stars[i] = view.findViewById(ids[i]);
            stars[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setValue(index);
                }
            });
        }

        ((TextView) view.findViewById(R.id.textTitle)).setText(getString(R.string.title_rate_app, getString(R.string.app_name)));
        ((TextView) view.findViewById(R.id.pre_msg)).setText(getString(R.string.ui_rate_message, getString(R.string.app_name)));

        msg = view.findViewById(R.id.message);
        messages = getResources().getStringArray(R.array.rate_messages);
        // Applies the starting value once the views and messages exist, since setValue writes to
        // both.
        setValue(value);

        view.findViewById(R.id.button_later).setOnClickListener(this);
        if (isFull)
            view.findViewById(R.id.button_never).setOnClickListener(this);
        else {
            ((TextView) view.findViewById(R.id.button_later)).setText(R.string.button_cancel);
            view.findViewById(R.id.button_never).setVisibility(View.GONE);
        }
        view.findViewById(R.id.button_rate).setOnClickListener(this);
    }

    private void setValue(int value) {
        this.value = value;
        // The message array is indexed by the star value, so it needs at least five entries.
        msg.setText(messages[value]);
        for (int i = 0; i < ids.length; i++)
            stars[i].setImageResource(i <= value ? R.drawable.ic_star_checked : R.drawable.ic_star_unchecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_never:
                listener.no();
                getDialog().dismiss();
                break;
            case R.id.button_later:
                listener.later();
                getDialog().dismiss();
                break;
            case R.id.button_rate:
                // Passes the zero-based value, so three stars arrive as 2.
                listener.yes(value);
                getDialog().dismiss();
                break;
        }

    }


    public interface RateResultListener {
        public void no();

        public void later();

        public void yes(int value);
    }
}
