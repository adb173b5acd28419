package com.selrenix.rest.doccontroller.diff;

/**
 * A transformer that takes an input value and produces transformed output
 * values, reporting its state through the boolean queries below.
 */
public interface Transformer<T>
{
   /**
    * Apply this transformer to the given input and generate transformed
    * output.
    */
   public T                transform(T val)
      throws                  ActionGroup;

   /**
    * Get the current value of the transformer.
    */
   public T                getObject();

   /**
    * Return true if the transformer accepts the specified value.
    * @param val
    * @return true if this value gets accepted
    */
   public boolean          accepts(Object val);

   public boolean          isNested();

   public boolean hasAdditions();

   public boolean hasRemovals();

   public boolean hasPendingAdditions();

   public boolean isChained();

   public boolean isStrict();

}
