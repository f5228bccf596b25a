/*
 * Appends timestamped log lines to LOG.txt in the crash-report directory through one shared
 * writer. getInstance lazily builds the single instance from the application context. The two
 * throwable methods render a stack trace to text and pass it to write, which adds the timestamp,
 * appends the line and flushes it at once. All public methods lock on the instance, so lines from
 * different threads do not interleave.
 */
package de.cytelin.secom.basics;

import android.content.Context;

import de.cytelin.secom.SeComApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

class FileLogger {
	private static FileLogger instance;
	
	/**
	 * Stays null if opening the file failed, and write then drops every message.
	 */
	private BufferedWriter writer;
	
	public static synchronized FileLogger getInstance(){
		if(instance == null)
			instance = new FileLogger(SeComApplication.appContext);
		
		return instance;
	}
	
	private FileLogger(Context context){
		
		File f = FileLocation.FileType.CRASHES.getDirectory(context);
		f.mkdirs();
		String filePath = f.getAbsolutePath()+"/LOG.txt";
		try {
			// true opens the file in append mode, so earlier lines survive a restart.
			FileWriter fw = new FileWriter(filePath, true);
			writer = new BufferedWriter(fw);
				
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void write(String tag, String msg){
			 String timeStamp = new SimpleDateFormat("dd.MM HH:mm:ss:SSS", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
			if (writer == null)
				return;
			
			try {
				writer.write(timeStamp + ": " + tag + ": " + msg);
				writer.newLine();
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	public synchronized void logWithMessageAndThrowable(String tag, String message, Throwable throwable){
		StringWriter strWriter = new StringWriter();
		PrintWriter pWriter = new PrintWriter(strWriter);
		throwable.printStackTrace(pWriter);
		write(tag, message+" || "+strWriter.toString());
	}
	
	public synchronized void logThrowable(String tag, Throwable throwable){
		StringWriter strWriter = new StringWriter();
		PrintWriter pWriter = new PrintWriter(strWriter);
		throwable.printStackTrace(pWriter);
		write(tag,strWriter.toString());
	}
}
