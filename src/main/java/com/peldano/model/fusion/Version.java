package com.peldano.model.fusion;

/**
 * Fusion API version answer; no caller reads its content.
 */
public class Version {
}
