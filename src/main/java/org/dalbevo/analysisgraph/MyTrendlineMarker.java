package org.dalbevo.analysisgraph;

import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.plot.XYPlot;

/**
 * Holder for a trendline with the following properties:
 * 1. Holds a list of strings
 * 2. Holds the text annotations created for the trendline
 */
public class MyTrendlineMarker {
  
	/**
	 * The list is stored as passed in, not copied, so changes made by the caller show through
	 * getLines.
	 */
	private final List<String> lines;
  private final List<MyTrendlineTextAnnotation> annos;

	public MyTrendlineMarker(List<String> lines) {
		super();
		this.lines = lines;
		this.annos = new ArrayList<MyTrendlineTextAnnotation>();
	}

	public List<String>getLines() {
		return this.lines;
	}
		
	public void addAnno(MyTrendlineTextAnnotation anno) {
		annos.add(anno);
	}

	public List<MyTrendlineTextAnnotation>getAnnos() {
		return this.annos;
	}

	// removes all textannotations created
	public void removeAllAnno(XYPlot plot) {
		// Only removes the annotations from the plot; the annos list keeps them, so calling this
		// again or re-adding them later still works.
		for (XYAnnotation anno : annos) plot.removeAnnotation(anno);
	}

  /**
   * Removes all annotations from the plot, and clears the passed in list of markers.
   * @param chartGraph - the chart
   * @param markers - the list that will be cleared after items are removed
   */
  public static void removeMarkers(JFreeChart chartGraph, List<MyTrendlineMarker> markers)  {
  	// Plot removal runs before clear so every marker's annotations are still reachable when they
  	// are taken off the plot.
  	removeMarkersFromPlot(chartGraph, markers);
    markers.clear();
  }

  /**
   * Removes all annotations from the plot
   * @param chartGraph - the chart
   * @param markers - the list that is not changed
   */
  public static void removeMarkersFromPlot(JFreeChart chartGraph, List<MyTrendlineMarker> markers)  {
    // Throws ClassCastException if the chart's plot is not an XYPlot.
    XYPlot plot = (XYPlot) chartGraph.getPlot();

    for (MyTrendlineMarker m : markers) {
      m.removeAllAnno(plot);
    }
  }
}
