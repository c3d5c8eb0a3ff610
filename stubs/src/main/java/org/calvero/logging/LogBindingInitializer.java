package org.calvero.logging;

/**
 *	Stand-in for the maker's logging library: a service, found by java.util.ServiceLoader, naming the
 *	factory to take as the default; the highest priority wins.
 */
public interface LogBindingInitializer
{
	int getPriority();

	String getLoggerFactoryName();
}
