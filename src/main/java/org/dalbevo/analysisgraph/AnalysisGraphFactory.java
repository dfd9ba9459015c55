package org.dalbevo.analysisgraph;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;

/**
 * Makes the time series chart of ChartFactory, drawn with the tracer's mouse position as its anchor:
 * the plot's crosshairs, locked on data, then snap to the data item nearest the mouse at each redraw.
 */
public class AnalysisGraphFactory extends ChartFactory
{
    public static JFreeChart createTimeSeriesChart(String title, String timeAxisLabel, String valueAxisLabel,
        XYDataset dataset, boolean legend, boolean tooltips, boolean urls, final TracerOverlay tracer)
    {
        // Built only for its plot, which keeps the axes, renderer and tooltip settings
        // ChartFactory gives it.
        JFreeChart template = createTimeSeriesChart(title, timeAxisLabel, valueAxisLabel, dataset, legend, tooltips,
            urls);
        XYPlot plot = template.getXYPlot();
        // The discarded template must stop listening, or each change to the plot would still
        // notify it.
        plot.removeChangeListener(template);
        JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend)
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void draw(Graphics2D g2, Rectangle2D chartArea, Point2D anchor, ChartRenderingInfo info)
            {
                // The tracer supplies the anchor at every redraw, in place of the one ChartPanel
                // passes in.
                super.draw(g2, chartArea, tracer.updateAnchor(anchor), info);
            }
        };
        // The plain constructor skips ChartFactory's theme, so it is applied here as the factory
        // would.
        getChartTheme().apply(chart);
        return chart;
    }
}
