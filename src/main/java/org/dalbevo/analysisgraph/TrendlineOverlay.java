package org.dalbevo.analysisgraph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.OverlayChangeListener;
import org.jfree.chart.panel.Overlay;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.util.LineUtilities;
import org.jfree.ui.RectangleEdge;
import org.dalbevo.utils.MyColor;

/**
 * An overlay for a chart allows temporary annotations to be drawn in the display without modifying the chart itself.
 * In DalbeVo, the TrendlineOverlay is used to draw a line through two selected points, extended from position 0 of the x-axis to the maximum draw width and clipped to the data area.
 */
class TrendlineOverlay implements Overlay {
    /**
     * The font.
     */
    private Font font = XYTextAnnotation.DEFAULT_FONT;
    /**
     * The initial paint to use to draw the trendline text and line; default is a medium green.
     */
    private transient Paint paint = MyColor.myGREENdark;
    
    /**
     * The paint to use to fill a box around the text; default is a light green.
     */
    private transient Paint backgroundPaint = MyColor.myGREENback;
    /**
     * Is the outline visible?
     */
    private boolean outlineVisible = false;
    /**
     * The paint used for the outline; default is a medium green.
     */
    private transient Paint outlinePaint = MyColor.myGREENdark;
    /**
     * The stroke used for the outline and the point circles.
     */
    private transient Stroke outlineStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, 
     BasicStroke.JOIN_ROUND, 1.0f);
     
    /** 
     * Initial stroke to be used for the trendline.
     */
    private transient final Stroke lineStroke = 
      new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f);

    /**
     * Controls whether the trendline is drawn.
     */
    private Boolean enableTrendline; 
    /**
     * The chart.
     */
    private JFreeChart chart;

    /**
     * The radius in pixels of the points-drawn.
     */
    private final float radius = 4.0f;
    /**
     * The first point - set when the first point is clicked.
     */
    private final Point firstPoint = new Point(0, 0);
    /**
     * The second point - updated as the mouse-over method is detected.
     */
    private final Point secondPoint = new Point(0, 0);
    
    /**
     * True while waiting for the first click; false while the second point follows the mouse.
     */
    private Boolean firstClick = Boolean.TRUE;
    
    /**
     * Initial value for the y-axis value for the first point clicked, corresponding to firstPoint.y.  This value represents the initial slope point.
     */
    private float firstValue;
    /**
     * Updated value for the y-axis value for the second point, corresponding to secondPoint.y
     */
    private float secondValue;
    /**
     * Initial value for the x-axis Date value for the first point clicked.
     */
    private Date firstDate;
    /**
     * Updated value for the x-axis value for the second point, corresponding to secondPoint.x
     */
    private Date secondDate;
    /**
     * The calculated slope for the trendline
     */
    private Double slope;
    
    
    public TrendlineOverlay() {
   		// Unlike the tracer, the trendline starts enabled.
   		enableTrendline = true;
   }
   
    /**
     * Draws the trendline and its two points on the chart panel.
     */
    public void paintOverlay(Graphics2D g2, ChartPanel chartPanel) {

    	if (enableTrendline==false) return;
    	// Both x at 0 means nothing has been clicked yet or clear() was called.
    	if (firstPoint.x==0 && secondPoint.x==0) return;
    		
	    Rectangle2D dataArea = chartPanel.getScreenDataArea();
	    XYPlot plot = chart.getXYPlot();
	    ValueAxis rangeAxis = plot.getRangeAxis();
	    RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
	    ValueAxis domainAxis = plot.getDomainAxis();
	    RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
     
    	// While the line is being dragged, pixel points are converted to data values; once fixed,
    	// the stored dates and values are reused so the line follows zooming and panning.
    	if (firstClick==false) {
    		Float yBotPixel = Float.valueOf((float) dataArea.getMaxY());
    		Float yTopPixel = Float.valueOf((float) dataArea.getMinY());
    		Float xRightPixel = Float.valueOf((float) dataArea.getMaxX());
    		Float xLeftPixel = Float.valueOf((float) dataArea.getMinX());
    		
    		// use the pixel data points from the mouse click
    		Float xFirstPointPixel = (float) firstPoint.getX();
    		Float yFirstPointPixel = (float) firstPoint.getY();
    		Float xSecondPointPixel = (float) secondPoint.getX();
    		Float ySecondPointPixel = (float) secondPoint.getY();
    		
    		// exit if outside the data area
    		if (xFirstPointPixel<xLeftPixel || xFirstPointPixel>xRightPixel) return;
    		if (yFirstPointPixel<yTopPixel || yFirstPointPixel>yBotPixel) return;
    		if (xSecondPointPixel<xLeftPixel || xSecondPointPixel>xRightPixel) return;
    		if (ySecondPointPixel<yTopPixel || ySecondPointPixel>yBotPixel) return;
    		
    		// need the x,y data values of points - get the real data values
    		firstDate = new Date( (long) domainAxis.java2DToValue( xFirstPointPixel.doubleValue(), dataArea, domainAxisEdge));
      	firstValue = (float) rangeAxis.java2DToValue( yFirstPointPixel.doubleValue(), dataArea, rangeAxisEdge);
      	
   	 	secondDate = new Date( (long) domainAxis.java2DToValue( xSecondPointPixel.doubleValue(), dataArea, domainAxisEdge));
   	 	secondValue = (float) rangeAxis.java2DToValue( ySecondPointPixel.doubleValue(), dataArea, rangeAxisEdge);
    	}

    	// No dates yet: the line's points have not been inside the data area.
    	if (firstDate == null) return;
    	// we now have the x,y dataPoint information
    	Double x1 = domainAxis.valueToJava2D( firstDate.getTime(), dataArea, domainAxisEdge);
    	Double y1 = rangeAxis.valueToJava2D( firstValue, dataArea, rangeAxisEdge );
    	Double x2 = domainAxis.valueToJava2D( secondDate.getTime(), dataArea, domainAxisEdge);
    	Double y2 = rangeAxis.valueToJava2D( secondValue, dataArea, rangeAxisEdge );
    	
      // draw the line itself
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setPaint(getPaint());
      g2.setStroke(getLineStroke());
      
      // With both points at the same x this divides by zero and yields infinity or NaN, so
      // getSlope reflects pixel space, not price per time.
      slope = ( y2 - y1 ) / ( x2 - x1 );
      // Line y = slope*x + intercept in pixels; e.g. (100,200) and (200,150) give slope -0.5 and
      // intercept 250.
      Double intercept = y1 - ( slope * x1 );

      Float width = (float) chartPanel.getMaximumDrawWidth();

      // Line is extended from x 0 to the panel's maximum draw width and then clipped to the data
      // area so it spans the whole plot.
      Line2D line = new Line2D.Double(0, (slope*0.0+intercept), width, (slope*width+intercept));
      LineUtilities.clipLine(line, dataArea);
      g2.draw(line);
      
      // draw the marker points - using circles
      g2.setStroke(getOutlineStroke());
      // Circles are filled white first so the line does not show through the point markers.
      Shape firstCircle = new Ellipse2D.Double( x1-radius, y1-radius, 2*radius, 2*radius );
      g2.setPaint( Color.WHITE );
      g2.fill(firstCircle);
      g2.setPaint(getPaint());
      g2.draw(firstCircle);
      
      Shape secondCircle = new Ellipse2D.Double( x2-radius, y2-radius, 2*radius, 2*radius );
      g2.setPaint( Color.WHITE );
      g2.fill(secondCircle);
      g2.setPaint(getPaint());
      g2.draw(secondCircle);

    }
    
    public void addChangeListener(OverlayChangeListener ol) { }
    public void removeChangeListener(OverlayChangeListener ol) { }
     
    /**
     * Returns the font.
     *
     * @return The font.
     *
     * @see #setFont(Font)
     */
    public Font getFont() {
        return this.font;
    }
    /**
     * Returns the color of the trendline.
     *
     * @return The color.
     *
     * @see #setPaint(Paint)
     */
    public Paint getPaint() {
        return this.paint;
    }

    /**
     * Returns the paint for the background.
     *
     * @return The paint (possibly <code>null</code>).
     *
     * @see #setBackgroundPaint(Paint)
     */
    public Paint getBackgroundPaint() {
        return this.backgroundPaint;
    }

    /**
     * Returns the flag that indicates whether or not the outline
     * is visible.
     *
     * @return A boolean.
     *
     * @see #setOutlineVisible(boolean)
     */
    public boolean isOutlineVisible() {
        return this.outlineVisible;
    }

    /**
     * Returns the outline paint.
     *
     * @return The paint.
     *
     * @see #setOutlinePaint(Paint)
     */
    public Paint getOutlinePaint() {
        return this.outlinePaint;
    }

    /**
     * Returns the outline stroke.
     *
     * @return The stroke.
     *
     * @see #setOutlineStroke(Stroke)
     */
    public Stroke getOutlineStroke() {
        return this.outlineStroke;
    }

    /**
     * Records a new font.
     *
     * @param font  the font.
     *
     * @see #getFont()
     */
    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * Sets the paint.
     *
     * @param paint  the paint.
     *
     * @see #getPaint()
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * Returns the stroke used for the trendline.
     *
     * @return the stroke
     */
    public Stroke getLineStroke() {
    	return this.lineStroke;
    }
    
    /**
     * Sets the background paint.
     *
     * @param paint  the paint.
     *
     * @see #getBackgroundPaint()
     */
    public void setBackgroundPaint(Paint paint) {
        this.backgroundPaint = paint;
    }

    /**
     * Sets the flag that controls whether or not the outline for
     * the {@link TrendlineOverlay} is visible.
     *
     * @param visible  the new flag value.
     *
     * @see #isOutlineVisible()
     */
    public void setOutlineVisible(boolean visible) {
        this.outlineVisible = visible;
    }

    /**
     * Sets the paint for the outline.
     *
     * @param paint  the paint.
     *
     * @see #getOutlinePaint()
     */
    public void setOutlinePaint(Paint paint) {
        this.outlinePaint = paint;
    }

    /**
     * Sets the stroke for the outline.
     *
     * @param stroke  the stroke.
     *
     * @see #getOutlineStroke()
     */
    public void setOutlineStroke(Stroke stroke) {
        this.outlineStroke = stroke;
    }

     
	/**
	 * Add the TrendlineOverlay class to the chart
	 * @param chartPanel 
	 */
	void addPanel(ChartPanel chartPanel) {
		chart = chartPanel.getChart();
		chartPanel.addChartMouseListener(new TrendlineMouseListener());
	}
		
	/**
	 * Turn on or off the trendline functionality
	 * @param selected false = turn trendline off, true = turn trendline on
	 */
	void setEnable(boolean selected) {
		enableTrendline = selected;
	}
	
	public Boolean getEnableTrendline() {
		return enableTrendline;
	}
	
	public Boolean isFirstClick() {
		return firstClick;
	}

	double getSlope() {
		// Throws NullPointerException if no line has been painted yet, since slope starts null.
		return slope;
	}
	
	void clear() {
		// Resetting x to 0 makes paintOverlay skip drawing until the next click.
		firstPoint.setLocation(0,0);
		secondPoint.setLocation(0,0);
		firstClick = Boolean.TRUE;
	}
	
	private class TrendlineMouseListener implements ChartMouseListener {

		public void chartMouseClicked(ChartMouseEvent event)  {
			// toggle firstClick back and forth as mouse is clicked
			if (firstClick) {
				firstPoint.setLocation(event.getTrigger().getPoint());
				secondPoint.setLocation(event.getTrigger().getPoint());
				// The old line's dates are dropped; painting sets the new ones.
				firstDate = null;
				secondDate = null;
				// begin drawing the line if firstClick and first time through
				chart.fireChartChanged();
			} 
			firstClick = !firstClick;
		}
		public void chartMouseMoved(ChartMouseEvent event) {
			// Only the second point follows the mouse, and only between the two clicks.
			if (!firstClick) {
				secondPoint.setLocation(event.getTrigger().getPoint());
				chart.fireChartChanged();
			}
		}
	}
	
	public float getFirstValue() {
		return firstValue;
	}
	
	public float getSecondValue() {
		return secondValue;
	}
	
	public Date getFirstDate() {
		return firstDate;
	}
	
	public Date getSecondDate() {
		return secondDate;
	}
	
}
