package de.cytelin.secom.basics;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stream handler that opens a {@link CustomUrlConnection} for a URL.
 *
 */
class CustomUrlStreamHandler extends URLStreamHandler {

	/**
	 * Every call returns a new connection for the given URL.
	 */
	@Override
	protected URLConnection openConnection(URL url) {
		return new CustomUrlConnection(url);
	}

}
