package org.dalbevo.utils;

import java.awt.Color;

/**
 * The chart's colours: the greens of its info text, and a palette that series cycle through.
 */
public class MyColor
{
    public static final Color myGREENdark = new Color(0, 120, 60);
    public static final Color myGREENback = new Color(215, 240, 220);
    private static final Color[] PALETTE =
    {
        new Color(0, 70, 160), new Color(200, 30, 30), new Color(230, 130, 0), new Color(120, 40, 160),
        new Color(0, 150, 170), new Color(90, 90, 90)
    };
    /**
     * Per instance, so each owner cycles its own colours, starting at the first.
     */
    private int index;

    public Color getColor()
    {
        return PALETTE[index];
    }

    public void selectNextColor()
    {
        // Wraps after the sixth colour: index 5 goes back to 0.
        index = (index + 1) % PALETTE.length;
    }

    /**
     * The next getColor returns the first palette colour again.
     */
    public void reset()
    {
        index = 0;
    }
}
