/*
 * Declares typed getters and setters for stored settings. These include the key-pair storage,
 * port, video compression, data limits for Wi-Fi and mobile, resend, status and picture, composing
 * and online sharing, last message id, edition flags and two timestamps.
 */
package de.cytelin.secom.wrapper.cp2psl;

import de.cytelin.secom.wrapper.basic.IDataStorage;

public interface IPreferences {

	public IDataStorage getKeyPairDataStorage();

	boolean get_CS_PREF_DISPLAYED_KEY();

	int get_CS_PREF_PORT_KEY();
	void set_CS_PREF_PORT_KEY(int port);
	int get_CS_PREF_COMPRESS_VIDEO_KEY();
	int get_CS_PREF_MAXDATA_WIFI_KEY();
	int get_CS_PREF_MAXDATA_3G_KEY();
	boolean get_AUTOMATIC_RESEND();
	String get_CS_MY_STATUS_KEY();
	void set_CS_MY_STATUS_KEY(String statusString);
	void set_CS_MY_PIC_KEY(String string);
	boolean get_CS_PREF_COMPOSING_KEY();
	boolean get_CS_PREF_ONLINE_KEY();

	public void set_CS_LAST_MESSAGE_ID(long newValue);
	public long get_CS_LAST_MESSAGE_ID();

	public boolean isSpecialEdition();
	long getSpecialEditionID();
	boolean isHavelland();
	boolean isMobilisec();

	void set_CS_LAST_NOT_REG_NOTIFY(long newValue);
	long get_CS_LAST_NOT_REG_NOTIFY();
	void set_CS_LAST_AUTO_ADMIN_CHECK(long newValue);
	long get_CS_LAST_AUTO_ADMIN_CHECK();

	String getPhonenumber();

	/**
	 * Untyped fallback: any key can be read or written as a String, an int or a long through these
	 * pairs.
	 */
	String get_PREF_STRING(String key);
	void set_PREF_STRING(String key, String value);
	int get_PREF_CINT(String key);
	void set_PREF_CINT(String key, int value);
	long get_PREF_CULONG(String key);
	void set_PREF_CULONG(String key, long value);
}
