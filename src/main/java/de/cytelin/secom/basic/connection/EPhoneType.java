/*
 * Maps each phone platform to a numeric identifier and a one-letter code, and resolves either form
 * back to its constant. Both lookups return null when nothing matches.
 */
package de.cytelin.secom.basic.connection;

public enum EPhoneType
{

	
	android(0, 'A'),
	blackberry(1, 'B'),
	ios(2, 'I'),
	windows(3, 'W');
	
	private byte identifier;

	private char shorty;

	public char getShorty()
	{
		return shorty;
	}
	
	private EPhoneType(int identifier, char shorty)
	{
		// The int identifier is narrowed to a byte, and getPhoneType(byte) matches against that
		// byte.
		this.identifier = (byte) identifier;
		this.shorty = shorty;
	}

	public boolean equals(EPhoneType refType)
	{
		return identifier == refType.identifier;
	}

	public static EPhoneType getPhoneType(byte identifier)
	{
		for (EPhoneType type : EPhoneType.values())
		{
			if(type.identifier == identifier)
				return type;
		}
		return null;
	}
	

	public static EPhoneType getPhoneType(char shortyIdentifier)
	{
		for (EPhoneType type : EPhoneType.values())
		{
			if(type.shorty == shortyIdentifier)
				return type;
		}
		return null;
	}
}
