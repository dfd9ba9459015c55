/*
 * Logs a reported exception at severe level, with its message as the log text and its stack trace
 * attached.
 */
package org.dalbevo.issuetracker;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IssueTracker
{
    private static final Logger LOGGER = Logger.getLogger(IssueTracker.class.getName());

    public static void reportIssue(Exception exception)
    {
        LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
    }
}
