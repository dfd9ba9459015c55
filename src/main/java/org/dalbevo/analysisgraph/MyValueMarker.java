package org.dalbevo.analysisgraph;

import java.awt.BasicStroke;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.dalbevo.utils.MyColor;

/**
 * Extended class for ValueMarker with the following special properties:
 * 1. Holds a list of strings - which represent the annotations created from the marker, so that the strings can be checked for equality
 * 2. Holds the annotations - these are the text representations that appear on screen
 */
public class MyValueMarker extends ValueMarker {

	private static final long serialVersionUID = 4640448944756832537L;
	
	/**
	 * The stored lines are what callers compare for equality, so two markers at the same value can
	 * be told apart by their text.
	 */
	private List<String> lines;
  private List<MyTextAnnotation> annos;

	public MyValueMarker(double value, List<String> lines) {
		super(value);
		this.lines = lines;
		// Every marker starts dark green with a 2px round stroke; callers can restyle it after
		// construction.
		this.setPaint(MyColor.myGREENdark);
		this.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f));
		// initialize list
		annos = new ArrayList<MyTextAnnotation>();
	}

	public List<String>getLines() {
		return this.lines;
	}
	
	public void addAnno(MyTextAnnotation anno) {
		annos.add(anno);
	}

	public List<MyTextAnnotation>getAnnos() {
		return this.annos;
	}
	
	// removes all textannotations created
	public void removeAllAnno(XYPlot plot) {
		for (XYAnnotation anno : annos) plot.removeAnnotation(anno);
	}
	
  /**
   * Removes all markers and annotation from the plot, and clears the passed in list of mymarkers.
   * @param chartGraph - the chart
   * @param markers - the list that will be cleared after items are removed
   */
  public static void removeMarkers(JFreeChart chartGraph, List<MyValueMarker> markers)  {
  	// Order matters: removing from the plot first needs the markers still in the list.
  	removeMarkersFromPlot(chartGraph, markers);
    markers.clear();
  }

  /**
   * Removes all markers and annotations from the plot
   * @param chartGraph - the chart
   * @param markers - the list that is not changed
   */
  public static void removeMarkersFromPlot(JFreeChart chartGraph, List<MyValueMarker> markers)  {
    XYPlot plot = (XYPlot) chartGraph.getPlot();

    for (MyValueMarker m : markers) {
      // Only the range-marker layer is searched, so a marker added as a domain marker stays on the
      // plot.
      plot.removeRangeMarker(m);
      // The marker's own annos list is left intact; only the plot loses the annotations.
      m.removeAllAnno(plot);
    }
  }
}
