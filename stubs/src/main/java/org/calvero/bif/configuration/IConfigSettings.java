package org.calvero.bif.configuration;

/**
 *	Stand-in for the maker's configuration library: named settings.
 */
public interface IConfigSettings
{
	/**
	 *	@return	String	The value of the setting, or null when it is not set.
	 */
	String getValue( String name );
}
