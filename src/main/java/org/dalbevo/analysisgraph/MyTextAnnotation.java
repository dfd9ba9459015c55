package org.dalbevo.analysisgraph;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.text.TextUtilities;

/**
 * One text line of a horizontal marker. y is the marker's value on the range axis; x is a pixel
 * offset from the data area's left (LEFT) or right (RIGHT) edge. The lines of one marker stack into
 * one box on the marker line, or below it where there is no room above, inside the data area.
 */
public class MyTextAnnotation extends XYTextAnnotation
{
    private static final long serialVersionUID = 1L;

    public enum HorizontalLocation
    {
        LEFT, RIGHT
    }

    private final HorizontalLocation location;
    /** Pixels between the text and the edge of its box. */
    protected double xPadding;
    protected double yPadding;
    private int lineIndex;
    /**
     * One by default, so an annotation never given a line position gets a one-line box.
     */
    private int lineCount = 1;

    public MyTextAnnotation(String text, double x, double y, HorizontalLocation location)
    {
        super(text, x, y);
        this.location = location;
    }

    public void setXPadding(double xPadding)
    {
        this.xPadding = xPadding;
    }

    public void setYPadding(double yPadding)
    {
        this.yPadding = yPadding;
    }

    /**
     * Places this text as line index of the count lines of its marker.
     */
    public void setLinePosition(int index, int count)
    {
        this.lineIndex = index;
        this.lineCount = count;
    }

    @Override
    public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis,
        int rendererIndex, PlotRenderingInfo info)
    {
        g2.setFont(getFont());
        double lineHeight = g2.getFontMetrics().getHeight();
        // Three lines of 15 px with yPadding 2 give 3 × 15 + 4 = 49 px.
        double boxHeight = lineCount * lineHeight + 2 * yPadding;
        double yLine = rangeAxis.valueToJava2D(getY(), dataArea, plot.getRangeAxisEdge());
        // By default the box's bottom rests on the marker line.
        double boxTop = yLine - boxHeight;
        // Where the box would cross the data area's top, it hangs below the line instead, raised
        // as far as needed to keep its bottom inside the area.
        if (boxTop < dataArea.getMinY())
        {
            boxTop = Math.min(yLine, dataArea.getMaxY() - boxHeight);
        }
        // RIGHT counts x inward from the right edge; the padding keeps the box, which reaches
        // xPadding past the text, within that offset.
        double x = dataArea.getMaxX() - getX() - xPadding;
        if (location == HorizontalLocation.LEFT)
        {
            x = dataArea.getMinX() + getX() + xPadding;
        }
        // This is the top of the line's slot in the box; the text fills the slot only with a top
        // text anchor.
        drawBoxedText(g2, x, boxTop + yPadding + lineIndex * lineHeight);
    }

    /**
     * Draws the text at (x, y) by its text anchor, on a box of the background paint widened by the
     * paddings.
     */
    protected void drawBoxedText(Graphics2D g2, double x, double y)
    {
        // Set again because subclasses call this without going through draw.
        g2.setFont(getFont());
        // The bounds use the same anchor and zero rotation as the drawing below, so the box fits
        // the text.
        Rectangle2D bounds = TextUtilities.calculateRotatedStringBounds(getText(), g2, (float) x, (float) y,
            getTextAnchor(), 0.0, getTextAnchor()).getBounds2D();
        Rectangle2D box = new Rectangle2D.Double(bounds.getX() - xPadding, bounds.getY() - yPadding,
            bounds.getWidth() + 2 * xPadding, bounds.getHeight() + 2 * yPadding);
        // With no background paint the box is not filled; only the outline, if on, shows it.
        if (getBackgroundPaint() != null)
        {
            g2.setPaint(getBackgroundPaint());
            g2.fill(box);
        }
        g2.setPaint(getPaint());
        TextUtilities.drawRotatedString(getText(), g2, (float) x, (float) y, getTextAnchor(), 0.0, getTextAnchor());
        // The outline goes on last, over the box's edge.
        if (isOutlineVisible())
        {
            g2.setStroke(getOutlineStroke());
            g2.setPaint(getOutlinePaint());
            g2.draw(box);
        }
    }
}
