/*
 * Declares one no-argument method that implementers run when they are called back.
 */
package com.lorvanex.dresden.businesspunk.gui;

public interface Callback {
    public void callbackCall();
}
