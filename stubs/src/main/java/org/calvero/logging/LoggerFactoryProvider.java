package org.calvero.logging;

import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *	Stand-in for the maker's logging library: the registry of logger factories.
 */
public class LoggerFactoryProvider
{
	private static final List<LoggerFactory>	FACTORIES		= new CopyOnWriteArrayList<>();


	public static void register( LoggerFactory loggerFactory )
	{
		FACTORIES.add( loggerFactory );
	}


	/**
	 *	@return	LoggerFactory	The factory registered under the name, or null.
	 */
	public static LoggerFactory getLoggerFactory( String name )
	{
		for( LoggerFactory loggerFactory : FACTORIES )
		{
			if( loggerFactory.getName().equals( name ) )
			{
				return loggerFactory;
			}
		}
		return null;
	}


	/**
	 *	@return	LoggerFactory	The factory named by the highest-priority binding, else the first
	 *							registered one, or null while none is.
	 */
	public static LoggerFactory getLoggerFactory()
	{
		LogBindingInitializer binding = null;

		for( LogBindingInitializer candidate : ServiceLoader.load( LogBindingInitializer.class ) )
		{
			if( binding == null || candidate.getPriority() > binding.getPriority() )
			{
				binding = candidate;
			}
		}
		LoggerFactory loggerFactory = binding == null ? null : getLoggerFactory( binding.getLoggerFactoryName() );

		if( loggerFactory == null && !FACTORIES.isEmpty() )
		{
			return FACTORIES.get( 0 );
		}
		return loggerFactory;
	}
}
