package com.selrenix.rest.SClient.connection;

/**
 * Boolean callback. ServerMonitor's handler ignores both arguments. The callers report through
 * onResult under the other names too.
 */
public interface FutureResult extends ResultCallback<Boolean,Exception>{

   public void onResult(Boolean result,Exception ex);

   default void onComplete(Boolean result,Exception ex){
      onResult(result, ex);
   }

   default void complete(Boolean result,Exception ex){
      onResult(result, ex);
   }

   default void setResult(Boolean result,Exception ex){
      onResult(result, ex);
   }
}
