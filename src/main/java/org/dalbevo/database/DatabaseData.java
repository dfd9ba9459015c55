package org.dalbevo.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The pairs of one series, in the order they were added.
 */
public class DatabaseData implements Iterable<DatabaseDataPair>
{
    /**
     * Unsorted and duplicates kept; a series' last pair is simply the last one added.
     */
    private final List<DatabaseDataPair> pairs = new ArrayList<DatabaseDataPair>();

    public void add(DatabaseDataPair pair)
    {
        pairs.add(pair);
    }

    @Override
    public Iterator<DatabaseDataPair> iterator()
    {
        return pairs.iterator();
    }
}
