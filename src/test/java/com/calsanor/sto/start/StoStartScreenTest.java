package com.calsanor.sto.start;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.managers.FirebaseDataManager;
import com.calsanor.setdriver.managers.SettingManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;

import static com.calsanor.setdriver.Activity.SplashScreenTest.launch;
import static com.calsanor.setdriver.Activity.CreateProfileTest.settle;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StoStartScreenTest {

    @After
    public void removeTestPartners() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>emptyMap());
        FirebaseDataManager.INSTANCE.init();
    }

    private static View row(RecyclerView list, CarProfile car) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView vin = list.getChildAt(i).findViewById(R.id.textVin);
            if (vin.getText().toString().equals(car.getName() + " [" + car.getVin() + "]")) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + car.getVin());
    }

    @Test
    public void aPartnerInStoStyleStartsOnTheStationsListWithComments() throws Exception {
        SettingManager.set("agreement_accepted", true);
        CarProfile commented = com.calsanor.setdriver.Activity.ProfileDeleteTest.stored("STOTEST0000000001");
        CarProfile plain = com.calsanor.setdriver.Activity.ProfileDeleteTest.stored("STOTEST0000000002");
        HashMap<String, String> comments = new HashMap<>();
        comments.put(String.valueOf(commented.getId()), "Колодки в пятницу");
        ProfileComments.INSTANCE.saveComments(comments);
        SettingManager.set("pro_app_key", "TEST-PARTNER");
        SettingManager.set("is_sto_style", true);

        // the key alone, with no such partner, gives the usual picker
        assertEquals(com.calsanor.setdriver.Activity.StartScreen.class.getName(), launch().getComponent().getClassName());

        // the test's own partner
        HashMap<String, Object> config = new HashMap<>();
        config.put("partners", "[{\"key\":\"test-partner\",\"name\":\"Тест\",\"mainDiscount\":5,\"brandDiscount\":3,"
                + "\"pro\":true,\"balance\":0,\"rate\":1}]");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        FirebaseDataManager.INSTANCE.init();
        Intent next = launch();
        assertEquals(StartScreen.class.getName(), next.getComponent().getClassName());

        StartScreen sto = Robolectric.buildActivity(StartScreen.class, next).setup().get();
        settle();
        RecyclerView list = sto.findViewById(R.id.list);
        TextView comment = row(list, commented).findViewById(R.id.textComment);
        assertEquals(View.VISIBLE, comment.getVisibility());
        assertEquals("Колодки в пятницу", comment.getText().toString());
        assertEquals(View.GONE, row(list, plain).findViewById(R.id.textComment).getVisibility());
    }
}
