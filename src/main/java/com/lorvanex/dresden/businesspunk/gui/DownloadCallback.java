/*
 * Declares one callback method that passes its implementer a single String argument.
 */
package com.lorvanex.dresden.businesspunk.gui;

public interface DownloadCallback {
    public void callbackCall(String PDFContent);
}
