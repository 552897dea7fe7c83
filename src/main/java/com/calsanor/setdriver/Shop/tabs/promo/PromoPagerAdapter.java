package com.calsanor.setdriver.Shop.tabs.promo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calsanor.setdriver.BigPromoManager;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Shop.ShopScreen;
import com.calsanor.setdriver.bonuses.api.Bonus;
import com.calsanor.setdriver.bonuses.one.BonusScreen;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pages of the bonuses a buyer can get for a receipt on the parts and tyres tab. With inList the
 * big promo bonus (while it is offered in lists) comes first, then the card's promo bonuses;
 * without it only the given bonus is shown. A tap opens the bonus over the shop screen.
 */
public class PromoPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Bonus> bonuses = new ArrayList<>();
    private final ShopScreen screen;

    public PromoPagerAdapter(FragmentManager fm, ShopScreen screen, Bonus bonus, boolean inList) {
        // Only the page on screen is resumed; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.screen = screen;
        if (!inList) {
            // A null bonus leaves the pager with no pages.
            if (bonus != null) bonuses.add(bonus);
        } else {
            // The given bonus joins the list only while BigPromoManager offers it in lists; the
            // card's promos follow it either way.
            if (bonus != null && BigPromoManager.isShowInList()) bonuses.add(bonus);
            bonuses.addAll(DataManager.getPromo());
        }
    }

    @Override
    public Fragment getItem(int position) {
        return new PromoPage().setValues(bonuses.get(position), screen);
    }

    @Override
    public int getCount() {
        return bonuses.size();
    }

    /**
     * One bonus: logo, title and price in points.
     */
    public static class PromoPage extends Fragment {
        private Bonus bonus;
        private ShopScreen screen;

        /**
         * The empty constructor is needed because the system recreates fragments through it.
         */
        public PromoPage() {
        }

        PromoPage setValues(Bonus bonus, ShopScreen screen) {
            this.bonus = bonus;
            this.screen = screen;
            return this;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.i_promo_page, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // A page restored by the pager without its bonus stays empty.
            if (bonus == null) return;
            ((TextView) view.findViewById(roadkit.by.R.id.title)).setText(bonus.getTitle());
            ((TextView) view.findViewById(R.id.textCost)).setText(bonus.getCostString());
            ImageView image = view.findViewById(roadkit.by.R.id.image);
            // With no logo, or when loading fails, the nologo image is shown.
            if (bonus.hasLogoImages())
                Picasso.get().load(bonus.getUrlLogoImage()).error(R.drawable.nologo).into(image);
            else
                image.setImageResource(R.drawable.nologo);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A page given no screen ignores taps.
                    if (screen != null)
                        screen.getActivator().activateFragment(new BonusScreen().setBonus(bonus).setPrevFragment(screen));
                }
            });
        }
    }
}
