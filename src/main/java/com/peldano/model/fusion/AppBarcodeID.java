package com.peldano.model.fusion;

/**
 * One entry of the Fusion app barcode ID answer; no caller reads its content.
 */
public class AppBarcodeID {
}
