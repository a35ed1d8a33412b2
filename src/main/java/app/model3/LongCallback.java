/*
 * Callback that receives one long value each time it is invoked.
 */
package app.model3;

public abstract interface LongCallback
{
  public abstract void onTick(long value);
}
