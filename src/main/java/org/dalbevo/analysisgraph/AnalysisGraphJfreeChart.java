/*
 * Draws daily time series in a JFreeChart chart inside a Swing panel, and turns clicks into text
 * boxes: a price box for price series, or a growth label between two trendline points otherwise.
 * plot converts each AnalysisGraphData with convertToTimeSeries, which may rescale it onto series
 * 0, and then styles it with updatePlotSettings. MyChartMouseListener sends each click to
 * drawInformationBoxForPrices or drawInformationBoxForFinancials, depending on what HasPrice
 * recorded for the chart's first series. Several values live across calls: currentPrice and
 * buyPrice, the three normalization coefficients and the marker lists. Clicks, alerts and
 * drawBuyPrice depend on plot having run first. The mouse wheel zooms only the range axis, around
 * the pointer.
 */
package org.dalbevo.analysisgraph;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.annotations.XYTitleAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.time.Day;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;
import org.dalbevo.analysiscontroller.AnalysisGraph;
import org.dalbevo.analysiscontroller.AnalysisGraphData;
import org.dalbevo.analysisutil.AnalysisUtilMath;
import org.dalbevo.centrallookup.EventSetAlertResult;
import org.dalbevo.database.DatabaseData;
import org.dalbevo.database.DatabaseDataPair;
import org.dalbevo.database.DatabaseDefinitions;
import org.dalbevo.issuetracker.IssueTracker;
import org.dalbevo.utils.MyColor;

public class AnalysisGraphJfreeChart implements AnalysisGraph
{
    /**
     * Hosts the chart and carries the transfer handler, the mouse listeners and both overlays.
     */
    private ChartPanel chartPanel;
    /**
     * Y value, in data units, of the last click on a price chart. It stays null until such a
     * click, and plot clears it whenever it starts a fresh chart.
     */
    private Double currentPrice;
    /**
     * Used only in the price box label. When it is null, the generic currency sign is shown
     * instead of a code.
     */
    private Currency currentPriceCurrency;
    /**
     * Set only by drawBuyPrice. While it is non-null, the price box compares the clicked value
     * with it instead of with the last value of series 0.
     */
    private Double buyPrice;
    /**
     * Records whether the current chart counts as a price chart, which decides how clicks are
     * handled.
     */
    private HasPrice hasPrice;
    /**
     * Dataset 0 holds the drawn lines. Series indices here match the line renderer's series
     * indices.
     */
    private TimeSeriesCollection datasetLinePlot;
    /**
     * Dataset 1 holds clones of the series plotted as mountains. Its indices can lag behind
     * dataset 0 when only some series have mountains.
     */
    private TimeSeriesCollection datasetAreaPlot;
    private JFreeChart chartGraph;
    private MyColor myColor;
    private Font myFont;
    /**
     * Each list keeps its markers so their annotations can be removed again later.
     */
    private List<MyValueMarker> markersPriceInfo;
    private List<MyTrendlineMarker> markersFinancialsInfo;
    private List<MyValueMarker> markersAlerts;
    private final TracerOverlay tracer;
    private final TrendlineOverlay trendline;
    /**
     * The legend placed inside the plot. Each call to updatePlotSettings swaps it, so at most one
     * is shown.
     */
    private XYTitleAnnotation chartTitle;
    /**
     * Kept as fields so that a trend series, which skips computing them, reuses the values from
     * the last normalized series.
     */
    double scaleFactor;
    double scaleOffset;
    double valueOffset;
    /**
     * Padding in pixels around annotation text. Trendline labels add 2 more.
     */
    double yPaddingPixel = 4.0;
    double xPaddingPixel = 4.0;

