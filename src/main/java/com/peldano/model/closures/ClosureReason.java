package com.peldano.model.closures;

import java.util.List;

/**
 * One closure reason and the closures it covers.
 */
public class ClosureReason {

    public String reason;
    public List<Closures> closures;
}
