/*
 * Adapts ILogger to AppLog, writing each message at error level under tag "ILogger"; the
 * two-argument form prefixes "tag || " to the text.
 */
package de.cytelin.secom.wrapper.basic.impl;

import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.wrapper.basic.ILogger;

public class AndroidLogger implements ILogger {
    @Override
    public void writeLog(String logMessage) {
        AppLog.e("ILogger", logMessage);
    }

    @Override
    public void writeLog(String tag, String text) {
        writeLog(tag + " || " + text);
    }
}
