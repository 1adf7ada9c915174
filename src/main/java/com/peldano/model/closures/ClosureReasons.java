package com.peldano.model.closures;

import java.util.List;

/**
 * The closures download: every closure reason with its closures.
 */
public class ClosureReasons {

    public List<ClosureReason> reasons;
}
