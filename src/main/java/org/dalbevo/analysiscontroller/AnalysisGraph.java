/*
 * Declares what a host calls on a chart: plotting series, alert and buy or sell price lines, the
 * price currency, and the tracer and trendline switches.
 */
package org.dalbevo.analysiscontroller;

import java.awt.event.MouseListener;
import java.util.Currency;
import java.util.List;

import javax.swing.TransferHandler;

import org.dalbevo.centrallookup.EventSetAlertResult;

/**
 * The chart as its host program drives it.
 */
public interface AnalysisGraph
{
    void setTransferHandler(TransferHandler transferHandler);

    void plot(List<AnalysisGraphData> data);

    void resetColor();

    void addMouseListener(MouseListener mouseListener);

    boolean hasPrice();

    boolean hasBuyPrice();

    void addAlerts(List<EventSetAlertResult> alerts);

    void removeAlerts();

    void setEnableTracer(boolean selected);

    void setEnableDrawTrendLine(boolean selected);

    void setPriceCurrency(Currency currency);

    /**
     * The chart test expects a buy price to take effect only after a click has picked a price, and
     * a sell price only after a buy price.
     */
    void drawBuyPrice(Double price);

    void drawSellPrice(Double price);

    Double getCurrentPrice();
}
