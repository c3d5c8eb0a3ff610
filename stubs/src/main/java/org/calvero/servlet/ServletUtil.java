package org.calvero.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 *	Stand-in for the maker's servlet library: request helpers.
 */
public class ServletUtil
{
	private static final ServletUtil	CURRENT							= new ServletUtil();


	public static ServletUtil current()
	{
		return CURRENT;
	}


	/**
	 *	@return	boolean	true for a request sent by a script (XMLHttpRequest).
	 */
	public boolean isAJAX( HttpServletRequest request )
	{
		return "XMLHttpRequest".equals( request.getHeader( "X-Requested-With" ) );
	}
}
