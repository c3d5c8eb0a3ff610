package org.calvero.web;

import javax.servlet.http.HttpServletRequest;

/**
 *	Stand-in for the maker's web library: the URL a request came to.
 */
public class UniformResourceLocator
{
	private final String				url;


	public UniformResourceLocator( HttpServletRequest request )
	{
		String query = request.getQueryString();

		url = request.getRequestURL() + ( query == null ? "" : "?" + query );
	}


	/**
	 *	@return	String	The full URL, query included.
	 */
	@Override
	public String toString()
	{
		return url;
	}
}
