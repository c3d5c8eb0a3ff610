package org.calvero.logging;

import java.util.Properties;

/**
 *	Stand-in for the maker's logging library: a named logger.
 */
public interface Logger
{
	String getName();

	boolean setLogLevel( String logLevel );

	boolean isLoggingDebugs();

	boolean isLoggingInfos();

	boolean isLoggingWarnings();

	boolean isLoggingErrors();

	void logDebug( String message, Object... params );

	void logInfo( String message, Object... params );

	void logWarning( String message, Object... params );

	void logWarning( String message, Throwable exception );

	void logError( String message, Object... params );

	void logError( String message, Throwable exception );

	void logException( Throwable ex );

	void initialize( Properties properties );
}