    /**
     * Builds the chart and its axes, then replaces everything in the given panel with the chart
     * panel. The marker lists and colour cycle are created last.
     */
    public AnalysisGraphJfreeChart(JPanel panel)
    {
        datasetLinePlot = new TimeSeriesCollection();
        datasetAreaPlot = new TimeSeriesCollection();
        hasPrice = new HasPrice();
        tracer = new TracerOverlay();
        trendline = new TrendlineOverlay();
        // Create chart
        AnalysisGraphFactory.setChartTheme(new StandardChartTheme("JFree/Shadow", true));
        chartGraph = AnalysisGraphFactory.createTimeSeriesChart(null, null, null, datasetLinePlot, false, true, false,
            tracer);
        myFont = UIManager.getDefaults().getFont("Panel.font");
        chartGraph.setBackgroundPaint(UIManager.getColor("Panel.background"));
        chartGraph.setBorderPaint(Color.BLACK); //change the border around the chart
        // Background
        Plot plot = chartGraph.getPlot();
        XYPlot xyPlot = chartGraph.getXYPlot();
        plot.setBackgroundPaint(Color.WHITE);
        // Both crosshairs are locked on data but painted with alpha 0, so they track points
        // without being drawn.
        xyPlot.setDomainCrosshairVisible(Boolean.TRUE);
        xyPlot.setRangeCrosshairVisible(Boolean.TRUE);
        xyPlot.setDomainCrosshairLockedOnData(Boolean.TRUE);
        xyPlot.setRangeCrosshairLockedOnData(Boolean.TRUE);
        xyPlot.setDomainCrosshairPaint(new Color(0, 0, 0, 0)); 
        xyPlot.setRangeCrosshairPaint(new Color(0, 0, 0, 0));   // RGB and alpha (transparency) values from 0 to 255
        // Line series use renderer 0 on dataset 0, and mountains use renderer 1 on dataset 1.
        xyPlot.setDataset(1, datasetAreaPlot);
        XYLineAndShapeRenderer lineRenderer = new XYLineAndShapeRenderer();
        xyPlot.setRenderer(0, lineRenderer);
        XYAreaRenderer areaRenderer = new XYAreaRenderer(XYAreaRenderer.AREA);
        xyPlot.setRenderer(1, areaRenderer);
        // Add labels to the graph
        ValueAxis defaultDomainAxis = xyPlot.getDomainAxis();
        defaultDomainAxis.setLabelFont(myFont);
        defaultDomainAxis.setTickLabelFont(myFont);
        // The default domain axis is swapped for a date axis whose ticks read as month and year.
        DateAxis domainAxis = new DateAxis("");
        domainAxis.setDateFormatOverride(new SimpleDateFormat("MMM-yyyy"));
        domainAxis.setLabelFont(myFont);
        domainAxis.setTickLabelFont(myFont);
        xyPlot.setDomainAxis(domainAxis);
        xyPlot.setRangeGridlinePaint(Color.BLACK);
        NumberAxis rangeAxis = (NumberAxis) xyPlot.getRangeAxis();
        rangeAxis.setLabelFont(myFont);
        rangeAxis.setTickLabelFont(myFont);
        //format y axis
        DecimalFormat df = new DecimalFormat();
        df.applyPattern("###,###.##");
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        rangeAxis.setNumberFormatOverride(df);
        xyPlot.setRangeAxis(rangeAxis);
        // Add chart to the panel
        panel.removeAll();
        panel.revalidate();
        panel.setLayout(new BorderLayout());
        // After the normal drag handling, each drag starts a COPY export through the panel's
        // transfer handler. This needs setTransferHandler to have run, because the handler is used
        // without a check.
        chartPanel = new ChartPanel(chartGraph)
        {
            @Override
            public void mouseDragged(MouseEvent e)
            {
                super.mouseDragged(e);
                JComponent c = (JComponent) e.getSource();
                TransferHandler handler = c.getTransferHandler();
                handler.exportAsDrag(c, e, TransferHandler.COPY);
            }
        };
        // Drag zoom is off on both axes, so the wheel listener is the only way to zoom.
        chartPanel.setDomainZoomable(false);
        chartPanel.setRangeZoomable(false);
        chartPanel.setPreferredSize(new Dimension(600, 400));
        chartPanel.setMaximumDrawHeight(2000);
        chartPanel.setMaximumDrawWidth(4000);
        chartPanel.addChartMouseListener(new MyChartMouseListener(chartPanel));
        chartPanel.addMouseWheelListener(new MyMouseWheelListener());
        // One wheel notch in shrinks the visible range to 80% of its span. One notch out widens it
        // to 120%.
        chartPanel.setZoomInFactor(0.8);
        chartPanel.setZoomOutFactor(1.2);
        tracer.addPanel(chartPanel);
        tracer.setFont(myFont.deriveFont(Font.BOLD));
        tracer.setPaint(MyColor.myGREENdark);
        tracer.setBackgroundPaint(MyColor.myGREENback);
        chartPanel.addOverlay(tracer);
        trendline.addPanel(chartPanel);
        trendline.setFont(myFont.deriveFont(Font.BOLD));
        trendline.setPaint(MyColor.myGREENdark);
        trendline.setBackgroundPaint(MyColor.myGREENback);
        // The trendline overlay stays off until a click lands on a chart that is not a price
        // chart.
        trendline.setEnable(false);
        chartPanel.addOverlay(trendline);
        panel.add(chartPanel);
        panel.repaint();
        panel.validate();
        // Colors
        myColor = new MyColor();
        // Markers
        markersAlerts = new ArrayList<MyValueMarker>();
        markersPriceInfo = new ArrayList<MyValueMarker>();
        markersFinancialsInfo = new ArrayList<MyTrendlineMarker>();
    }

