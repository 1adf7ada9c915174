package com.peldano.model.model;

/**
 * The opponent logo; its text is the image URL.
 */
public class Opponentlogo extends Text {
}
