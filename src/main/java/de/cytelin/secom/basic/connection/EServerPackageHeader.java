/*
 * Pairs each server command or error code with its one-byte header and the smallest payload length
 * it accepts. isValidPackage lets a received package be checked: it needs both a matching header
 * and a data length at or above that minimum.
 */
package de.cytelin.secom.basic.connection;

public enum EServerPackageHeader
{
	login(0, 0),
	loginConfirm(1, 0),
	logout(2, 0),
	logoutConfirm(3, 0),
	setConnection(4, 1),
	setConnectionConfirm(5, 0),

	loadbalance((byte) 0x30, 0),

	setFeedbackMessage((byte) 0x31, 8),

	setMessage((byte) 0x10, 25),
	setMessageConfirm((byte) 0x11, 0),
	getMessageSize((byte) 0x12, 0),
	getMessageSizeConfirm((byte) 0x13, 8),
	requestMessage((byte) 0x14, 8),
	getMessage((byte) 0x15, 0),
	getMessageConfirm((byte) 0x16, 8),
	getRequestedMessage((byte) 0x17, 0),
	
	setMultiMessage((byte) 0x18, 27),
	getMultiMessage((byte) 0x19, 0),

	requestMyVcard((byte) 0x20, 0),
	requestVcard((byte) 0x21, 0),
	setMyVcard((byte) 0x22, 0),
	getMyVcard((byte) 0x23, 0),
	getVcard((byte) 0x24, 0),
	denyVcard((byte) 0x25, 0),

	requestUserList((byte) 0x40, 65),
	getUserList((byte) 0x41, 0),

	requestUserLastActiv((byte) 0x50, 32),
	getUserLastActiv((byte) 0x51, 0),
	setMyLastActiv((byte) 0x52, 8),

	requestCertificate((byte) 0x60, 24),
	getCertificate((byte) 0x61, 0),

	requestTurnData((byte) 0x70, 0),
	getTurnData((byte) 0x71, 0),
	
	setDeviceToken((byte) 0x80, 5),
	

	// error codes
	Unregistered((byte) 0xF0, 0),
	UnknownUser((byte) 0xF1, 0),
	NotConnected((byte) 0xF2, 0),
	NoValidCertificate((byte) 0xF3, 0),
	InvalidVersion((byte) 0xF4, 0),
	UnknownCommand((byte) 0xFE, 0),
	UnknownError((byte) 0xFF, 0);


	private byte header;
	private int minDataLength;

	public byte getHeader()
	{
		return header;
	}

	/**
	 * The minimum is inclusive: setMessage needs 25, so a length of 24 fails and 25 or more
	 * passes.
	 */
	public boolean hasValidLength(long dataLength)
	{
		return (dataLength >= minDataLength);
	}

	public boolean equalsHeader(byte header)
	{
		return (this.header == header);
	}

	public boolean isValidPackage(byte header, long dataLength)
	{
		return equalsHeader(header) && hasValidLength(dataLength);
	}

	private EServerPackageHeader(int header, int minDataLength)
	{
		// Headers at 0x80 and above, such as 0xF0, narrow to negative bytes, so they match only
		// when compared against the received byte, not an unsigned int.
		this.header = (byte) header;
		this.minDataLength = minDataLength;
	}
}
