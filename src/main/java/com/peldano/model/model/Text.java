package com.peldano.model.model;

/**
 * A feed element whose value is in its "text" key.
 */
public class Text {

    private String text;

    public String getText() {
        return text;
    }
}
