/*
 * Logging contract that writes text, with or without a tag.
 */
package de.cytelin.secom.wrapper.basic;

public interface ILogger
{
	void writeLog(String tag, String text);
	void writeLog(String text);
}
