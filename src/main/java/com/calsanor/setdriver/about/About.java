package com.calsanor.setdriver.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.rate.RateManager;

public class About extends FragmentWithProgress implements View.OnClickListener {

    private View buttonRate;
    private View buttonShare;
    private TextView phone1;
    private TextView phone2;
    private TextView phone3;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_about, container, false);
    }

    @Override
    protected void customViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.customViewCreated(v, savedInstanceState);
        getActivator().setTitle(R.string.title_about);

        TextView copyright = v.findViewById(R.id.copyright);
        copyright.setText("Версия: 2.9.391\n"+getString(R.string.ui_copyright));

        buttonRate.setOnClickListener(this);
        buttonShare.setOnClickListener(this);

        // Each phone view dials the number it displays, so the visible text is the dial target.
        // The lambda casts sender back to TextView because OnClickListener receives a plain View.
        phone1.setOnClickListener(sender -> openPhone(((TextView) sender).getText().toString()));
        phone2.setOnClickListener(sender -> openPhone(((TextView) sender).getText().toString()));
        phone3.setOnClickListener(sender -> openPhone(((TextView) sender).getText().toString()));
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    private void openPhone(String text) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + text)));
    }

    @Override
    public void initHolder(View v) {
        buttonRate = v.findViewById(R.id.button_rate);
        buttonShare = v.findViewById(R.id.button_share);
        phone1 = v.findViewById(R.id.phone1);
        phone2 = v.findViewById(R.id.phone2);
        phone3 = v.findViewById(R.id.phone3);
    }

    @Override
    public void onClick(View v) {
        // The fragment is the shared listener for both buttons, so it dispatches by view id. Any
        // other id does nothing.
        switch (v.getId()) {
            case R.id.button_rate:
                RateManager.startRateDialog(getActivity(), false);
                break;
            case R.id.button_share:
                // Builds a plain-text send intent and wraps it in a chooser, so the user picks the
                // target app each time.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Привет, мне понравилось мобильное приложение для автовладельцев. Скачай и ты, советую:\nВ Play Market - https://play.google.com/store/apps/details?id=set_names.setdriver\nВ App Store - https://itunes.apple.com/by/app/setdriver/id1128823443");
                startActivity(
                        Intent.createChooser(sharingIntent,"Поделиться с друзьями")
                );
                break;
        }
    }

    @Override
    protected boolean notHaveData() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
