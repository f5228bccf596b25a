/*
 * Contract for attaching an SqlResource, with a priority and a name.
 */
package de.syvolio.sql;

public interface SqlConnector {
	void attach(SqlResource resource);

	int getPriority();

	String getName();
}
