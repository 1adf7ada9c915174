package com.peldano.model.clubs;

import java.util.List;

/**
 * The clubs download.
 */
public class Clubs {

    public List<Club> clubs;
}
