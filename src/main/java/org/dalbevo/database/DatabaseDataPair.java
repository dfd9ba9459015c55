package org.dalbevo.database;

import java.util.Currency;
import java.util.Date;

/**
 * One dated value of a series, in its currency (null where the value has none).
 */
public class DatabaseDataPair
{
    private final Date date;
    private final Double value;
    private final Currency currency;

    public DatabaseDataPair(Date date, Double value, Currency currency)
    {
        this.date = date;
        this.value = value;
        this.currency = currency;
    }

    public Date getDate()
    {
        return date;
    }

    /**
     * Boxed; arithmetic on a null value throws NullPointerException.
     */
    public Double getValueDouble()
    {
        return value;
    }
}
