package com.raltebex.rockclock.d;

import java.io.Serializable;

/**
 * A carousel slide with a title, description, action URL and image URL; a new slide is active and
 * not featured, and type holds one of the TYPE constants, starting at TYPE_NONE.
 */
public class HeroSlide implements Serializable {

    public static int TYPE_NONE = 0;
    public static int TYPE_MEDIUM = 1;
    public static int TYPE_LARGE = 2;

    public boolean featured = false;
    public boolean active = true;
    public String title = "";
    public String description = "";
    public String actionUrl = "";
    public String imageUrl = "";

    public int type = TYPE_NONE;

    public HeroSlide() {}
}