    @Override
    public void setTransferHandler(TransferHandler transferHandler)
    {
        this.chartPanel.setTransferHandler(transferHandler);
    }
    
    @Override
    public void plot(List<AnalysisGraphData> data)
    {
        // A null list leaves the chart as it is.
        if (data == null)
        {
            return;
        }
        XYPlot plot = (XYPlot) chartGraph.getPlot();
        // Auto range is switched back on because checkRange turns it off when alert markers widen
        // the axis.
        plot.getRangeAxis().setAutoRangeMinimumSize(2);
        plot.getRangeAxis().setAutoRange(true);
        MyValueMarker.removeMarkers(chartGraph, markersPriceInfo);
        clearTrendline();
        for (AnalysisGraphData series : data)
        {
            // A hold series is added on top of the current chart. Any other series first wipes the
            // chart.
            if (series.isHold())
            {
                datasetLinePlot.addSeries(convertToTimeSeries(series));
                updatePlotSettings(series.getPlotOptions(), series.canSetAlerts());
            }
            else
            {
                // The order matters: both datasets and hasPrice must be cleared before the new
                // series is converted and added, so it is not normalized and the series-index
                // bookkeeping below sees index 0.
                datasetLinePlot.removeAllSeries();
                datasetAreaPlot.removeAllSeries();
                hasPrice.reset();
                plot.clearRangeMarkers();
                buyPrice = null;
                currentPrice = null;
                datasetLinePlot.addSeries(convertToTimeSeries(series));
                // The colour is reset before updatePlotSettings, so a fresh chart starts the cycle.
                myColor.reset();
                updatePlotSettings(series.getPlotOptions(), series.canSetAlerts());
            }
            // HasPrice.set is first-write-wins until reset, so only the first series after a reset
            // decides. For example, with [A not hold, cannot set alerts; B hold, can], the chart
            // stays a non-price chart.
            if (hasPrice.get() == false)
            {
                hasPrice.set(series.canSetAlerts(), series.getSymbol().getSymbolType(), datasetLinePlot.getSeriesCount() - 1);
            }
        }
        // A new plot always starts with the trendline overlay off, whatever the previous click
        // did.
        trendline.setEnable(false);
    }

    @Override
    public void resetColor()
    {
        myColor.reset();
    }

    @Override
    public void addMouseListener(MouseListener mouseListener)
    {
        this.chartPanel.addMouseListener(mouseListener);
    }

