/*
 * Holds a single double amount, starting at 0.0, which setAmount overwrites without checks;
 * release does nothing.
 */
package com.valroro.o2.formula;

public class ScalarEffect extends AnimationBase
{
    public double amount = 0;

    public ScalarEffect( AnimationEffect parentEffect )
    {
        super( parentEffect );
        this.amount = 0.0;
    }

    public void setAmount( double amount )
    {
        this.amount = amount;
    }

    @Override
    public void release()
    {
    }
}
