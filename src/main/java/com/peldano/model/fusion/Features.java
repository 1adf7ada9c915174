package com.peldano.model.fusion;

/**
 * Fusion features answer; no caller reads its content.
 */
public class Features {
}
