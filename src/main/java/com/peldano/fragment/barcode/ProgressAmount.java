package com.peldano.fragment.barcode;

/**
 * Receives the progress of a long-running fetch.
 */
public interface ProgressAmount {
    /**
     * The scale of p_amount is set by the caller.
     */
    void SetProgressAmount(Double p_amount);
}
