/*
 * A dialog that offers two ways to get a photo and closes after the user picks one. The layout's
 * save button calls chooseGallery and its cancel button calls choosePhoto. show swallows any
 * exception from the framework's show, so a failed show leaves no dialog and no error. A copy
 * recreated without its listener closes itself in onCreate.
 */
package com.calsanor.setdriver.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.R;

public class LoadPhoto extends DialogFragment {

    public interface ChoosePhotoListener {
        void choosePhoto();
        void chooseGallery();
    }

    ChoosePhotoListener listener;

    /**
     * Must be called before show, because both buttons call the listener without a null check.
     */
    public LoadPhoto setListener(ChoosePhotoListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentManager manager) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomTheme);
        try {
            show(manager, "");
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system recreates (rotation, process restore) has lost its listener, which
        // the bundle does not keep, so it closes and the user opens it again.
        if (savedInstanceState != null && listener == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_load_photo, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The shared button ids are reused: "save" opens the gallery and "cancel" takes a photo,
        // not a plain cancel.
        view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.chooseGallery();
                dismiss();
            }
        });

        view.findViewById(roadkit.by.R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.choosePhoto();
                dismiss();
            }
        });
    }
}
