/*
 * Exercises AnalysisGraphJfreeChart through its public calls and through synthetic Swing events
 * sent to the ChartPanel that it puts into its panel. It then reads the plot's datasets, markers,
 * annotations, axes and crosshairs to check the outcome. Painting the panel at 600 by 400 first
 * fixes the screen data area, which click positions and the valueAt and dateAt conversions depend
 * on. Tests therefore paint before any click whose meaning rests on position.
 */
package org.dalbevo.analysisgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.Layer;
import org.junit.Test;
import org.dalbevo.analysiscontroller.AnalysisGraphData;
import org.dalbevo.analysiscontroller.AnalysisGraphData.PlotOptions;
import org.dalbevo.centrallookup.EventSetAlertResult;
import org.dalbevo.database.DatabaseData;
import org.dalbevo.database.DatabaseDataPair;
import org.dalbevo.database.DatabaseDefinitions.SymbolType;
import org.dalbevo.database.DatabaseSymbol;
import org.dalbevo.utils.MyColor;

/**
 * Drives the chart as a host and a user's mouse do.
 */
public class AnalysisGraphJfreeChartTest
{
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long FIRST_DAY = 1578268800000L; // 2020-01-06
    private static final Currency EUR = Currency.getInstance("EUR");

    /**
     * JUnit 4 makes a new instance per test method, so each test starts with its own empty panel,
     * chart and plot.
     */
    private final JPanel panel = new JPanel();
    private final AnalysisGraphJfreeChart graph = new AnalysisGraphJfreeChart(panel);
    /**
     * Relies on the chart having added its ChartPanel as the panel's first component.
     */
    private final ChartPanel chartPanel = (ChartPanel) panel.getComponent(0);
    private final XYPlot plot = chartPanel.getChart().getXYPlot();

    /** A weekly series. */
    private static AnalysisGraphData series(String title, SymbolType type, PlotOptions options, boolean hold,
        boolean prices, boolean normalized, double... values)
    {
        DatabaseData data = new DatabaseData();
        for (int i = 0; i < values.length; i++)
        {
            // Point i is dated i weeks after FIRST_DAY; values 10, 20, 15 give points on days 0, 7
            // and 14.
            data.add(new DatabaseDataPair(new Date(FIRST_DAY + 7 * i * DAY), values[i], null));
        }
        // The start date lies two days before the first point, so every point is plotted.
        return new AnalysisGraphData(title, new DatabaseSymbol(type), data, new Date(FIRST_DAY - 2 * DAY), options,
            hold, prices, normalized, false);
    }

    private static AnalysisGraphData prices(double... values)
    {
        return series("price", SymbolType.Stock, PlotOptions.SOLID_LINE, false, true, false, values);
    }

    /** A price series whose start date lies after all of its points. */
    private static AnalysisGraphData lateStart()
    {
        // The points fall on days 0 and 7, but the start lies 30 days after the first one, so the
        // series plots no points at all.
        return new AnalysisGraphData("late", new DatabaseSymbol(SymbolType.Stock), prices(1, 2).getData(),
            new Date(FIRST_DAY + 30 * DAY), PlotOptions.SOLID_LINE, false, true, false, false);
    }

    private BufferedImage paint()
    {
        // Sizing the panel lets the chart lay out its data area even though the panel is never
        // shown in a window.
        chartPanel.setSize(600, 400);
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        chartPanel.paint(g2);
        g2.dispose();
        return image;
    }

    private void click(int x, int y)
    {
        // A single left click is dispatched straight to the panel, at panel coordinates.
        chartPanel.dispatchEvent(new MouseEvent(chartPanel, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false,
            MouseEvent.BUTTON1));
    }

    /** What ChartPanel.mouseMoved hands its chart mouse listeners. */
    private void move(int x, int y)
    {
        // No chart entity is passed, as if the mouse were over empty plot space.
        ChartMouseEvent event = new ChartMouseEvent(chartPanel.getChart(), new MouseEvent(chartPanel,
            MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false), null);
        Object[] listeners = chartPanel.getListeners(ChartMouseListener.class);
        for (int i = listeners.length - 1; i >= 0; i--)
        {
            ((ChartMouseListener) listeners[i]).chartMouseMoved(event);
        }
    }

