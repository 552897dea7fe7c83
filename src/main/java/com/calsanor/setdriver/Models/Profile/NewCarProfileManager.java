/*
 * Keeps the vehicle profiles as one JSON array stored in settings under "new_car_profile". The
 * constructor loads and parses that array once, using "[]" when nothing is stored. Each mutating
 * method then rewrites the whole array through save(). getManager lazily creates one shared
 * instance. The public constructor can still make independent copies, each of which loads the
 * stored list, and whichever copy saves last replaces the stored array.
 */
package com.calsanor.setdriver.Models.Profile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.managers.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class NewCarProfileManager {

    private static final String KEY = "new_car_profile";

    private ArrayList<CarProfile> profiles;
    private Gson gson;
    private static NewCarProfileManager instance;

    public NewCarProfileManager() {
        gson = new Gson();
        // The anonymous TypeToken keeps the generic element type so Gson builds CarProfile
        // objects. remove(null) then drops only the first null entry, because remove(Object)
        // removes just the first occurrence.
        profiles = gson.fromJson(SettingManager.get(KEY, "[]"), new TypeToken<List<CarProfile>>() {
        }.getType());
        profiles.remove(null);
    }

    public void save() {
        SettingManager.set(KEY, gson.toJson(profiles));
    }

    public static NewCarProfileManager getManager() {
        if (instance == null) {
            instance = new NewCarProfileManager();
        }

        return instance;
    }

    /**
     * An existing id is replaced at the same index, so list order is preserved. If it is also the
     * profile DataManager currently holds, that reference is swapped too so it does not go stale.
     * Unknown ids are appended at the end.
     */
    public void addOrUpdate(CarProfile profile) {
        int pos = getPosition(profile.getId());
        if (pos != -1) {
            profiles.remove(pos);
            profiles.add(pos, profile);
            if(DataManager.getProfile() != null && DataManager.getProfile().id == profile.id)
                DataManager.setProfile(profile);
        } else
            profiles.add(profile);

        save();
    }

    /**
     * Matches by id; an unknown id leaves the list unchanged but still rewrites the stored array.
     */
    public void delete(CarProfile profile) {
        int pos = getPosition(profile.id);
        if (pos != -1)
            profiles.remove(pos);

        save();
    }

    public ArrayList<CarProfile> getList() {
        return profiles;
    }

    /**
     * Linear scan that skips null entries; returns -1 when no profile has the id.
     */
    public int getPosition(int id) {
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i) != null && id == profiles.get(i).id)
                return i;
        }
        return -1;
    }

    /**
     * Returns the first profile with an equal VIN. A null argument never matches, since
     * equals(null) is false.
     */
    public CarProfile getByVin(String vin) {
        for (CarProfile prof : profiles) {
            if (prof.getVin() != null && prof.getVin().equals(vin))
                return prof;
        }
        return null;
    }

    public boolean noProfiles() {
        return getList().isEmpty();
    }

    /**
     * Moves the current profile to index 0 by removing it with equals and reinserting it, so a
     * profile that was not in the list gets added anyway. With no current profile, a null is
     * inserted at the front; getPosition skips it, and the constructor drops it on the next load.
     */
    public void resort() {
        CarProfile profile = DataManager.getProfile();
        profiles.remove(profile);
        profiles.add(0, profile);

        save();
    }
}
