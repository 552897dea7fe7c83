/*
 * Bundles a push's parsed data with the objects pushLoad fetched, for the update broadcast. The
 * constructor reads them from the Intent extras "profile", "order", "answer" and "bonus", and any
 * absent extra leaves its field null. Screens call isThis to test whether the push concerns the
 * car or shop answer they show.
 */
package com.calsanor.setdriver.pushes.newest;

import android.content.Intent;

import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.bonuses.api.Bonus;
import com.calsanor.setdriver.pushes.PusheSData;

import java.io.Serializable;

public class PushContainer implements Serializable {
    PusheSData data;
    Request order;
    ShopAnswer answer;
    Bonus bonus;
    CarProfile profile;

    public PushContainer(PusheSData data, Intent intent)
    {
        this.data = data;
        this.profile = (CarProfile)intent.getSerializableExtra("profile");
        this.order = (Request)intent.getSerializableExtra("order");
        this.answer = (ShopAnswer)intent.getSerializableExtra("answer");
        this.bonus = (Bonus)intent.getSerializableExtra("bonus");
    }

    public ShopAnswer getAnswer() {
        return answer;
    }

    public PusheSData getData() {
        return data;
    }

    public boolean isThis(CarProfile profile)
    {
        // Both profiles must be non-null, and their ids are compared with ==.
        return this.profile!=null && profile != null && this.profile.getId() == profile.getId();
    }

    public boolean isThis(ShopAnswer answer)
    {
        // Only the stored answer is null-checked, so the argument must not be null.
        return this.answer != null && answer.getId() == this.answer.getId();
    }

    public Request getOrder() {
        return order;
    }

    public Bonus getBonus() {
        return bonus;
    }

    public void setBonus(Bonus bonus) {
        this.bonus = bonus;
    }
}
