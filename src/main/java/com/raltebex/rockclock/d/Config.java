package com.raltebex.rockclock.d;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Holds configuration that Gson fills from the JSON keys current_version, rock_time and
 * hero_carousel, and selects carousel slides by their active flag. getActiveHero returns the first
 * active slide in array order, or null when the carousel is null, empty or has no active slide.
 * countActiveHeroes counts the active slides and gives 0 for a null carousel. rockTime maps string
 * keys to maps of string keys to integers.
 */
public class Config implements Serializable {

    // Current app version
    @com.google.gson.annotations.SerializedName("current_version")
    public String currentVersion;

    // Rock time settings
    @com.google.gson.annotations.SerializedName("rock_time")
    public Hashtable<String, Hashtable<String, Integer>> rockTime;

    // Carousel slides
    @com.google.gson.annotations.SerializedName("hero_carousel")
    public HeroSlide[] heroCarousel = null;

    public HeroSlide getActiveHero() {
        if(this.heroCarousel == null || this.heroCarousel.length == 0) {
            return null;
        }

        for (HeroSlide heroSlide : heroCarousel) {
            if (heroSlide.active) {
                return heroSlide;
            }
        }

        return null;
    }

    public int countActiveHeroes() {
        int count = 0;

        if(this.heroCarousel != null) {
            for (HeroSlide heroSlide : heroCarousel) {
                if (heroSlide.active) {
                    count++;
                }
            }
        }

        return count;
    }
}
