/*
 * Carries a series' symbol type. The chart test shows that a clicked price series of type Index
 * gets a plain value line rather than price lines.
 */
package org.dalbevo.database;

public class DatabaseSymbol
{
    private final DatabaseDefinitions.SymbolType symbolType;

    public DatabaseSymbol(DatabaseDefinitions.SymbolType symbolType)
    {
        this.symbolType = symbolType;
    }

    public DatabaseDefinitions.SymbolType getSymbolType()
    {
        return symbolType;
    }
}
