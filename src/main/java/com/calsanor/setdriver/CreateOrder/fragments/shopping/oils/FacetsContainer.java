/*
 * Holds four lists of FacetsItem filter values, for brand, composition, viscosity and tare volume,
 * each starting empty and visible to code in the same package.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.oils;

import com.calsanor.setdriver.Utils.ui.facets.FacetsItem;

import java.util.ArrayList;

public class FacetsContainer {

    ArrayList<FacetsItem> brand = new ArrayList<>();
    ArrayList<FacetsItem> composition = new ArrayList<>();
    ArrayList<FacetsItem> viscosity = new ArrayList<>();
    ArrayList<FacetsItem> tare_volume = new ArrayList<>();
}
