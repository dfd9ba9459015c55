/*
 * Builds a two-row window on the Swing event thread. The upper chart plots a weekly stock price
 * series with an index held on the same chart and normalized onto it, adds a stop-loss alert at 38
 * EUR and turns the tracer on. The lower chart plots one series sampled every 13 weeks with
 * neither the price nor the hold flag, so clicks there draw trendlines instead of price boxes.
 * Every series comes from series(), which fabricates five years of growing, wavy values.
 */
package org.dalbevo.analysisgraph;

import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.dalbevo.analysiscontroller.AnalysisGraph;
import org.dalbevo.analysiscontroller.AnalysisGraphData;
import org.dalbevo.centrallookup.EventSetAlertResult;
import org.dalbevo.database.DatabaseData;
import org.dalbevo.database.DatabaseDataPair;
import org.dalbevo.database.DatabaseDefinitions;
import org.dalbevo.database.DatabaseSymbol;

/**
 * Plays the host: a window with a stock price chart (click for a price box, tracer on) and a chart
 * without prices, where two clicks draw a trendline with its growth rate.
 */
public class AnalysisGraphExample
{
    public static void main(String[] args)
    {
        // Swing components are created and shown on the event dispatch thread.
        SwingUtilities.invokeLater(AnalysisGraphExample::show);
    }

    private static void show()
    {
        JFrame frame = new JFrame("Analysis charts");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setLayout(new GridLayout(2, 1));

        JPanel pricePanel = new JPanel();
        // The chart adds its ChartPanel into the given panel, so only the panel is placed in the
        // frame.
        AnalysisGraph prices = new AnalysisGraphJfreeChart(pricePanel);
        prices.setTransferHandler(new TransferHandler(null));
        // Set before plotting, so that price box labels read like Price [EUR].
        prices.setPriceCurrency(Currency.getInstance("EUR"));
        prices.plot(Arrays.asList(
            series("ACME", DatabaseDefinitions.SymbolType.Stock, 40, 0.02, 1, AnalysisGraphData.PlotOptions.SOLID_LINE,
                false, true, false),
            series("Sector index", DatabaseDefinitions.SymbolType.Index, 900, 0.01, 1,
                AnalysisGraphData.PlotOptions.DASHED_LINE_CHANGE_COLOR, true, false, true)));
        prices.addAlerts(Collections.singletonList(
            new EventSetAlertResult("Stop-Loss", Currency.getInstance("EUR"), 38)));
        prices.setEnableTracer(true);
        frame.add(pricePanel);

        JPanel financialsPanel = new JPanel();
        AnalysisGraph financials = new AnalysisGraphJfreeChart(financialsPanel);
        financials.setTransferHandler(new TransferHandler(null));
        financials.plot(Collections.singletonList(
            series("ACME revenue", DatabaseDefinitions.SymbolType.Stock, 100, 0.08, 13,
                AnalysisGraphData.PlotOptions.SOLID_LINE_DOTTED, false, false, false)));
        frame.add(financialsPanel);

        frame.pack();
        frame.setVisible(true);
    }

    /**
     * A made-up series over five years from start, a value every given number of weeks, growing by
     * growth a year.
     */
    private static AnalysisGraphData series(String title, DatabaseDefinitions.SymbolType type, double start,
        double growth, int weeks, AnalysisGraphData.PlotOptions options, boolean hold, boolean prices,
        boolean normalized)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -5);
        Date startDate = calendar.getTime();
        DatabaseData data = new DatabaseData();
        for (int week = 0; week <= 5 * 52; week += weeks)
        {
            // The calendar moves before each point is added, so the first point lies one step
            // after startDate, and with 13-week steps the 21st point lies 273 weeks on.
            calendar.add(Calendar.WEEK_OF_YEAR, weeks);
            // Compound growth times a ±10% wave with a period of 16π (about 50) weeks. For start
            // 40 and growth 0.02 at week 52, this is 40 × 1.02 × (1 + 0.1 × sin 6.5) ≈ 41.68.
            double value = start * Math.pow(1 + growth, week / 52d) * (1 + 0.1 * Math.sin(week / 8d));
            data.add(new DatabaseDataPair(calendar.getTime(), value, null));
        }
        return new AnalysisGraphData(title, new DatabaseSymbol(type), data, startDate, options, hold, prices,
            normalized, false);
    }
}