    /**
     * Styles the series added last, at index count-1, so it must be called right after addSeries.
     * plotMountain also adds a faded area copy of that series.
     */
    private void updatePlotSettings(AnalysisGraphData.PlotOptions plotOptions, Boolean plotMountain)
    {
        XYPlot plot = chartGraph.getXYPlot();
        int seriesIndex = datasetLinePlot.getSeriesCount() - 1;
        XYLineAndShapeRenderer lineRenderer = (XYLineAndShapeRenderer) plot.getRenderer(0);
        // Color
        if (plotOptions == AnalysisGraphData.PlotOptions.DASHED_LINE_CHANGE_COLOR
            || plotOptions == AnalysisGraphData.PlotOptions.DASHED_LINE_DOTTED_CHANGE_COLOR
            || plotOptions == AnalysisGraphData.PlotOptions.SOLID_LINE_CHANGE_COLOR
            || plotOptions == AnalysisGraphData.PlotOptions.SOLID_LINE_DOTTED_CHANGE_COLOR)
        {
            myColor.selectNextColor();
        }
        Color color = myColor.getColor();
        lineRenderer.setSeriesPaint(seriesIndex, color);
        // Style
        if (plotOptions == AnalysisGraphData.PlotOptions.SOLID_LINE
            || plotOptions == AnalysisGraphData.PlotOptions.SOLID_LINE_CHANGE_COLOR
            || plotOptions == AnalysisGraphData.PlotOptions.SOLID_LINE_DOTTED
            || plotOptions == AnalysisGraphData.PlotOptions.SOLID_LINE_DOTTED_CHANGE_COLOR)
        {
            lineRenderer.setSeriesStroke(seriesIndex, new BasicStroke(2F, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND, 1.0F));
        }
        // Dashed options get the same stroke with 6-pixel dashes and 6-pixel gaps.
        if (plotOptions == AnalysisGraphData.PlotOptions.DASHED_LINE
            || plotOptions == AnalysisGraphData.PlotOptions.DASHED_LINE_CHANGE_COLOR
            || plotOptions == AnalysisGraphData.PlotOptions.DASHED_LINE_DOTTED
            || plotOptions == AnalysisGraphData.PlotOptions.DASHED_LINE_DOTTED_CHANGE_COLOR)
        {
            lineRenderer.setSeriesStroke(seriesIndex, new BasicStroke(2F, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND, 1.0F, new float[]
                {
                            6F, 6F
                }, 0.0F));
        }
        if (plotOptions == AnalysisGraphData.PlotOptions.DASHED_LINE_DOTTED
            || plotOptions == AnalysisGraphData.PlotOptions.DASHED_LINE_DOTTED_CHANGE_COLOR
            || plotOptions == AnalysisGraphData.PlotOptions.SOLID_LINE_DOTTED
            || plotOptions == AnalysisGraphData.PlotOptions.SOLID_LINE_DOTTED_CHANGE_COLOR)
        {
            // The circle is 8 pixels wide and centred on each point. Outlines, filled shapes and
            // the white fill are renderer-wide settings, so once set they apply to every series.
            Shape shape = new Ellipse2D.Double(-4D, -4D, 8D, 8D);
            lineRenderer.setSeriesShapesVisible(seriesIndex, Boolean.TRUE);
            lineRenderer.setSeriesShape(seriesIndex, shape);
            lineRenderer.setSeriesPaint(seriesIndex, this.myColor.getColor());
            lineRenderer.setDrawOutlines(true);
            lineRenderer.setBaseShapesFilled(true);
            lineRenderer.setUseFillPaint(true);
            lineRenderer.setBaseFillPaint(Color.white);
        }
        else
        {
            lineRenderer.setSeriesShapesVisible(seriesIndex, Boolean.FALSE);
            lineRenderer.setDrawSeriesLineAsPath(true);
        }
        // Plot mountains
        if (plotMountain)
        {
            // Add plot mountains
            try
            {
                // The line series is cloned so that dataset 0 and dataset 1 hold separate objects.
                datasetAreaPlot.addSeries((TimeSeries) datasetLinePlot.getSeries(seriesIndex).clone());
            }
            catch (CloneNotSupportedException ex)
            {
                IssueTracker.reportIssue(ex);
            }
            XYAreaRenderer areaRenderer = (XYAreaRenderer) plot.getRenderer(1);
            // The area uses the line colour at alpha 60, fading to alpha 0.
            GradientPaint gradient = new GradientPaint(0f, 0f, new Color(color.getRed(), color.getGreen(), color.getBlue(),
                60), 0f, 0f, new Color(color.getRed(), color.getGreen(), color.getBlue(), 0));
            // Area renderer settings use the area dataset's own last index, not seriesIndex.
            areaRenderer.setSeriesPaint(datasetAreaPlot.getSeriesCount() - 1, gradient);
            areaRenderer.setSeriesVisible(datasetAreaPlot.getSeriesCount() - 1, true);
            areaRenderer.setSeriesVisibleInLegend(datasetAreaPlot.getSeriesCount() - 1, false);
        }
        //move lower right chart info to suiting position. 
        Font font = UIManager.getDefaults().getFont("Panel.font");
        // The legend is rebuilt from the whole plot, so it lists every line series drawn so far.
        LegendTitle lt = new LegendTitle(plot);
        lt.setItemFont(font);
        lt.setBackgroundPaint(Color.white);
        lt.setFrame(new BlockBorder(Color.white));
        //get graphs center point and info boxes start point
        TimeSeries series = datasetLinePlot.getSeries(seriesIndex);
        // The legend goes away from where the line starts. Example: min 10 and max 30 give a
        // centre of 20, so a first value of 25 puts the legend at the bottom left, and 15 puts it
        // at the top left. Positions are fractions of the plot, 2% in from the edges.
        double center = (series.getMaxY() + series.getMinY()) / 2;
        // A series without points counts as starting below the midpoint.
        double first = series.isEmpty() ? center : series.getDataItem(0).getValue().doubleValue();
        if (chartTitle != null)
        {
            // Only the previous legend is removed before the new one is added.
            plot.removeAnnotation(chartTitle);
        }
        if (first > center)
        {
            lt.setPosition(RectangleEdge.BOTTOM);
            chartTitle = new XYTitleAnnotation(0.02, 0.02, lt, RectangleAnchor.BOTTOM_LEFT);
        }
        else
        {
            lt.setPosition(RectangleEdge.BOTTOM);
            chartTitle = new XYTitleAnnotation(0.02, 0.98, lt, RectangleAnchor.TOP_LEFT);
        }
        plot.addAnnotation(chartTitle);
    }

