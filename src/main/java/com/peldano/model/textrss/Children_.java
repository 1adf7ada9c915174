package com.peldano.model.textrss;

import com.peldano.model.model.Text;

/**
 * An item's elements. date is "yyyy-MM-dd'T'HH:mm:ss" or "yyyy-MM-dd"; link is a URL.
 */
public class Children_ {

    private Text title;
    private Text category;
    private Text date;
    private Text description;
    private Text link;

    public Text getTitle() {
        return title;
    }

    public Text getCategory() {
        return category;
    }

    public Text getDate() {
        return date;
    }

    public Text getDescription() {
        return description;
    }

    public Text getLink() {
        return link;
    }
}
