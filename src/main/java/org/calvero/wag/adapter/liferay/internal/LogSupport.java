package org.calvero.wag.adapter.liferay.internal;

import org.calvero.logging.Logger2Logger;
import org.calvero.logging.LoggerFactory;
import org.calvero.logging.LoggerFactoryProvider;

/**
 *	Initializes the PF to LR log mapping and offers the component logger.
 */
public class LogSupport
{
	private static final String 		COMPONENT_LOGGER_ID								= "org.calvero.wag.liferay";
	private static final Logger2Logger	LOGGER;

	// @formatter:off
	public static final String 			PFWAGLR0001 									= "PFWAGLR0001";
	public static final String 			PFWAGLR0002 									= "PFWAGLR0002";
	public static final String 			PFWAGLR0003 									= "PFWAGLR0003";
	public static final String 			PFWAGLR0004 									= "PFWAGLR0004";
	public static final String 			PFWAGLR0005 									= "PFWAGLR0005";
	public static final String 			PFWAGLR0006 									= "PFWAGLR0006";
	public static final String 			PFWAGLR0007 									= "PFWAGLR0007";
	public static final String 			PFWAGLR0008 									= "PFWAGLR0008";
	public static final String 			PFWAGLR0009 									= "PFWAGLR0009";
	public static final String 			PFWAGLR0010 									= "PFWAGLR0010";
	public static final String 			PFWAGLR0011 									= "PFWAGLR0011";
	public static final String			PFWAGLR0012 									= "PFWAGLR0012";
	public static final String			PFWAGLR0013 									= "PFWAGLR0013";
	public static final String			PFWAGLR0014 									= "PFWAGLR0014";
	public static final String 			PFWAGLR0015 									= "PFWAGLR0015";
	public static final String 			PFWAGLR0016 									= "PFWAGLR0016";
	public static final String 			PFWAGLR0017 									= "PFWAGLR0017";
	// @formatter:on

	static
	{
		//	The mapping has to be installed before the component logger is created.
		initializeLogMapping();
		// The component logger is taken from the default factory, so it is created only after the
		// mapping is registered.
		LOGGER = createComponentLogger();
		// Runs once, when the class is first loaded, and uses the message id for this event.
		getComponentLogger().infof( "[%s] Installed PF to LRP log mapping", PFWAGLR0001 );
	}


	/**
	 *	@return	Logger2Logger	The component's logger.
	 */
	public static Logger2Logger getComponentLogger()
	{
		return LOGGER;
	}


	/**
	 * 	Will register the LRPL logger factory if the mapping is missing.
	 */
	private static void initializeLogMapping()
	{
		// Looks up whatever factory the provider returns for the LRPL name.
		LoggerFactory loggerFactory = LoggerFactoryProvider.getLoggerFactory( LiferayLogAdapterFactory.LRPL );

		// The mapping counts as present only when the returned factory is the LRPL one; any other
		// result leads to registration.
		boolean lrLogMappingIsMissing = !( loggerFactory instanceof LiferayLogAdapterFactory );

		if( lrLogMappingIsMissing )
		{
			// Registration happens inside static initialization, so it happens only once per class
			// loader.
			LoggerFactoryProvider.register( new LiferayLogAdapterFactory() );
		}
	}


	/**
	 *	@return	Logger2Logger	The component's logger.
	 */
	private static Logger2Logger createComponentLogger()
	{
		// The default factory is used here, not the LRPL one looked up explicitly.
		LoggerFactory loggerFactory = LoggerFactoryProvider.getLoggerFactory();

		// Wraps the logger so callers can use the infof style used in the static block.
		return new Logger2Logger( loggerFactory.getLogger( COMPONENT_LOGGER_ID ) );
	}


	/**
	 *	Empty private constructor to prevent instantiation.
	 */
	private LogSupport()
	{
	}
}
