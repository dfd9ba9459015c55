package org.dalbevo.analysiscontroller;

import java.util.Date;

import org.dalbevo.database.DatabaseData;
import org.dalbevo.database.DatabaseSymbol;

/**
 * One series to plot, with the settings it is drawn with.
 */
public class AnalysisGraphData
{
    public enum PlotOptions
    {
        /**
         * The eight values are every combination of solid or dashed, with or without dots, keeping
         * or changing colour.
         */
        SOLID_LINE, SOLID_LINE_CHANGE_COLOR, SOLID_LINE_DOTTED, SOLID_LINE_DOTTED_CHANGE_COLOR,
        DASHED_LINE, DASHED_LINE_CHANGE_COLOR, DASHED_LINE_DOTTED, DASHED_LINE_DOTTED_CHANGE_COLOR
    }

    /**
     * Every field but normalized is final, so one instance describes one fixed series.
     */
    private final String title;
    private final DatabaseSymbol symbol;
    private final DatabaseData data;
    private final Date startDate;
    private final PlotOptions plotOptions;
    private final boolean hold;
    /**
     * Boxed, so null is accepted here and handed back as is by canSetAlerts().
     */
    private final Boolean canSetAlerts;
    /**
     * Not final: setPropertyNormalized can change it after construction.
     */
    private boolean normalized;
    private final boolean trend;

    /**
     * @param startDate only pairs whose day starts after it are plotted
     * @param hold true adds the series to the plotted ones, false starts a fresh chart with it
     * @param canSetAlerts true for a price series: drawn with a mountain, a click shows a price box
     * @param normalized scales the series onto the first plotted one
     * @param trend a trend series reuses the scaling of the normalized series before it
     */
    public AnalysisGraphData(String title, DatabaseSymbol symbol, DatabaseData data, Date startDate,
        PlotOptions plotOptions, boolean hold, Boolean canSetAlerts, boolean normalized, boolean trend)
    {
        this.title = title;
        this.symbol = symbol;
        this.data = data;
        this.startDate = startDate;
        this.plotOptions = plotOptions;
        this.hold = hold;
        this.canSetAlerts = canSetAlerts;
        this.normalized = normalized;
        this.trend = trend;
    }

    public String getTitle()
    {
        return title;
    }

    public DatabaseSymbol getSymbol()
    {
        return symbol;
    }

    public DatabaseData getData()
    {
        return data;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public PlotOptions getPlotOptions()
    {
        return plotOptions;
    }

    public boolean isHold()
    {
        return hold;
    }

    public Boolean canSetAlerts()
    {
        return canSetAlerts;
    }

    public boolean isNormalized()
    {
        return normalized;
    }

    public boolean isTrend()
    {
        return trend;
    }

    /**
     * The only setter; no other property of a series changes once it is built.
     */
    public void setPropertyNormalized(boolean normalized)
    {
        this.normalized = normalized;
    }
}
