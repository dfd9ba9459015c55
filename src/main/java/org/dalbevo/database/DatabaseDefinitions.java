/*
 * Holds the kinds of symbol that a plotted series can belong to.
 */
package org.dalbevo.database;

public class DatabaseDefinitions
{
    public enum SymbolType
    {
        Stock, Index
    }
}
