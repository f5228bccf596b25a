package de.cytelin.secom.basics;

import java.net.URL;
import java.net.URLConnection;

/**
 * Connection for the app's own URL scheme. Such URLs are only parsed, never opened, so
 * connecting does nothing.
 */
class CustomUrlConnection extends URLConnection {

	CustomUrlConnection(URL url) {
		super(url);
	}

	@Override
	public void connect() {
	}
}
