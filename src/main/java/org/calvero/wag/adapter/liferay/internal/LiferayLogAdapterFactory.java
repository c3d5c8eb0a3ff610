/*
 * Hands out a new LiferayLogAdapter on every call and reports LRPL as its name, the key LogSupport
 * looks up before registering this factory.
 */
package org.calvero.wag.adapter.liferay.internal;

import org.calvero.logging.Logger;
import org.calvero.logging.LoggerFactory;

/**
 *	Liferay log adapter factory.
 */
public class LiferayLogAdapterFactory implements LoggerFactory
{
	/**
	 * Shared with LogMappingInitializer, so changing it changes both names together.
	 */
	public static final String 		LRPL 							= "LRPL";


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public Logger getLogger( Class<?> clazz )
	{
		return new LiferayLogAdapter( clazz );
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public Logger getLogger( String loggerId )
	{
		return new LiferayLogAdapter( loggerId );
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public Logger createLogger()
	{
		return new LiferayLogAdapter();
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public String getName()
	{
		return LRPL;
	}
}
