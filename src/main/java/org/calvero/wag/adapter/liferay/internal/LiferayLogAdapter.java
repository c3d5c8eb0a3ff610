package org.calvero.wag.adapter.liferay.internal;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;

import java.text.MessageFormat;
import java.util.Properties;

import org.calvero.logging.Logger;

/**
 *	Liferay log adapter.
 */
public class LiferayLogAdapter implements Logger
{
	/**
	 * An empty name selects the anonymous logger used by the default constructor.
	 */
	private static final String 		ANONYMOUS_LOGGER_NAME			= "";

	private final String 				loggerName;
	private final Log 					delegateLogger;


	/**
	 *	Default constructor.
	 *  Will create a logger instance with an empty anonymous name.
	 */
	public LiferayLogAdapter()
	{
		this( ANONYMOUS_LOGGER_NAME );
	}


	/**
	 *	Standard log initializer.
	 *
	 *	@param	clazz	Class to identify the logger.
	 */
	public LiferayLogAdapter( Class<?> clazz )
	{
		// A null class fails here with a NullPointerException before any logger is looked up.
		this( clazz.getName() );
	}


	/**
	 *	Standard log initializer.
	 *
	 *	@param	loggerName	Logger name.
	 */
	public LiferayLogAdapter( String loggerName )
	{
		// The delegate is resolved once per adapter and kept for its lifetime.
		delegateLogger = LogFactoryUtil.getLog( loggerName );
		this.loggerName = loggerName;
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public String getName()
	{
		return getLoggerName();
	}


	/**
	 *	Will never change the log level.
	 *
	 *	{@inheritDoc}
	 */
	@Override
	public boolean setLogLevel( String logLevel )
	{
		// Levels are controlled by the portal's log configuration, so the request is ignored and
		// false reports that nothing changed.
		return false;
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public boolean isLoggingDebugs()
	{
		return getDelegateLogger().isDebugEnabled();
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public boolean isLoggingInfos()
	{
		return getDelegateLogger().isInfoEnabled();
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public boolean isLoggingWarnings()
	{
		return getDelegateLogger().isWarnEnabled();
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public boolean isLoggingErrors()
	{
		return getDelegateLogger().isErrorEnabled();
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public void logDebug( String message, Object... params )
	{
		getDelegateLogger().debug( formatMessage( message, params ) );
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public void logInfo( String message, Object... params )
	{
		getDelegateLogger().info( formatMessage( message, params ) );
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public void logWarning( String message, Object... params )
	{
		getDelegateLogger().warn( formatMessage( message, params ) );
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public void logWarning( String message, Throwable exception )
	{
		// The message goes out without parameters, so any "{0}" in it is logged as is; the
		// exception follows as a separate warn entry.
		logWarning( message );
		getDelegateLogger().warn( exception );
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public void logError( String message, Object... params )
	{
		getDelegateLogger().error( formatMessage( message, params ) );
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public void logError( String message, Throwable exception )
	{
		// Message and exception are logged as two separate error entries.
		logError( message );
		getDelegateLogger().error( exception );
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public void logException( Throwable ex )
	{
		// Exceptions logged through this method are reported at warn level, not error.
		getDelegateLogger().warn( ex );
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public void initialize( Properties properties )
	{
		//	Needs not to do anything
	}


	/**
	 *	Will format with MessageFormat if {0} is detected within the template.
	 *
	 *	@param	template	Template arguments might not be matched.
	 *	@param	args		Arguments according to the {0} placeholders.
	 *	@return	String		The rendered message.
	 */
	protected String formatMessage( String template, Object... args )
	{
		// Only a literal "{0}" with at least one argument triggers formatting, so a template using
		// just "{1}" is returned unformatted, and arguments without placeholders are dropped
		// silently.
		boolean isMessageFormatNecessary = template.contains( "{0}" ) && args.length > 0;

		if( isMessageFormatNecessary )
		{
			// MessageFormat treats single quotes as escapes, so a quote in the template must be
			// doubled or text after it is not formatted.
			return MessageFormat.format( template, args );
		}

		return template;
	}


	/**
	 *	@return	String	The logger name.
	 */
	protected String getLoggerName()
	{
		return loggerName;
	}


	/**
	 *	@return	Log	The delegating logger.
	 */
	protected Log getDelegateLogger()
	{
		return delegateLogger;
	}
}
