package com.peldano.model.model;

/**
 * The home team logo; its text is the image URL.
 */
public class Teamlogo extends Text {
}
