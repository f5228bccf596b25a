package de.cytelin.secom.basic.connection;

import de.cytelin.secom.basic.util;

import java.io.UnsupportedEncodingException;

public enum ECtsMessages
{
	GetClientSocket((byte) 0x01),
	GetClientSocketResponse((byte) 0x02),
	SendTurnNotRequired((byte) 0x03),
	OpenFireWall((byte) 0x14),
	TurnNotRequired((byte) 0x15),
	StartTurn((byte) 0x16),
	TryDirect((byte) 0x17),
	ConfirmDirect((byte) 0x18);

	public byte header;

	ECtsMessages(byte value)
	{
		header = value;
	}

	/**
	 * Casts to byte first, so only the low 8 bits count: 0x114 matches OpenFireWall (0x14).
	 */
	public boolean equal(int value)
	{
		return equal((byte) value);
	}
	
	public boolean equal(byte value)
	{
		return (header == value);
	}

	/**
	 * encodes the given message in the form:
	 * [1byte: command_header][2byte: data_length][data]
	 * @param value array of strings, which will be joined, seperated by ':'
	 * @return the encoded message, or null if UTF-8 is not supported
	 */
	public byte[] encodeCtsMessage(String[] value)
	{
		String data = "";
		for (int i = 0; i < value.length; i++)
		{
			data = data + value[i];
			// Separator goes only between entries. An entry containing ':' comes back as extra
			// fields after decoding.
			if (i < (value.length - 1)) data = data + ":";
		}

		byte[] ret = null;
		byte[] dataByte;
		try
		{
			dataByte = data.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return ret;
		}

		// The length field holds the UTF-8 byte count, not the character count: "ä" gives length
		// 2.
		byte[][] DataArray = new byte[][]
		{
			{header},
			util.createShort((short) dataByte.length),
			dataByte
		};

		ret = util.concateArrays(DataArray);

		return ret;
	}
	
	/**
	 * decodes the given message in the form:
	 * [1byte: command_header][2byte: data_length][data]
	 * and splits the data (by ':') to an string array
	 * @throws WrongHeaderException 
	 */
	public String[] decodeCtsMessage(byte[] value) throws WrongHeaderException
	{
		if(!equal(value[0]))
			throw new WrongHeaderException();
		
		int dataLength = util.getShort(value, 1);
		String[] ret = null;
		String data;
		try
		{
			data = new String(util.getSubByteArray(value, 3, dataLength), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return ret;
		}
		// split drops trailing empty fields, and empty data yields [""].
		ret = data.split(":");
		return ret;
	}
}
