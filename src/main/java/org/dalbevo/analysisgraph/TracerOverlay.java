package org.dalbevo.analysisgraph;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.OverlayChangeListener;
import org.jfree.chart.panel.Overlay;
import org.jfree.chart.plot.XYPlot;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;
import org.dalbevo.utils.MyColor;

/**
 * Draws a date label under the domain crosshair and a value label left of the range crosshair
 * while the mouse moves; paints nothing until setEnable(true) and addPanel have both been called.
 */
class TracerOverlay implements Overlay {
    /**
     * The font.
     */
    private Font font = XYTextAnnotation.DEFAULT_FONT;
    /**
     * The initial paint to use to draw the tracer text and line. 
     */
    private transient Paint paint = MyColor.myGREENdark;
    /**
     * The paint to use to fill a box around the text.
     */
    private transient Paint backgroundPaint = MyColor.myGREENback;
    /**
     * Is the outline visible?
     */
    private boolean outlineVisible = false;
    /**
     * The paint used for the outline.
     */
    private transient Paint outlinePaint = MyColor.myGREENdark;
    /**
     * The stroke used for the outline.
     */
    private transient Stroke outlineStroke =
      new BasicStroke(2.0f, BasicStroke.CAP_ROUND, 
      		BasicStroke.JOIN_ROUND, 1.0f, 
      		new float[] {6.0f, 6.0f}, 
      		0.0f);
    /**
     * Initial stroke to be used for the tracer line and circle
     */
    private transient Stroke lineStroke = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, 
    		BasicStroke.JOIN_ROUND, 1.0f);
 
    /**
     * Formats the X-axis time of the tracer.
     */
    private SimpleDateFormat tracerFormatter;
    /**
     * Controls the tracer over the crosshairs
     */
    private Boolean enableTracer; 
    /**
     * The chart.
     */
    private JFreeChart chart;
 
    private float xPixel;
    private float yPixel;
    private float xDataPointPixel;
    private float yDataPointPixel;
    private float yOffsetPixel    = 8f;
    private float xOffsetPixel    = 8f;
    private float tracerLength    = 12f;
    private float xLeftPixel;
    private float xRightPixel;
    private float yBotPixel;
    private float yTopPixel;
    private float radius = 4.0f;

    public TracerOverlay() {
    	// Labels use day-month-year text, e.g. 05-Mar-2021; SimpleDateFormat is not thread safe,
    	// so use this from the painting thread only.
    	tracerFormatter = new SimpleDateFormat("dd-MMM-yyyy");
   		enableTracer = Boolean.FALSE;
   }
  
     
    public void paintOverlay(Graphics2D g2, ChartPanel chartPanel) {

    	// Auto-unboxing; enableTracer is set in the constructor so it is never null here.
    	if (enableTracer==false) return;
    			
	    Rectangle2D dataArea = chartPanel.getScreenDataArea();
	    // chart is only set by addPanel; painting before that throws NullPointerException.
	    XYPlot plot = chart.getXYPlot();
	    ValueAxis rangeAxis = plot.getRangeAxis();
	    RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
	    ValueAxis domainAxis = plot.getDomainAxis();
	    RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();

    	// set coordinates
    	yBotPixel = (float) dataArea.getMaxY();
    	yTopPixel = (float) dataArea.getMinY();
    	xRightPixel = (float) dataArea.getMaxX();
    	xLeftPixel = (float) dataArea.getMinX();
     
    	// exit if outside the data area
    	if (xPixel < xLeftPixel || xPixel > xRightPixel) return;
    	if (yPixel < yTopPixel || yPixel > yBotPixel) return;

    	// Obtain the Date and Range from crosshair
    	Double domainCrosshairValue = plot.getDomainCrosshairValue();
    	// Both crosshair values are boxed and compared to 0 by unboxing, so a crosshair at exactly
    	// (0,0) is treated as unset.
    	Double rangeCrosshairValue =  plot.getRangeCrosshairValue(); 
    
    	// If both the domain and the range are zero, do not show the crosshairs. Exit
    	if (domainCrosshairValue == 0 && rangeCrosshairValue == 0)
    		return;
    
    	// Obtain the x and y Pixel position for the date and range from the crosshair
    	// The purpose of this is to have the pixel information drawn again with a different ruler
    	xDataPointPixel = (float) domainAxis.valueToJava2D(domainCrosshairValue, dataArea, domainAxisEdge);
    	// These pixel positions follow the crosshair value, which can differ from the raw mouse
    	// position when the crosshair snaps to data.
    	yDataPointPixel = (float) rangeAxis.valueToJava2D(rangeCrosshairValue, dataArea, rangeAxisEdge);

    	// Obtain the Date object from the value
    	Date date = new Date(domainCrosshairValue.longValue());
    	// Obtain the formatted date from the tracerFormatter
    	String dateText = tracerFormatter.format(date);

    	// Obtain the NumberFormat from the range axis
    	NumberAxis range = (NumberAxis) plot.getRangeAxis();
    	// Format the text with the NumberFormat
    	String valueText = range.getNumberFormatOverride().format(rangeCrosshairValue);

    	// Draw the vertical axis
    	drawVerticalCrosshair(g2,dateText);
    	// Draw the horizontal axis
    	drawHorizontalCrosshair(g2,valueText);
    	
    }
    
    public void addChangeListener(OverlayChangeListener ol) { }
    public void removeChangeListener(OverlayChangeListener ol) { }
    
    protected void drawVerticalCrosshair(Graphics2D g2, String text) {

    	float x = xDataPointPixel;
    	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
    			RenderingHints.VALUE_ANTIALIAS_ON);
 
    	g2.setPaint(getPaint());
    	g2.setStroke(getLineStroke());
 
    	// Highlight the intersection point with a small circle
    	Shape theCircle = new Ellipse2D.Double(x - radius,
    			yDataPointPixel - radius, 2.0 * radius, 2.0 * radius);
    	g2.draw(theCircle);
 
    	g2.setFont(getFont());
 
    	// Label is centred on the crosshair x and sits yOffsetPixel (8px) below the data area, top
    	// edge anchored.
    	Shape hotspot = TextUtilities.calculateRotatedStringBounds(text, g2, 
    			x, 
    			yBotPixel + yOffsetPixel, 
    			TextAnchor.TOP_CENTER, 0.0, TextAnchor.CENTER);
 
    	float w = (float) hotspot.getBounds2D().getWidth();
    	// Clamps the label so it does not spill past the left edge; e.g. left 50, width 80 gives
    	// minX 90.
    	float minX = xLeftPixel + w / 2.0f;
    	if (x < minX) {
    		x = minX;
    		hotspot = TextUtilities.calculateRotatedStringBounds(
    				text, g2, x, 
    				yBotPixel + yOffsetPixel, TextAnchor.TOP_CENTER, 
    				0.0, TextAnchor.CENTER);
    	}
 
    	float maxX = xRightPixel - w / 2.0f;
    	// Tests the unclamped crosshair x, so the right clamp still applies after a left clamp
    	// when the label is wider than the area.
    	if (xDataPointPixel > maxX) {
    		x = maxX;
     		hotspot = TextUtilities.calculateRotatedStringBounds(
    				text, g2, x, 
    				yBotPixel + yOffsetPixel, 
    				TextAnchor.TOP_CENTER, 0.0, TextAnchor.CENTER);
    	}
 
    	if (this.backgroundPaint != null) {
    		g2.setPaint(this.backgroundPaint);
    		g2.fill(hotspot);
    	}
 
    	g2.setPaint(getPaint());
    	TextUtilities.drawRotatedString(text, g2, x,
    			yBotPixel + yOffsetPixel,
    			TextAnchor.TOP_CENTER, 0.0, TextAnchor.CENTER);
    	// Outline drawn after the text so it sits on top of the filled box.
    	if (this.outlineVisible) {
    		g2.setStroke(this.outlineStroke);
    		g2.setPaint(this.outlinePaint);
    		g2.draw(hotspot);
    	}
 
    	// Draw a line along the label at the bottom edge of the data area
    	Line2D line = new Line2D.Double(hotspot.getBounds().getX(), 
    			yBotPixel, 
    			hotspot.getBounds().getX()+hotspot.getBounds().getWidth(), yBotPixel);
    	// Drawn with the current stroke, which is the dashed outline stroke if the outline was
    	// visible.
    	g2.draw(line);

    }    
    
    protected void drawHorizontalCrosshair(Graphics2D g2, String text) {
    	
    	float y = yDataPointPixel;
    	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    	g2.setPaint(getPaint());
    	g2.setStroke(getLineStroke());
    
    	g2.setFont(getFont());
    
    	// Value label ends xOffsetPixel (8px) left of the data area, vertically centred on the
    	// crosshair y.
    	Shape hotspot = TextUtilities.calculateRotatedStringBounds(text, g2, 
    			xLeftPixel - xOffsetPixel,
    			y, 
    			TextAnchor.CENTER_RIGHT, 0.0, TextAnchor.CENTER);
    
    	float h = (float) hotspot.getBounds2D().getHeight();
    	// Keeps the label inside the vertical span; e.g. top 20, height 14 gives minY 27.
    	float minY = yTopPixel + h/2.0f;
    	if (y < minY) {
    		y = minY;
    		hotspot = TextUtilities.calculateRotatedStringBounds(text, g2, 
    				this.xLeftPixel - xOffsetPixel,
    				y, TextAnchor.CENTER_RIGHT, 0.0, TextAnchor.CENTER);
    	}
    	
    	float maxY = yBotPixel - h/2.0f;
    	
    	if (y > maxY) {
    		y = maxY;
    		hotspot = TextUtilities.calculateRotatedStringBounds(text, g2, 
    				this.xLeftPixel - xOffsetPixel,
    				y, TextAnchor.CENTER_RIGHT, 0.0, TextAnchor.CENTER);
    	}
    
    	if (this.backgroundPaint != null) {
    		g2.setPaint(backgroundPaint);
    		g2.fill(hotspot);
    	}
    
    	g2.setPaint(getPaint());
    	TextUtilities.drawRotatedString(text, g2,
    			this.xLeftPixel - xOffsetPixel, 
    			y, TextAnchor.CENTER_RIGHT, 0.0, TextAnchor.CENTER);
    	if (this.outlineVisible) {
    		g2.setStroke(outlineStroke);
    		g2.setPaint(this.outlinePaint);
    		g2.draw(hotspot);
    	}
    
    	// Draw a line along the label at the left edge of the data area
    	Line2D line = new Line2D.Double(this.xLeftPixel, 
    			hotspot.getBounds().getY(), xLeftPixel, 
    			hotspot.getBounds().getY()+hotspot.getBounds().getHeight());
    	// Line marks where the label touches the left edge of the data area.
    	g2.draw(line);
    }

    
    /**
     * Sets the X position of the mouse in pixels.
     *
     * @param x  the coordinate (in Java2D space).
     */
    public void setX(float x) {
        this.xPixel = x;
     }

    /**
     * Sets the Y position of the mouse in pixels.
     *
     * @param y  the coordinate (in Java2D space).
     */
    public void setY(float y) {
        this.yPixel = y;
     }
    
     /**
     * Returns the x-coordinate of the mouse.
     *
     * @return The x-coordinate.
     */
    public float getX() {
        return this.xPixel;

    }

    /**
     * Returns the y-coordinate of the mouse.
     *
     * @return The y-coordinate.
     */
    public float getY() {
        return this.yPixel;
     }
    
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
     * Returns the color of the tracer text.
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
     * Returns the stroke used for the tracer line
     *
     * @return the stroke
     */
    public Stroke getLineStroke() {
    	return lineStroke;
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
     * the {@link TracerOverlay} is visible.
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

    Point2D updateAnchor(Point2D anchor) {
		// The anchor argument is ignored; the result is always the last mouse position.
		return new Point2D.Double(xPixel, yPixel);
  }
	
	void addPanel(ChartPanel chartPanel) {
		chart = chartPanel.getChart();
		// Each call adds another listener, so calling it twice doubles repaints per move.
		chartPanel.addChartMouseListener(new TracerMouseListener());
	}
		
	void setEnable(boolean selected) {
		enableTracer = selected;
	}
	
	public Boolean getEnableTracer() {
		return enableTracer;
	}
	
	private class TracerMouseListener implements ChartMouseListener {
		public void chartMouseClicked(ChartMouseEvent cme) {
		}
		public void chartMouseMoved(ChartMouseEvent event) {
			Point p = event.getTrigger().getPoint();
    	xPixel = (float) p.getX();
    	yPixel = (float) p.getY();
    	// Mouse moves trigger a full chart change so paintOverlay runs again with the new
    	// position.
    	chart.fireChartChanged();
		}
	}
}
