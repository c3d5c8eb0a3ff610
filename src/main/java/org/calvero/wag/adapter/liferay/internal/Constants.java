package org.calvero.wag.adapter.liferay.internal;

/**
 *	Shared constants.
 */
public class Constants
{
	/**
	 * Key under which a logout callback is stored; keep it unique across adapters.
	 */
	public static final String LOGOUT_CALLBACK 					= "org.calvero.wag.adapter.liferay:LogoutCallback";


	/**
	 *	Empty private constructor to prevent instantiation.
	 */
	private Constants()
	{
	}
}