    /**
     * Builds a daily series from data. It may clear data's normalized flag, and it may update
     * scaleFactor, scaleOffset and valueOffset.
     */
    private TimeSeries convertToTimeSeries(AnalysisGraphData data)
    {
        int seriesCount = datasetLinePlot.getSeriesCount();
        if (seriesCount == 0 || datasetLinePlot.getSeries(0).isEmpty())
        {
            // If first series to be plot, or the first has no points, it cannot be normalized
            data.setPropertyNormalized(false);
        }
        TimeSeries result = new TimeSeries(data.getTitle(), Day.class);
        for (DatabaseDataPair d : data.getData())
        {
            // Points that fall on the same day collapse: addOrUpdate keeps the last one in
            // iteration order.
            RegularTimePeriod t = RegularTimePeriod.createInstance(Day.class, d.getDate(), TimeZone.getDefault());
            // Strictly after, so a point dated exactly at the start date's period start is
            // dropped. If every point is filtered out, the series is empty.
            if (t.getStart().after(data.getStartDate()))
            {
                result.addOrUpdate(t, d.getValueDouble());
            }
        }
        // If data has to be normalized
        if (data.isNormalized())
        {
            // Normalization always references series 0, which must already exist and have points.
            // convertToTimeSeries clears the flag otherwise, so the first series is never
            // normalized.
            TimeSeries series = datasetLinePlot.getSeries(0);
            // First value of series 0, which the new series' first point is pinned to.
            double first = series.getDataItem(0).getValue().doubleValue();
            if (!data.isTrend())
            {
                double maxYo = series.getMaxY();
                double minYo = series.getMinY();
                double maxYn = result.getMaxY();
                double minYn = result.getMinY();
                // Linear map that stretches the new series' min..max onto the first series'
                // min..max. Example: first spans 10..30 and new spans 0..100, so factor = 20/100 =
                // 0.2 and offset = 10 - 0.2*0 = 10. A flat new series (max == min) keeps factor 1,
                // so it lies flat on the first value of series 0.
                scaleFactor = (maxYn > minYn) ? (maxYo - minYo) / (maxYn - minYn) : 1;
                scaleOffset = minYo - scaleFactor * minYn;
            }
            int itemCount = result.getItemCount();
            for (int i = 0; i < itemCount; i++)
            {
                TimeSeriesDataItem dataItem = result.getDataItem(i);
                Number value = dataItem.getValue();
                double f = (scaleFactor * value.doubleValue() + scaleOffset);
                if ((i == 0) && (data.isTrend() == false))
                {
                    // Continuing the example, series 0 starts at 12 and the new series starts at
                    // 50: f = 0.2*50 + 10 = 20, so valueOffset = 12 - 20 = -8, and the first point
                    // becomes 12.
                    valueOffset = first - f;
                }
                // The scaled value plus the offset. For a trend series the offset is
                // whatever an earlier series set.
                dataItem.setValue(f + valueOffset);
                // Writes the changed value back under the same period.
                result.addOrUpdate(dataItem);
            }
        }
        return result;
    }

    @Override
    public boolean hasPrice()
    {
        return hasPrice.get();
    }

    @Override
    public boolean hasBuyPrice()
    {
        if (buyPrice == null)
        {
            return false;
        }
        return true;
    }

    /**
     * A null list keeps the existing alert markers. Otherwise every old alert marker is replaced
     * by one new marker per alert.
     */
    @Override
    public void addAlerts(List<EventSetAlertResult> alerts)
    {
        if (alerts == null)
        {
            return;
        }
        MyValueMarker.removeMarkersFromPlot(chartGraph, markersAlerts);
        markersAlerts.clear();
        for (EventSetAlertResult alert : alerts)
        {
            List<String> lines = new ArrayList<String>();
            // Relies on the symbol type that plot recorded. Stock labels add the currency: a type
            // printing as A-B with price 12.345 gives "A B [EUR]: 12.35" for a euro alert.
            if (hasPrice.getType().equals(DatabaseDefinitions.SymbolType.Stock))
            {
                lines.add(String.format(alert.getType().toString().replace("-", " ") + " [" + alert.getCurrency().toString() + "]: %.2f", alert.getPrice()));
            }
            else
            {
                lines.add(String.format(alert.getType().toString().replace("-", " ") + ": %.2f", alert.getPrice()));
            }
            MyValueMarker marker = new MyValueMarker(alert.getPrice(), lines);
            markersAlerts.add(marker);
        }
        // drawMarkers also widens the range axis so every alert line stays visible.
        drawMarkers(markersAlerts);
    }

    @Override
    public void removeAlerts()
    {
        MyValueMarker.removeMarkersFromPlot(chartGraph, markersAlerts);
        markersAlerts.clear();
    }

