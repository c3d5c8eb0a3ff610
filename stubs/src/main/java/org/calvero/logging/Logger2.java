package org.calvero.logging;

/**
 *	Stand-in for the maker's logging library: a logger taking String.format templates.
 */
public interface Logger2
{
	void debugf( String format, Object... args );

	void infof( String format, Object... args );

	void infof( Throwable ex, String format, Object... args );

	boolean isDebugEnabled();
}
