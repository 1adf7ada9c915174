package com.peldano.model.fusion;

/**
 * One of the user's IDs; the field is named after its PascalCase JSON key. An empty number means
 * no barcode has been issued yet.
 */
public class ID {

    public String AppBarcodeIdNumber;
}