    @Override
    public void setEnableTracer(boolean selected)
    {
        this.tracer.setEnable(selected);
    }

    @Override
    public void setEnableDrawTrendLine(boolean selected)
    {
        this.trendline.setEnable(selected);
    }

    /**
     * Records, for the current chart, whether its deciding series allows alerts, along with that
     * series' index and symbol type. reset leaves the symbol type alone, so the old type stays
     * until the next set.
     */
    private class HasPrice
    {
        Boolean hasPrice = Boolean.FALSE;
        Integer seriesIndex = null;
        DatabaseDefinitions.SymbolType symbolType;

        public HasPrice()
        {
        }

        private void reset()
        {
            hasPrice = Boolean.FALSE;
            seriesIndex = null;
        }

        private boolean get()
        {
            return hasPrice;
        }

        /**
         * Ignored once an index has been recorded, until reset clears it.
         */
        private void set(Boolean price, DatabaseDefinitions.SymbolType symbolType, int index)
        {
            if (seriesIndex == null)
            {
                hasPrice = price;
                seriesIndex = index;
                this.symbolType = symbolType;
            }
        }

        private Integer getSeriesIndex()
        {
            return seriesIndex;
        }

        private DatabaseDefinitions.SymbolType getType()
        {
            return symbolType;
        }
    }

    /**
     * Turns a click into a price box or a trendline label, depending on HasPrice.
     */
    private class MyChartMouseListener implements ChartMouseListener
    {
        private ChartPanel panel;

        public MyChartMouseListener(ChartPanel graphPanel)
        {
            this.panel = graphPanel;
        }

        @Override
        public void chartMouseClicked(ChartMouseEvent event)
        {
            // Clicks on an empty chart do nothing.
            if (datasetLinePlot.getSeriesCount() <= 0)
            {
                return;
            }
            int mouseX = event.getTrigger().getX();
            int mouseY = event.getTrigger().getY();
            // The panel may scale the drawn chart, so the screen point is mapped back into chart
            // drawing coordinates.
            Point2D p = panel.translateScreenToJava2D(new Point(mouseX, mouseY));
            if (hasPrice.get())
            {
                trendline.setEnable(false);
                drawInformationBoxForPrices(p);
            }
            else
            {
                trendline.setEnable(true);
                drawInformationBoxForFinancials(p);
            }
        }

        /**
         * Left empty; only clicks are handled.
         */
        @Override
        public void chartMouseMoved(ChartMouseEvent cme)
        {
        }
    }

    /**
     * Moves a range bound out when value lies outside, or within 5% of the span of, either edge.
     * Example: range 0..100 gives a margin of 5, so value 98 sets the upper bound to 103. Setting
     * a bound switches auto range off.
     */
    private void checkRange(ValueAxis rangeAxis, double value)
    {
        double upperBound = rangeAxis.getUpperBound();
        double lowerBound = rangeAxis.getLowerBound();
        double margin = 0.05d * (upperBound - lowerBound);
        if (value > (upperBound - margin))
        {
            rangeAxis.setUpperBound(value + margin);
        }
        if (value < (lowerBound + margin))
        {
            rangeAxis.setLowerBound(value - margin);
        }
    }

    /**
     * Clears the overlay's points and removes the labels with their annotations from the chart.
     */
    private void clearTrendline()
    {
        trendline.clear();
        MyTrendlineMarker.removeMarkers(chartGraph, markersFinancialsInfo);
    }

    @Override
    public void setPriceCurrency(Currency currency)
    {
        this.currentPriceCurrency = currency;
    }

    /**
     * Zooms only the range axis, anchored at the pointer position.
     */
    private class MyMouseWheelListener implements MouseWheelListener
    {
        public MyMouseWheelListener()
        {
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e)
        {
            // Only unit scrolls zoom. Block scrolls are ignored.
            if (e.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL)
            {
                return;
            }
            // A negative rotation, with the wheel turned away from the user, zooms in.
            if (e.getWheelRotation() < 0)
            {
                increaseZoom(e);
            }
            else
            {
                decreaseZoom(e);
            }
        }

        public synchronized void increaseZoom(MouseWheelEvent e)
        {
            zoomChartAxis(e, true);
        }

        public synchronized void decreaseZoom(MouseWheelEvent e)
        {
            zoomChartAxis(e, false);
        }

        private void zoomChartAxis(MouseWheelEvent e, boolean increase)
        {
            ChartPanel chartP = (ChartPanel) e.getComponent();
            chartP.setZoomAroundAnchor(true);
            if(increase)
            {
                chartP.zoomInRange(e.getX(), e.getY());
            }
            else
            {
                chartP.zoomOutRange(e.getX(), e.getY());
            }
        }
    }

