/*
 * Callback that DocManager.notifyListeners calls with the single manager instance.
 */
package com.selrenix.rest.manager;

public interface DocManagerListener  {

   public void onManagerChanged(DocManager doe);

}
