/*
 * Callback contract for passing a single int result to a listener.
 */
package com.drarilor.interfaces;

public interface IntDataPass {

    public void onDataPass(int data);
}
