/*
 * Plain holder returned by IDatabaseWorker.getMessageByID. Its public mutable fields for text,
 * type, multi-chat flag and a short resend counter are set by the constructor.
 */
package de.cytelin.secom.wrapper.cp2psl;

public class MessageInformation {
	
	public MessageInformation(
		String messageText,
		int messageType,
		boolean isMuc,
		short resendCounter 
		)
	{
		this.messageText = messageText;
		this.messageType = messageType;
		this.isMuc = isMuc;
		this.resendCounter = resendCounter;
	}

	public String messageText;
	public int messageType;
	public boolean isMuc;
	public short resendCounter;
}
