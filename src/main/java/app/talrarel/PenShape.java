/*
 * Lists the pen tip shapes, each with a fixed integer code that fromValue turns back into a shape.
 */
package app.talrarel;

import java.io.Serializable;

/**
 * An enum specifying the shape of the pen tip.
 */
public enum PenShape implements Serializable
{
    CIRCLE(1),
    SQUARE(2);

    public final int value;

    PenShape(int value)
    {
        this.value = value;
    }

    /**
     * Unknown codes fall back to CIRCLE, so 0 or 3 both give CIRCLE, the same as 1.
     */
    public static PenShape fromValue(int value)
    {
        switch (value)
        {
            case 1:
            {
                return CIRCLE;
            }
            case 2:
            {
                return SQUARE;
            }
            default:
            {
                return CIRCLE;
            }
        }
    }

    public int getValue() { return this.value; }
}
