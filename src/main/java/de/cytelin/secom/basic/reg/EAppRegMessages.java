/*
 * Maps each AppReg message kind to a one-byte code plus a count of length bytes, and builds the
 * header that goes before a message. writeHeader is the only method that uses the count: it
 * allocates the code byte plus that many length bytes and puts the code first.
 */
package de.cytelin.secom.basic.reg;

import de.cytelin.secom.basic.IMessageReadableEnum;
import de.cytelin.secom.basic.util;

/**
 * defines the codes that are sent before every AppReg message
 * BytesOfLength gives the number of length bytes that follow the code (0 means no length field)
 */
public enum EAppRegMessages implements IMessageReadableEnum {
    START_REG((byte) 0,0),
    START_REG_CONFIRM((byte) 1,0),
    SIGNED_CHALLENGE((byte) 2,0),
    SIGNED_CHALLENGE_CONFIRM((byte) 3,0),
    SIGNED_CHALLENGE_ACCEPTED((byte) 4,0),
    SIGNED_CHALLENGE_DENIED((byte) 5,0),
    SIGNED_CHALLENGE_ANSWER_CONFIRM((byte) 6,0),
    REG_ERROR_TIMEOUT((byte) 7,0),
    REG_ERROR_WRONG_STATUS((byte) 8,0),
    REG_ERROR_INVALID_CERT((byte) 9,0),
    REG_ERROR_INVALID_COUNTRY_CODE((byte) 10,0),
    
    SAVE_CERTIFICATE((byte) 20,0),
    SAVE_CERTIFICATE_CONFIRM((byte) 21,0),
    SAVE_CERTIFICATE_DENIED((byte) 22,0),

    SIG_SEND_CHALLENGE((byte) 39,0),
    VER_REQUEST_SIGNED_CERT((byte) 40,0),
    SIG_SEND_SIGNED_CERT((byte) 41,0),
    
    SEND_UNREGISTER((byte) 60,0),
    UNREGISTER_CONFIRM((byte) 61,0),
    UNREGISTER_UNKOWN_USER((byte) 62,0),
    UNREGISTER_UNKOWN_CERT((byte) 63,0),
    UNREGISTER_DENY((byte) 64,0),
    
    SAVE_RENEWED_CERTIFICATE((byte) 80,0),
    SAVE_RENEWED_CERTIFICATE_CONFIRM((byte) 81,0),
    SAVE_RENEWED_CERTIFICATE_DENIED((byte) 82,0),
    SAVE_RENEWED_CERTIFICATE_DENIED_INVALID_CERT((byte) 83,0),
    SAVE_RENEWED_CERTIFICATE_DENIED_INVALID_NEW_CERT((byte) 84,0),
    SAVE_RENEWED_CERTIFICATE_DENIED_UNKOWN_CERT((byte) 85,0),
    SAVE_RENEWED_CERTIFICATE_DENIED_UNEQUAL_PHONENUMBERS((byte) 86,0),
    
    ACQUIRE_PREMIUM((byte) 95,0),
    ACQUIRE_PREMIUM_CONFIRM((byte) 96,0),
    ACQUIRE_PREMIUM_DENIED((byte) 97,0),
    PAY_PREMIUM((byte) 101,0),
    PAY_PREMIUM_CONFIRM((byte) 102,0),
    PAY_PREMIUM_DENIED((byte) 103,0),
    

    // data blocks with a 2 byte length field
    DATA_IDENTIFIER((byte) 128, 2),
    /**
     * Codes from 128 up do not fit a signed Java byte, so the cast wraps them: 129 is stored as
     * -127, and getId returns that negative value.
     */
    DATA_CHALLENGE((byte) 129, 2),
    DATA_SIGNED_CHALLENGE((byte) 130, 2),
    DATA_UNSIGNED_CERT((byte) 131, 2),
    DATA_SIGNED_CERT((byte) 132, 2),
    
    // server certificate renewal
    SAVE_RENEWED_SERVER_CERTIFICATE((byte) 70,0),
    /**
     * These constants are declared after the data blocks, so ordinal() and values() order do not
     * follow the numeric codes.
     */
    SAVE_RENEWED_SERVER_CERTIFICATE_CONFIRM((byte) 71,0),
    SAVE_RENEWED_SERVER_CERTIFICATE_DENIED((byte) 72,0),
    SAVE_RENEWED_SERVER_CERTIFICATE_DENIED_INVALID_CERT((byte) 73,0),
    SAVE_RENEWED_SERVER_CERTIFICATE_DENIED_INVALID_NEW_CERT((byte) 74,0),
    SAVE_RENEWED_SERVER_CERTIFICATE_DENIED_UNKOWN_CERT((byte) 75,0),
    SAVE_RENEWED_SERVER_CERTIFICATE_DENIED_UNEQUAL_PHONENUMBERS((byte) 76,0);

    private int BytesOfLength;
    public byte header;

    public byte getId() {
        return this.header;
    }

    public int getBytesOfLength() {
    	return BytesOfLength;
    }
    
    /**
     * The code arrives as an int and is narrowed to a byte, which keeps only its low eight bits.
     */
    EAppRegMessages(final int value, int BytesOfLength) {
        header = (byte) value;
        this.BytesOfLength = BytesOfLength;
    }
    
    public byte[] writeHeader(int dataLength)
    {
    	byte[] headerBytes;
    	
    	// Only counts of 2 and 4 get a length field; a count of 0, which every non-data code here
    	// uses, falls through to the single-byte header.
    	if(BytesOfLength == 2)
    	{
    		headerBytes = new byte[BytesOfLength + 1];
    		// The length is cast to short, so only its low 16 bits survive: 70000 would be written
    		// as 4464.
    		util.setShort(headerBytes,1,(short) dataLength);
    	}
    	else if(BytesOfLength == 4)
    	{
    		headerBytes = new byte[BytesOfLength + 1];
    		util.setInt(headerBytes,1,dataLength);
    	}
    	else
    	{
    		headerBytes = new byte[1];
    	}
	
    	// The code is set after allocation so that it sits at index 0 in every branch, ahead of
    	// any length bytes from index 1 onward.
    	headerBytes[0] = header;
    	
    	return headerBytes;
    }
}
