package org.calvero.logging;

/**
 *	Stand-in for the maker's logging library: a {@link Logger2} over a {@link Logger}; a message is
 *	formatted only when the logger's level lets it through.
 */
public class Logger2Logger implements Logger2
{
	private final Logger				logger;


	public Logger2Logger( Logger logger )
	{
		this.logger = logger;
	}


	@Override
	public void debugf( String format, Object... args )
	{
		if( logger.isLoggingDebugs() )
		{
			logger.logDebug( String.format( format, args ) );
		}
	}


	@Override
	public void infof( String format, Object... args )
	{
		if( logger.isLoggingInfos() )
		{
			logger.logInfo( String.format( format, args ) );
		}
	}


	@Override
	public void infof( Throwable ex, String format, Object... args )
	{
		if( logger.isLoggingInfos() )
		{
			logger.logInfo( String.format( format, args ) + ": " + ex );
		}
	}


	@Override
	public boolean isDebugEnabled()
	{
		return logger.isLoggingDebugs();
	}
}
