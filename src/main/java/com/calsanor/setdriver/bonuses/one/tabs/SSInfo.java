/*
 * Fills an info tab for one Bonus with its schedule, address, optional image strip and a tappable
 * phone list. setBonus must supply the bonus beforehand, and initHolder must have bound the views
 * that customViewCreated fills. Tapping a phone row logs a call event and opens the dialer.
 */
package com.calsanor.setdriver.bonuses.one.tabs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.NonScrollListView;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.bonuses.api.Bonus;
import com.calsanor.setdriver.bonuses.one.HorizontalImageAdapter;
import com.calsanor.setdriver.bonuses.one.ScheduleAdapter;

public class SSInfo extends FragmentWithProgress {
    TextView addresses;
    NonScrollListView schedule, phonesList;
    RecyclerView images;
    Bonus bonus;

    public SSInfo setBonus(Bonus bonus) {
        this.bonus = bonus;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_one_bonus_info, container, false);
    }

    @Override
    protected boolean notHaveData() {
        return bonus == null;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        schedule.setAdapter(new ScheduleAdapter(getActivity(), bonus.getSchedule()));
        addresses.setText(bonus.getAddress());
        // The horizontal layout manager and image adapter are attached only when the bonus has
        // images; otherwise the image list is left without an adapter.
        if (bonus.hasImages()) {
            images.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            images.setAdapter(new HorizontalImageAdapter(getActivity(), bonus.getImagesObject()));
        }
        // Rows show the strings from getPhonesShower, but the click handler dials
        // getPhones().get(position), so both lists must have the same order and length for a
        // tapped row to dial its own number.
        phonesList.setAdapter(new ArrayAdapter(getActivity(), R.layout.i_phone, bonus.getPhonesShower(getActivity())));
        phonesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logs START_CALL before opening the dialer.
                App.APP.createEvent(App.START_CALL);

                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it does
                // not place the call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bonus.getPhones().get(position)));
                startActivity(intent);
            }
        });

    }

    @Override
    public void initHolder(View view) {
        addresses = view.findViewById(R.id.textAddresses);
        schedule = view.findViewById(roadkit.by.R.id.schedule);
        phonesList = view.findViewById(R.id.list_phones);
        images = view.findViewById(R.id.images);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