    /**
     * Replaces the previous price box with a new one at the clicked height. It also stores that
     * height as currentPrice.
     */
    private void drawInformationBoxForPrices(Point2D p)
    {
        XYPlot plot = (XYPlot) chartGraph.getPlot();
        MyValueMarker.removeMarkers(chartGraph, markersPriceInfo);

        // p is a Java2D point, so it is mapped against the unscaled data area.
        Rectangle2D plotArea = this.chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
        ValueAxis rangeAxis = plot.getRangeAxis();
        RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
        this.currentPrice = rangeAxis.java2DToValue(p.getY(), plotArea, rangeAxisEdge);

        // price visualization start
        List<String> lines = new ArrayList<>();
        // Relies on the symbol type that plot recorded. Non-stock charts get a single Value line.
        if (hasPrice.getType().equals(DatabaseDefinitions.SymbolType.Stock))
        {
            if (this.currentPriceCurrency == null)
            {
                lines.add(String.format("Price [" + "¤" + "]: %10.2f", this.currentPrice));
            }
            else
            {
                lines.add(String.format("Price [" + this.currentPriceCurrency.getCurrencyCode() + "]: %10.2f", this.currentPrice));
            }
            if(this.buyPrice != null)
            {
                // Example: buy 50 and click 60 give 100/50*60 - 100 = 20.00.
                Double sellPercentage = 100d / (this.buyPrice) * this.currentPrice - 100d;
                lines.add(String.format("Change to Buy [%%]: %10.2f", sellPercentage));
                DatabaseData data = new DatabaseData();
                // The buy price and the clicked price go in as two points four years apart, and
                // the same span of 4 is passed in.
                data.add(new DatabaseDataPair(new Date(2000, 0, 1), this.buyPrice, null));
                data.add(new DatabaseDataPair(new Date(2004, 0, 1), this.currentPrice, null));
                Double computeACGR = AnalysisUtilMath.computeACGR(data, 4);
                if(computeACGR != null)
                {
                    lines.add(String.format("ACGR 4y from Buy [%%]: %10.2f", computeACGR));
                }
            }
            else
            {
                // Without a buy price, the comparison is against the last value of series 0. A
                // last value of 0 gives an infinite percentage, and a series 0 without points
                // gives no such line.
                TimeSeries series = datasetLinePlot.getSeries(0);
                if (!series.isEmpty())
                {
                    Number value = series.getValue(series.getItemCount() - 1);
                    Double lastPercentage = 100d / (value.doubleValue()) * this.currentPrice - 100d;
                    lines.add(String.format("Change to Last [%%]: %10.2f", lastPercentage));
                }
            }
        }
        else
        {
            lines.add(String.format("Value: %.2f", this.currentPrice));
        }
        // The marker keeps its annotations so that removeMarkers can take the whole box off in one
        // call.
        MyValueMarker marker = new MyValueMarker(this.currentPrice, lines);
        double yLine = rangeAxis.java2DToValue(p.getY(), plotArea, rangeAxisEdge);
        // price visualization end
        for (int i = 0; i < lines.size(); i++)
        {
            // One annotation per text line, aligned right. setLinePosition stacks line i of n at
            // the clicked height.
            MyTextAnnotation anno = new MyTextAnnotation(lines.get(i), 0d, 0d, MyTextAnnotation.HorizontalLocation.RIGHT);
            anno.setFont(this.myFont.deriveFont(Font.BOLD));
            anno.setPaint(MyColor.myGREENdark);
            anno.setTextAnchor(TextAnchor.TOP_RIGHT);
            anno.setBackgroundPaint(MyColor.myGREENback);
            anno.setY(yLine);
            anno.setXPadding(xPaddingPixel);
            anno.setYPadding(yPaddingPixel);
            anno.setLinePosition(i, lines.size());
            plot.addAnnotation(anno);
            marker.addAnno(anno);
        }
        plot.addRangeMarker(marker);
        this.markersPriceInfo.add(marker);
    }

