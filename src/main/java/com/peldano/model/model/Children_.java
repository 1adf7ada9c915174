package com.peldano.model.model;

/**
 * An item's elements. Dates are "yyyy-MM-dd'T'HH:mm:ss'Z'" (UTC), "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS"
 * or "yyyy-MM-dd"; localstartdate, when present, is used before date.
 */
public class Children_ {

    private Text localstartdate;
    private Text date;
    private Teamlogo teamlogo;
    private Opponentlogo opponentlogo;
    private Text description;
    private Location location;
    private Text link;

    public Text getLocalstartdate() {
        return localstartdate;
    }

    public Text getDate() {
        return date;
    }

    public Teamlogo getTeamlogo() {
        return teamlogo;
    }

    public Opponentlogo getOpponentlogo() {
        return opponentlogo;
    }

    public Text getDescription() {
        return description;
    }

    public Location getLocation() {
        return location;
    }

    public Text getLink() {
        return link;
    }
}
