package com.peldano.model;

import com.peldano.model.socialmedia.SocialMedia;

import java.util.List;

/**
 * One school as config.json describes it; the field names are the JSON keys.
 */
public class School {

    /**
     * An integer kept as a string. RecdApplication and CoreDataSupplier parse it with
     * Integer.parseInt.
     */
    public String school_id;
    /**
     * Base URL of the CMS API.
     */
    public String cms_url;
    public String fusion_url;
    public ColorCodes color_codes;
    public List<Menu> menu;
    public List<SocialMedia> socialmedia;

    /**
     * The school's colours, each a "#RRGGBB" string for Color.parseColor.
     */
    public static class ColorCodes {
        public String primary_color;
        public String secondary_color;
        public String font_color;
        public String accent_color;
        public String register_button_text_color;
    }
}