    /**
     * Turns a screen y into a range value through the data area of the last paint, so valueAt(200)
     * is the price that a click at y 200 picks.
     */
    private double valueAt(int y)
    {
        return plot.getRangeAxis().java2DToValue(y, chartPanel.getScreenDataArea(), plot.getRangeAxisEdge());
    }

    private double dateAt(int x)
    {
        return plot.getDomainAxis().java2DToValue(x, chartPanel.getScreenDataArea(), plot.getDomainAxisEdge());
    }

    private List<String> markerLines()
    {
        List<String> lines = new ArrayList<String>();
        Collection<?> markers = plot.getRangeMarkers(Layer.FOREGROUND);
        if (markers != null)
        {
            for (Object marker : markers)
            {
                // Every foreground range marker is taken to be a MyValueMarker; its lines are
                // collected in marker order.
                lines.addAll(((MyValueMarker) marker).getLines());
            }
        }
        return lines;
    }

    private List<String> annotationTexts(Class<? extends XYTextAnnotation> type)
    {
        List<String> texts = new ArrayList<String>();
        for (Object annotation : plot.getAnnotations())
        {
            if (type.isInstance(annotation))
            {
                texts.add(((XYTextAnnotation) annotation).getText());
            }
        }
        return texts;
    }

    private static boolean lineColourAround(BufferedImage image, int x, int y)
    {
        // Searches a 7 by 7 square around (x, y) for a pixel of exactly myGREENdark, which the
        // trendline tests take as the sign of a drawn line.
        for (int i = x - 3; i <= x + 3; i++)
        {
            for (int j = y - 3; j <= y + 3; j++)
            {
                if (image.getRGB(i, j) == MyColor.myGREENdark.getRGB())
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void plotReplacesOrAddsSeriesAndNormalizesOntoTheFirst()
    {
        // A series with the price flag lands in dataset 1.
        graph.plot(Arrays.asList(prices(10, 20, 15)));
        assertEquals(1, ((TimeSeriesCollection) plot.getDataset(1)).getSeriesCount());

        // The first series is not held, so the chart starts fresh. The tests expect the non-price
        // series in dataset 0 and the price dataset emptied. The held, normalized series' first
        // value 200 must read 10, the first value of "fresh".
        graph.plot(Arrays.asList(
            series("fresh", SymbolType.Index, PlotOptions.SOLID_LINE, false, false, false, 10, 30, 20),
            series("held", SymbolType.Index, PlotOptions.DASHED_LINE_CHANGE_COLOR, true, false, true, 200, 400, 0)));
        TimeSeriesCollection lines = (TimeSeriesCollection) plot.getDataset(0);
        assertEquals(2, lines.getSeriesCount());
        assertEquals("fresh", lines.getSeriesKey(0));
        assertEquals(0, ((TimeSeriesCollection) plot.getDataset(1)).getSeriesCount());
        assertEquals(10, lines.getSeries(1).getValue(0).doubleValue(), 1e-9);

        // A fresh chart's first series is not normalized onto the chart it replaces.
        graph.plot(Arrays.asList(series("alone", SymbolType.Index, PlotOptions.SOLID_LINE, false, false, true, 5, 7)));
        // lines was fetched before this plot, so the check also shows that dataset 0 stays the
        // same collection across plots.
        assertEquals(5, lines.getSeries(0).getValue(0).doubleValue(), 1e-9);

        // A first series without points is plotted empty, and nothing is normalized onto it.
        graph.plot(Arrays.asList(lateStart(),
            series("held", SymbolType.Index, PlotOptions.SOLID_LINE, true, false, true, 3, 4)));
        // lateStart plots empty, and the held normalized series then keeps its raw first value 3.
        assertEquals(0, lines.getSeries(0).getItemCount());
        assertEquals(3, lines.getSeries(1).getValue(0).doubleValue(), 1e-9);
    }

    @Test
    public void clickOnPriceChartShowsPriceBox()
    {
        graph.setPriceCurrency(EUR);
        graph.plot(Arrays.asList(prices(40, 50, 60)));
        paint();
        click(300, 200);
        double price = valueAt(200);
        // Change to Last is price / 60 × 100 − 100 against the last value 60; a click at price 66
        // would read 10.00.
        assertEquals(Arrays.asList(String.format("Price [EUR]: %10.2f", price),
            String.format("Change to Last [%%]: %10.2f", 100d / 60 * price - 100)), markerLines());
        assertEquals(markerLines(), annotationTexts(MyTextAnnotation.class));

        // With a buy price of 40, the box compares with it instead. It adds the growth over four
        // years: a price of 48.40 gives 1.21^(1/4) − 1, that is 4.88%.
        graph.drawBuyPrice(40d);
        click(300, 100);
        price = valueAt(100);
        assertEquals(Arrays.asList(String.format("Price [EUR]: %10.2f", price),
            String.format("Change to Buy [%%]: %10.2f", 100d / 40 * price - 100),
            String.format("ACGR 4y from Buy [%%]: %10.2f", (Math.pow(price / 40, 0.25) - 1) * 100)), markerLines());

        // An Index series gets a single unpadded Value line even though its price flag is set.
        graph.plot(Arrays.asList(series("index", SymbolType.Index, PlotOptions.SOLID_LINE, false, true, false, 1, 2)));
        paint();
        click(300, 200);
        assertEquals(Arrays.asList(String.format("Value: %.2f", valueAt(200))), markerLines());

        // Without points there is no last value to compare with.
        graph.plot(Arrays.asList(lateStart()));
        paint();
        click(300, 200);
        // Only the price line remains, since there are no points and so no last value.
        assertEquals(Arrays.asList(String.format("Price [EUR]: %10.2f", valueAt(200))), markerLines());
    }

    @Test
    public void buyAndSellPricesNeedAPickedPriceAndSellNeedsBuy()
    {
        graph.plot(Arrays.asList(prices(40, 50, 60)));
        paint();
        // No price has been clicked yet, so this buy price is expected to be ignored.
        graph.drawBuyPrice(45d);
        assertFalse(graph.hasBuyPrice());
        assertNull(graph.getCurrentPrice());

        click(300, 200);
        // The sell price is ignored without a buy price, and the current price stays the clicked
        // one.
        graph.drawSellPrice(70d);
        assertEquals(valueAt(200), graph.getCurrentPrice(), 1e-9);
        assertFalse(graph.hasBuyPrice());

        // Buy then sell both take effect, and the sell price becomes the current price.
        graph.drawBuyPrice(45d);
        graph.drawSellPrice(70d);
        assertTrue(graph.hasBuyPrice());
        assertEquals(70d, graph.getCurrentPrice(), 0);
    }

    @Test
    public void twoClicksDrawTrendlineWithItsGrowthBox()
    {
        graph.plot(Arrays.asList(series("revenue", SymbolType.Stock, PlotOptions.SOLID_LINE, false, false, false,
            100, 120, 110, 140)));
        paint();
        // The first click fixes the line's start; the move and the paint before the second click
        // let the chart follow the mouse before the line is closed.
        click(100, 300);
        move(500, 100);
        paint();
        click(500, 100);
        // The trendline keeps its points as whole milliseconds and float values.
        double years = ((long) dateAt(500) - (long) dateAt(100)) / (double) DAY / 365.25;
        // y 100 lies above y 300, so the value rises and the growth is positive.
        double growth = (Math.pow((float) valueAt(100) / (double) (float) valueAt(300), 1 / years) - 1) * 100;
        assertEquals(Arrays.asList(String.format("ACGR [%%]: %.2f", growth)),
            annotationTexts(MyTrendlineTextAnnotation.class));

        // The line's midpoint (300, 200) is expected in the trendline colour until trendline
        // drawing is switched off.
        assertTrue(lineColourAround(paint(), 300, 200));
        graph.setEnableDrawTrendLine(false);
        assertFalse(lineColourAround(paint(), 300, 200));

        // A line begun outside the data area is neither measured nor drawn, nor is the old one.
        click(5, 5);
        paint();
        click(5, 5);
        assertEquals(0, annotationTexts(MyTrendlineTextAnnotation.class).size());
        assertFalse(lineColourAround(paint(), 300, 200));

        // A single click only begins a line, so no growth box appears yet.
        click(200, 250);
        assertEquals(0, annotationTexts(MyTrendlineTextAnnotation.class).size());
    }

    @Test
    public void tracerSnapsCrosshairToNearestItem()
    {
        graph.plot(Arrays.asList(prices(10, 30, 20)));
        graph.setEnableTracer(true);
        paint();
        ValueAxis domain = plot.getDomainAxis();
        // Screen position of the second point (day 7, value 30).
        int x = (int) domain.valueToJava2D(FIRST_DAY + 7 * DAY, chartPanel.getScreenDataArea(),
            plot.getDomainAxisEdge());
        int y = (int) plot.getRangeAxis().valueToJava2D(30, chartPanel.getScreenDataArea(), plot.getRangeAxisEdge());
        // The mouse is placed 5 px right of and 20 px below that point. The crosshair is set while
        // drawing, through the anchor that the chart passes to the tracer, so the test paints
        // after moving.
        move(x + 5, y + 20);
        paint();
        // The date may be off by up to a day, but the value must be exactly the item's 30.
        assertEquals(FIRST_DAY + 7 * DAY, plot.getDomainCrosshairValue(), DAY);
        assertEquals(30, plot.getRangeCrosshairValue(), 1e-9);
    }

    @Test
    public void wheelUpNarrowsAndWheelDownWidensValueAxis()
    {
        graph.plot(Arrays.asList(prices(10, 30, 20)));
        paint();
        double span = plot.getRangeAxis().getRange().getLength();
        // Wheel rotation −1 (up) is expected to scale the range span by 0.8 and +1 (down) by 1.2;
        // a span of 25 becomes 20, then 24.
        chartPanel.dispatchEvent(new MouseWheelEvent(chartPanel, MouseEvent.MOUSE_WHEEL, 0, 0, 300, 200, 0, false,
            MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
        assertEquals(span * 0.8, plot.getRangeAxis().getRange().getLength(), 1e-9);
        chartPanel.dispatchEvent(new MouseWheelEvent(chartPanel, MouseEvent.MOUSE_WHEEL, 0, 0, 300, 200, 0, false,
            MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
        assertEquals(span * 0.8 * 1.2, plot.getRangeAxis().getRange().getLength(), 1e-9);
    }

    @Test
    public void alertsAddAndRemoveTheirLines()
    {
        graph.plot(Arrays.asList(prices(40, 50, 60)));
        // No price currency was set in this test, so the EUR in the labels comes from the alerts.
        // Each hyphen in a type becomes a space, and prices show two decimals.
        graph.addAlerts(Arrays.asList(new EventSetAlertResult("Stop-Loss", EUR, 38),
            new EventSetAlertResult("Take-Profit", EUR, 70)));
        List<String> expected = Arrays.asList("Stop Loss [EUR]: 38.00", "Take Profit [EUR]: 70.00");
        assertEquals(expected, markerLines());
        // Every alert adds both a marker and a text annotation with the same text.
        assertEquals(expected, annotationTexts(MyTextAnnotation.class));

        // Removing alerts is expected to clear both markers and annotations.
        graph.removeAlerts();
        assertEquals(0, markerLines().size());
        assertEquals(0, annotationTexts(MyTextAnnotation.class).size());
    }

    @Test
    public void freshChartStartsColourCycle()
    {
        // Each round starts a fresh chart, since its first series is not held. After the second
        // round, series 0 and 1 of renderer 0 must still get different paints.
        for (int chart = 0; chart < 2; chart++)
        {
            graph.plot(Arrays.asList(prices(1, 2),
                series("held", SymbolType.Stock, PlotOptions.SOLID_LINE_CHANGE_COLOR, true, false, false, 1, 2)));
        }
        assertNotEquals(plot.getRenderer(0).getSeriesPaint(0), plot.getRenderer(0).getSeriesPaint(1));
    }
}
