package com.calsanor.setdriver.Models;

import com.calsanor.setdriver.bonuses.api.Bonus;
import com.calsanor.setdriver.bonuses.api.Card;

import java.io.Serializable;

/**
 * Pairs a card with a bonus for one promotion.
 */
public class PromoObject implements Serializable {
    public Card card;
    public Bonus bonus;
}
