package org.calvero.logging;

/**
 *	Stand-in for the maker's logging library: creates loggers and is registered under its name.
 */
public interface LoggerFactory
{
	Logger getLogger( Class<?> clazz );

	Logger getLogger( String loggerId );

	Logger createLogger();

	String getName();
}
