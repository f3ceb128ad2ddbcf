/*
 * Callback contract for passing a single String result to a listener.
 */
package com.drarilor.interfaces;

public interface StringDataPass {

    public void onDataPass(String data);
}
