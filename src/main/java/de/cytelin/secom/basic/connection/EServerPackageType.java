/*
 * Describes the one-byte package type, which carries whether a package is time critical and
 * whether it is a multi package. Each single type has a multi counterpart whose value is 0x10
 * higher, and convertToMulti and convertToUnMulti switch between those pairs. The static helpers
 * first look up the constant for a raw byte and then read its flags.
 */
package de.cytelin.secom.basic.connection;

public enum EServerPackageType
{
	normal((byte) 0x00, false),
	timecritical((byte) 0x01, true),
	normal_push((byte) 0x02, false),
	timecritical_push((byte) 0x03, true),
	
	multi_normal((byte) 0x10, false, true),
	multi_timecritical((byte) 0x11, true, true),
	multi_normal_push((byte) 0x12, false, true),
	multi_timecritical_push((byte) 0x13, true, true);

	/**
	 * Defaults to false, so every constant built with the two-argument constructor is non-multi.
	 */
	private boolean isMulti = false;
	private byte type;
	private boolean isTimecritical;

	public boolean isTimecritical()
	{
		return isTimecritical;
	}
	
	public boolean isNormal()
	{
		return !(isTimecritical());
	}

	private EServerPackageType(byte type, boolean isTimecritical)
	{
		this.type = type;
		this.isTimecritical = isTimecritical;
	}
	
	private EServerPackageType(byte type, boolean isTimecritical, boolean isMulti)
	{
		this.type = type;
		this.isTimecritical = isTimecritical;
		this.isMulti = isMulti;
	}

	public boolean isMulti()
	{
		return isMulti;
	}

	public byte getType()
	{
		return type;
	}

	public boolean equals(EServerPackageType b)
	{
		return getType() == b.getType();
	}

	public EServerPackageType convertToMulti()
	{
		if(isMulti()) return this;
		if(equals(normal))
			return multi_normal;
		if(equals(timecritical))
			return multi_timecritical;
		if(equals(normal_push))
			return multi_normal_push;
		if(equals(timecritical_push))
			return multi_timecritical_push;
		
		return this;
	}
	
	public EServerPackageType convertToUnMulti()
	{
		if(!isMulti()) return this;
		if(equals(multi_normal))
			return normal;
		if(equals(multi_timecritical))
			return timecritical;
		if(equals(multi_normal_push))
			return normal_push;
		if(equals(multi_timecritical_push))
			return timecritical_push;
		
		return this;
	}
	
	public static EServerPackageType getType(byte type)
	{
		for(EServerPackageType aType : values())
		{
			if(aType.getType() == type)
			{
				return aType;
			}
		}

		return null;
	}
	
	public static boolean isTimecritical(byte type)
	{
		// The byte must be a known type, because getType returns null otherwise and reading its
		// field then throws.
		return getType(type).isTimecritical;
	}
	
	public static boolean isExpiredTimecritical(byte type, long timestamp)
	{
		// Expired means time critical and older than 15000 ms: a timestamp taken 20 seconds ago is
		// expired, while one taken 10 seconds ago is not.
		return isTimecritical(type)&& timestamp < (System.currentTimeMillis() - 15000);
	}
	
	public static boolean isNormal(byte type)
	{
		return getType(type).isNormal();
	}
}
