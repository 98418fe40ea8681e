package com.raltebex.rockclock.util;

/**
 * Its two methods do nothing unless a subclass overrides them.
 */
public class ResultCallback<T> {
   public void onSuccess(T result) {};
   public void onError(String errorMessage, Exception e) {};
}
