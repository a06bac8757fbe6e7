package com.pelvaro.binding.observable;

/**
 * An observable whose value callers assign directly.
 */
public interface Settable<T> extends Observable<T> {
	 // regular setter, without validation
   void set(T newValue);

   /** Same as {@link #set(Object)}. */
   default void setValue(T newValue) {
      set(newValue);
   }
}
