package org.calvero.bif.configuration;

/**
 *	Stand-in for the maker's configuration library: settings that can't be used.
 */
public class ConfigurationException extends Exception
{
	private static final long			serialVersionUID				= 1L;


	public ConfigurationException( String message )
	{
		super( message );
	}
}
