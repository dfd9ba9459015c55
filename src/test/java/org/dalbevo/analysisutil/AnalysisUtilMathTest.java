/*
 * Tests the compound annual growth rate helpers in AnalysisUtilMath against small series built by
 * the data helper, checking both the percentage result and the null returned when the data cannot
 * support a rate.
 */
package org.dalbevo.analysisutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.dalbevo.database.DatabaseData;
import org.dalbevo.database.DatabaseDataPair;

public class AnalysisUtilMathTest
{
    /**
     * Reads the arguments as alternating date and value, so an odd count fails on the missing
     * value.
     */
    private static DatabaseData data(Object... datesAndValues)
    {
        DatabaseData data = new DatabaseData();
        for (int i = 0; i < datesAndValues.length; i += 2)
        {
            data.add(new DatabaseDataPair((Date) datesAndValues[i], (Double) datesAndValues[i + 1], null));
        }
        return data;
    }

    private static Date year(int year)
    {
        return new GregorianCalendar(year, 0, 1).getTime();
    }

    @Test
    public void growthFromFirstToLastPair()
    {
        // Uses 365.25-day years; 100 to 121 over two years is 10 percent per year, and the middle
        // pair is ignored.
        long twoYears = (long) (2 * 365.25 * 24 * 60 * 60 * 1000);
        assertEquals(10.0, AnalysisUtilMath.computeACGRfromTwoPoints(
            data(new Date(0), 100d, new Date(twoYears / 2), 500d, new Date(twoYears), 121d)), 1e-9);
        assertNull(AnalysisUtilMath.computeACGRfromTwoPoints(data(new Date(0), 100d)));
    }

    @Test
    public void growthOverLastYearsStartsAtLatestPairBeforeThem()
    {
        DatabaseData data = data(year(2015), 80d, year(2016), 100d, year(2018), 300d, year(2020), 121d);
        // Six years back from 2020 reaches before 2015, so no start pair exists.
        assertEquals((Math.sqrt(1.1) - 1) * 100, AnalysisUtilMath.computeACGR(data, 4), 1e-9);
        assertNull(AnalysisUtilMath.computeACGR(data, 6));
    }
}
