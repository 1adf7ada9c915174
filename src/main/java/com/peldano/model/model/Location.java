package com.peldano.model.model;

/**
 * Where the game is played.
 */
public class Location extends Text {
}