    /**
     * Needs both trendline points. While the overlay reports a first click, the old labels are
     * removed and nothing is drawn.
     */
    private void drawInformationBoxForFinancials(Point2D p)
    {
        if (this.trendline.isFirstClick())
        {
            MyTrendlineMarker.removeMarkers(chartGraph, markersFinancialsInfo);
            return;
        }
        XYPlot plot = (XYPlot) chartGraph.getPlot();
        Date firstDate = this.trendline.getFirstDate();
        Date secondDate = this.trendline.getSecondDate();            
        Double firstValue = (double) this.trendline.getFirstValue();
        Double secondValue = (double) this.trendline.getSecondValue();
        if(firstDate != null && secondDate != null)
        {
            DatabaseData data = new DatabaseData();
            data.add(new DatabaseDataPair(firstDate, firstValue, null));
            data.add(new DatabaseDataPair(secondDate, secondValue, null));
            List<String> lines = new ArrayList<>();
            Double computeACGR = AnalysisUtilMath.computeACGRfromTwoPoints(data);
            // No label is drawn when the computed value is missing, infinite or NaN.
            if(computeACGR != null && !computeACGR.isInfinite() && !computeACGR.isNaN())
            {
                lines.add(String.format("ACGR [%%]: %.2f", computeACGR));
                MyTrendlineMarker marker = new MyTrendlineMarker(lines);
                MyTrendlineTextAnnotation anno = new MyTrendlineTextAnnotation(lines.get(0), 0d, 0d);
                anno.setFont(this.myFont.deriveFont(Font.BOLD));
                anno.setTextAnchor(TextAnchor.TOP_LEFT);
                anno.setPaint(MyColor.myGREENdark);
                anno.setBackgroundPaint(MyColor.myGREENback);
                // A slope of exactly 0 counts as negative.
                if(this.trendline.getSlope() > 0)
                {
                    anno.setTrendlineSlope(MyTrendlineTextAnnotation.TrendlineSlope.POSITIVE);
                }
                else
                {
                    anno.setTrendlineSlope(MyTrendlineTextAnnotation.TrendlineSlope.NEGATIVE);
                }
                // The label is anchored at the second point, with the date in milliseconds as x.
                anno.setX(secondDate.getTime());
                anno.setY(secondValue);
                anno.setXPadding(xPaddingPixel + 2d);
                anno.setYPadding(yPaddingPixel + 2d);
                plot.addAnnotation(anno);
                marker.addAnno(anno);
                this.markersFinancialsInfo.add(marker);
            }
        }
    }

    /**
     * Sets both currentPrice and buyPrice to price. It acts only on a price chart that has already
     * been clicked, and draws nothing itself.
     */
    @Override
    public void drawBuyPrice(Double price)
    {
        if (hasPrice.get() == false)
        {
            return;
        }
        if (currentPrice == null)
        {
            return;
        }
        this.currentPrice = price;
        this.buyPrice = currentPrice;
    }

    /**
     * Needs a price chart, a click and a buy price. It only replaces currentPrice.
     */
    @Override
    public void drawSellPrice(Double price)
    {
        if (hasPrice.get() == false)
        {
            return;
        }
        if (currentPrice == null)
        {
            return;
        }
        if (buyPrice == null)
        {
            return;
        }
        currentPrice = price;
    }

    /**
     * Null unless the chart is a price chart and has been clicked.
     */
    @Override
    public Double getCurrentPrice()
    {
        if (hasPrice.get() == false)
        {
            return null;
        }
        if (currentPrice == null)
        {
            return null;
        }
        return currentPrice;
    }

    /**
     * Wraps one marker in a list so it is drawn the same way as the alerts.
     */
    private boolean drawMarker(MyValueMarker marker)
    {
        List<MyValueMarker> list = new ArrayList<MyValueMarker>();
        list.add(marker);
        return drawMarkers(list);
    }

    /**
     * Adds each marker to the plot, widens the range axis for its value, and puts one left-aligned
     * annotation per text line at the marker's value. It always returns true.
     */
    private boolean drawMarkers(List<MyValueMarker> markers)
    {
        XYPlot plot = (XYPlot) chartGraph.getPlot();
        ValueAxis rangeAxis = plot.getRangeAxis();
        double xLinePixel = 0;
        for (MyValueMarker marker : markers)
        {
            plot.addRangeMarker(marker);
            checkRange(rangeAxis, marker.getValue());
            for (int i = 0; i < marker.getLines().size(); i++)
            {
                MyTextAnnotation anno = new MyTextAnnotation(marker.getLines().get(i), xLinePixel, marker.getValue(),
                    MyTextAnnotation.HorizontalLocation.LEFT);
                anno.setFont(myFont.deriveFont(Font.BOLD));
                anno.setPaint(MyColor.myGREENdark);
                anno.setTextAnchor(TextAnchor.TOP_LEFT);
                anno.setBackgroundPaint(MyColor.myGREENback);
                anno.setXPadding(xPaddingPixel);
                anno.setYPadding(yPaddingPixel);
                anno.setLinePosition(i, marker.getLines().size());
                plot.addAnnotation(anno);
                marker.addAnno(anno);
            }
        }
        return true;
    }
}
