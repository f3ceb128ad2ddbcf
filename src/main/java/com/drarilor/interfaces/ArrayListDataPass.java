/*
 * Callback contract for passing an untyped ArrayList of results to a listener.
 */
package com.drarilor.interfaces;

import java.util.ArrayList;

public interface ArrayListDataPass {

    public void onDataPass(ArrayList<Object> data);
}
