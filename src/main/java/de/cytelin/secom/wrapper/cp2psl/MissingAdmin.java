/*
 * Result of IDatabaseWorker.checkForMissingAdmins: a group id and whether all its admins are
 * missing.
 */
package de.cytelin.secom.wrapper.cp2psl;

public class MissingAdmin
{
	public MissingAdmin(int groupID, boolean missingAll)
	{
		this.groupID = groupID;
		this.missingAll = missingAll;
	}
	
	public int groupID;
	
	public boolean missingAll;
}
