/*
 * Connects a speech button and a progress view in a layout to the platform speech recognizer, and
 * puts the first recognized phrase into an EditText. The host can be an Activity, a Fragment or a
 * DialogFragment; each constructor sets exactly one of them, and that host launches the
 * recognizer. onActivityResult returns true when it handled the speech request code, hiding the
 * progress view and filling the text if recognition succeeded.
 */
package com.calsanor.setdriver.Utils.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.Constants;

import java.util.ArrayList;
import java.util.Locale;

public class SpeechButton implements View.OnClickListener {
    @Nullable
    private Activity activity;
    @Nullable
    private Fragment fragment;
    @Nullable
    private DialogFragment dialog;
    private final EditText text;
    private View button;
    private View progress;
    private StartListenListener listener;

    /**
     * Finds the button and progress view in the activity's own content.
     */
    public SpeechButton(@NonNull Activity activity, EditText editText) {
        this.activity = activity;
        text = editText;
        button = activity.findViewById(R.id.speechButton);
        progress = activity.findViewById(R.id.speechProgress);
        init();
    }

    /**
     * Finds the views in the given fragment view rather than in an activity.
     */
    public SpeechButton(Fragment fragment, View view, EditText editText) {
        text = editText;
        this.fragment = fragment;

        button = view.findViewById(R.id.speechButton);
        progress = view.findViewById(R.id.speechProgress);
        init();
    }

    public SpeechButton(DialogFragment fragment, View view, EditText editText) {
        text = editText;
        this.dialog = fragment;

        button = view.findViewById(R.id.speechButton);
        progress = view.findViewById(R.id.speechProgress);
        init();
    }

    private void init() {
        // The progress view stays hidden until a recognition request is launched.
        progress.setVisibility(View.GONE);
        button.setOnClickListener(this);
    }

    public void setListener(StartListenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        promptSpeechInput();
    }

    private void promptSpeechInput() {
        progress.setVisibility(View.VISIBLE);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The language is sent as the BCP 47 tag of the device's default locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getContext().getString(R.string.ui_speech_prompt));
        try {
            // The host has to forward its results to this class.
            startActivityForResult(intent, Constants.REQ_CODE_SPEECH_INPUT);
            // The listener is called only after the launch succeeds.
            if (listener != null) listener.startListen();
        } catch (ActivityNotFoundException a) {
            // No installed app handles the recognizer intent, so a toast is shown and the progress
            // view is hidden again.
            App.toast(getContext().getString(R.string.toast_speech_not_supported));
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Only one host field is non-null for any instance, so exactly one of these calls runs.
     */
    private void startActivityForResult(Intent intent, int request) {
        if (activity != null) activity.startActivityForResult(intent, request);
        if (dialog != null) dialog.startActivityForResult(intent, request);
        if (fragment != null) fragment.startActivityForResult(intent, request);
    }

    /**
     * Uses the activity when there is one, otherwise the activity of the dialog or the fragment.
     */
    private Context getContext() {
        Activity a = activity;
        if (activity == null)
            if (dialog == null) a = fragment.getActivity();
            else a = dialog.getActivity();
        return a;
    }

    private Activity getActivity() {
        Activity a = activity;
        if (activity == null)
            if (dialog == null) a = fragment.getActivity();
            else a = dialog.getActivity();
        return a;
    }

    /**
     * For the speech request, the progress view is hidden whatever the result code. On success the
     * EditText gets the top-ranked result, and true is returned so the host can stop passing the
     * result along.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.REQ_CODE_SPEECH_INPUT:
                progress.setVisibility(View.GONE);
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        text.setText(result.get(0));
                    }
                }
                return true;
        }
        return false;
    }

    public interface StartListenListener {
        public void startListen();
    }
}
