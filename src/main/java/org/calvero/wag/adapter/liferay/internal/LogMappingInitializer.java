/*
 * Names the factory registered as LRPL for the logging binding and reports a fixed priority of 10.
 */
package org.calvero.wag.adapter.liferay.internal;

import org.calvero.logging.LogBindingInitializer;

/**
 *	Liferay logger factory initializer.
 */
public class LogMappingInitializer implements LogBindingInitializer
{
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public int getPriority()
	{
		return 10;
	}


	/**
	 *	{@inheritDoc}
	 */
	@Override
	public String getLoggerFactoryName()
	{
		return LiferayLogAdapterFactory.LRPL;
	}
}
