package org.dalbevo.centrallookup;

import java.util.Currency;

/**
 * One alert set on a symbol: its type (such as "Stop-Loss"), currency and price.
 */
public class EventSetAlertResult
{
    /**
     * The tests expect type "Stop-Loss" in EUR to be shown as "Stop Loss [EUR]: 38.00".
     */
    private final String type;
    private final Currency currency;
    private final double price;

    public EventSetAlertResult(String type, Currency currency, double price)
    {
        this.type = type;
        this.currency = currency;
        this.price = price;
    }

    public String getType()
    {
        return type;
    }

    public Currency getCurrency()
    {
        return currency;
    }

    public double getPrice()
    {
        return price;
    }
}
