/*
 * Fills a three-group expandable list of cities and returns the tapped one. Two requests run in a
 * chain: first the regions of the country from the "country" extra (a null id when the extra is
 * absent), then every city. fill keeps a city only when its region came back in the first answer.
 * A city that matches the saved last choice appears twice: in group 0, and in group 1 or 2.
 */
package com.calsanor.setdriver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.calsanor.setdriver.Adapters.CityAdapter;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Models.Loc.City;
import com.calsanor.setdriver.Models.Loc.Country;
import com.calsanor.setdriver.Models.Loc.LocItem;
import com.calsanor.setdriver.Models.Loc.Region;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.CitiesResponse;
import com.calsanor.setdriver.Retrofit.Response.RegionsResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Utils.activity.AnActivity;
import com.calsanor.setdriver.managers.SettingManager;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Picks a city for MChooseCity, which starts it for result 9 and reads back the extra "city". The
 * cities of the country (the extra "country", or all) come in three groups: the city chosen last
 * time, the first city of each region (its centre), and the others.
 */
public class ChooseCity extends AnActivity implements ExpandableListView.OnChildClickListener {

    /**
     * Index 0 is the last choice, 1 the first city met in each region, 2 the rest. The adapter
     * holds this same list, so adding to it and notifying is enough.
     */
    private final ArrayList<ArrayList<LocItem>> groups = new ArrayList<>();
    private CityAdapter adapter;
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_choose_city);
        setTitle(R.string.ui_city);
        bar = findViewById(R.id.progressBar);
        // The three groups must exist before the adapter reads them.
        for (int i = 0; i < 3; i++)
            groups.add(new ArrayList<LocItem>());
        ExpandableListView list = findViewById(R.id.list);
        adapter = new CityAdapter(this, groups);
        list.setAdapter(adapter);
        list.setOnChildClickListener(this);
        loadRegions();
    }

    private void loadRegions() {
        Country country = (Country) getIntent().getSerializableExtra("country");
        // Cities are asked for only once the regions arrive, because fill needs the regions to
        // filter them.
        API.get().getRegions(country == null ? null : country.getId()).enqueue(new SDCallback<RegionsResponse>(bar) {
            @Override
            protected void goodResponse(Response<RegionsResponse> response) {
                loadCities(response.body().getRegions());
            }
        });
    }

    private void loadCities(final ArrayList<Region> regions) {
        API.get().getCities(null).enqueue(new SDCallback<CitiesResponse>(bar) {
            @Override
            protected void goodResponse(Response<CitiesResponse> response) {
                fill(regions, response.body().getCities());
            }
        });
    }

    private void fill(ArrayList<Region> regions, ArrayList<City> cities) {
        // The saved value begins with the chosen city's id followed by "|". An empty value means
        // nothing was chosen yet.
        String last = SettingManager.get("city + " + DataManager.getUnic(), "");
        ArrayList<String> seenRegions = new ArrayList<>();
        for (City city : cities) {
            // Only the cities of the regions that came back, i.e. of the country asked for.
            if (city.getRegion() == null || !hasRegion(regions, city.getRegion().getId()))
                continue;
            if (!last.isEmpty() && last.startsWith(city.getId() + "|"))
                groups.get(0).add(city);
            // Server order decides which city stands for a region. For A and B in region 1, then C
            // in region 2, A and C go to group 1 and B goes to group 2.
            if (!seenRegions.contains(city.getRegion().getId())) {
                seenRegions.add(city.getRegion().getId());
                groups.get(1).add(city);
            } else
                groups.get(2).add(city);
        }
        adapter.notifyDataSetChanged();
        ExpandableListView list = findViewById(R.id.list);
        // Only groups with cities are opened; an empty group stays closed.
        for (int i = 0; i < groups.size(); i++)
            if (!groups.get(i).isEmpty())
                list.expandGroup(i);
    }

    private static boolean hasRegion(ArrayList<Region> regions, String id) {
        for (Region region : regions)
            if (region.getId().equals(id))
                return true;
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent data = new Intent();
        // Every child is a City, since fill adds nothing else.
        data.putExtra("city", (City) adapter.getChild(groupPosition, childPosition));
        setResult(RESULT_OK, data);
        finish();
        return true;
    }

    /**
     * Opened from a request form, where a profile is already chosen.
     */
    @Override
    public boolean shouldValidate() {
        return false;
    }
}
