/*
 * Maps each payment data field to a one-byte identifier plus a declared count of length bytes, and
 * builds the header written before that field's data.
 */
package de.cytelin.secom.basic.reg;

import de.cytelin.secom.basic.IMessageReadableEnum;
import de.cytelin.secom.basic.util;

/**
 * defines the identifiers of the payment data fields
 * BytesOfLength gives the number of length bytes that follow the identifier
 */
public enum ESyvolioPaymentIdentifier implements IMessageReadableEnum {
    Platform((byte) 0,1),

    AndroidPurchaseInformationFlag((byte) 16,1),
    AndroidPurchaseInformation((byte) 17,4),
    AndroidSignature((byte) 18,4),
    AndroidPurchaseValidatedFlag((byte) 19,1),
    AndroidPurchaseSKU((byte) 20,2),
    
    iOSEnvironmentFlag((byte) 32,1),
    iOSReceipt((byte) 33,4),
    iOSTransactionID((byte) 34,4),;

    private int BytesOfLength;
    public byte header;

    public byte getId() {
        return this.header;
    }

    public int getBytesOfLength() {
    	return BytesOfLength;
    }
    
    ESyvolioPaymentIdentifier(final int value, int BytesOfLength) {
        header = (byte) value;
        this.BytesOfLength = BytesOfLength;
    }
    
    public byte[] writeHeader(int dataLength)
    {
    	byte[] headerBytes;
    	
    	// A length field is added only for counts 2 and 4; fields declared with 1, such as
    	// Platform or the flags, get a header of the identifier byte alone.
    	if(BytesOfLength == 2)
    	{
    		headerBytes = new byte[BytesOfLength + 1];
    		util.setShort(headerBytes,1,(short) dataLength);
    	}
    	else if(BytesOfLength == 4)
    	{
    		headerBytes = new byte[BytesOfLength + 1];
    		// The full int length follows the identifier at offsets 1 to 4, which gives a
    		// five-byte header.
    		util.setInt(headerBytes,1,dataLength);
    	}
    	else
    	{
    		headerBytes = new byte[1];
    	}
	
    	headerBytes[0] = header;
    	
    	return headerBytes;
    }
}
