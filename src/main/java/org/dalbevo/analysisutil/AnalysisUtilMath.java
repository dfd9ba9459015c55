package org.dalbevo.analysisutil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.dalbevo.database.DatabaseData;
import org.dalbevo.database.DatabaseDataPair;

/**
 * Growth rates of a series, in percent.
 */
public class AnalysisUtilMath
{
    private static final double DAYS_PER_YEAR = 365.25;
    /**
     * 86,400,000 ms; years of 365.25 days average out leap years.
     */
    private static final double MILLISECONDS_PER_DAY = 24d * 60 * 60 * 1000;

    /**
     * The annual compound growth rate from the first pair to the last.
     *
     * @return the rate in percent, or null with fewer than two pairs or no time between them
     */
    public static Double computeACGRfromTwoPoints(DatabaseData data)
    {
        List<DatabaseDataPair> pairs = toList(data);
        // First and last are taken by insertion order, not by date.
        if (pairs.size() < 2)
        {
            return null;
        }
        return computeACGR(pairs.get(0), pairs.get(pairs.size() - 1));
    }

    /**
     * The annual compound growth rate over the last years of the data: from the latest pair dated
     * no later than that many calendar years before the last pair, to the last pair.
     *
     * @return the rate in percent, or null where the data does not reach back that far
     */
    public static Double computeACGR(DatabaseData data, int years)
    {
        List<DatabaseDataPair> pairs = toList(data);
        if (pairs.isEmpty())
        {
            return null;
        }
        DatabaseDataPair last = pairs.get(pairs.size() - 1);
        // Uses the default time zone and calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(last.getDate());
        // Calendar clamps leap days: 29 February minus one year gives 28 February.
        calendar.add(Calendar.YEAR, -years);
        Date limit = calendar.getTime();
        DatabaseDataPair start = null;
        for (DatabaseDataPair pair : pairs)
        {
            // Keeps the latest pair at or before the limit; of several pairs on that same date,
            // the first one met stays.
            if (!pair.getDate().after(limit) && (start == null || pair.getDate().after(start.getDate())))
            {
                start = pair;
            }
        }
        if (start == null)
        {
            return null;
        }
        return computeACGR(start, last);
    }

    private static Double computeACGR(DatabaseDataPair first, DatabaseDataPair last)
    {
        // 730.5 days between the pairs give 2.0 years.
        double years = (last.getDate().getTime() - first.getDate().getTime()) / MILLISECONDS_PER_DAY / DAYS_PER_YEAR;
        // Equal dates would raise to the power 1/0, so null instead.
        if (years == 0)
        {
            return null;
        }
        // 100 growing to 121 over 2 years gives (1.21^0.5 − 1) × 100 = 10 percent.
        return (Math.pow(last.getValueDouble() / first.getValueDouble(), 1 / years) - 1) * 100;
    }

    private static List<DatabaseDataPair> toList(DatabaseData data)
    {
        List<DatabaseDataPair> pairs = new ArrayList<DatabaseDataPair>();
        for (DatabaseDataPair pair : data)
        {
            pairs.add(pair);
        }
        return pairs;
    }
}
