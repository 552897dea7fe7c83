package com.calsanor.setdriver.Models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Groups three sizes of the same images; each list starts empty.
 */
public class Images implements Serializable {


    public ArrayList<Image> origin = new ArrayList<>();

    public ArrayList<Image> thumb = new ArrayList<>();

    public ArrayList<Image> small = new ArrayList<>();


}
