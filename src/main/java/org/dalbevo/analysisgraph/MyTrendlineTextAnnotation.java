package org.dalbevo.analysisgraph;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;

/**
 * The growth rate of a trendline, on a padded box to the right of the point (x, y), x a date in ms:
 * above the point for a line falling on screen (POSITIVE slope, Java2D y grows downward), below it
 * for a rising one, so the box stays off the line.
 */
public class MyTrendlineTextAnnotation extends MyTextAnnotation
{
    private static final long serialVersionUID = 1L;

    public enum TrendlineSlope
    {
        POSITIVE, NEGATIVE
    }

    /**
     * NEGATIVE by default, which puts the box below the point.
     */
    private TrendlineSlope slope = TrendlineSlope.NEGATIVE;

    public MyTrendlineTextAnnotation(String text, double x, double y)
    {
        super(text, x, y, HorizontalLocation.LEFT);
    }

    public void setTrendlineSlope(TrendlineSlope slope)
    {
        this.slope = slope;
    }

    @Override
    public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis,
        int rendererIndex, PlotRenderingInfo info)
    {
        g2.setFont(getFont());
        // x is a date in ms turned into pixels; the doubled padding keeps the box, itself xPadding
        // wider than the text, off the point.
        double x = domainAxis.valueToJava2D(getX(), dataArea, plot.getDomainAxisEdge()) + 2 * xPadding;
        // Below the point unless the slope is POSITIVE.
        double y = rangeAxis.valueToJava2D(getY(), dataArea, plot.getRangeAxisEdge()) + 2 * yPadding;
        if (slope == TrendlineSlope.POSITIVE)
        {
            // From 2 × yPadding below the point to 2 × yPadding plus one line above it: with
            // yPadding 2 and a 15 px line, from 4 px below to 19 px above.
            y -= 4 * yPadding + g2.getFontMetrics().getHeight();
        }
        drawBoxedText(g2, x, y);
    }
}
