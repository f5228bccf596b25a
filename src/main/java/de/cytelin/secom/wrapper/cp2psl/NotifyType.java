package de.cytelin.secom.wrapper.cp2psl;

/**
 * One change reported from the native layer to the UI. It says what kind of change, which user and
 * message it concerns, whether it is a group chat, and the direction. Fields that a shorter
 * constructor leaves out keep the defaults below.
 */
public class NotifyType {

    public enum eType {
        MESSAGE_NEW(0, "MESSAGE_NEW"),      // This is a new main chat message. Check group membership to deal with it correctly. New/latest
        MESSAGE_UPDATE(1, "MESSAGE_UPDATE"),   // This is a received delivery notification or something else, but not a new main chat message
        MESSAGE_SYSTEM(2, "MESSAGE_SYSTEM"),   // This is a system message notification
        RELOAD(3, "RELOAD"),   // This is for a complete reload (does not matter which kind of message was received)
        CALL(4, "CALL"), // An incoming call. Note that this is not a listener for outgoing phase and is not fired in that case
        OVERSIZED(5, "OVERSIZED"),       // User tried to send a too big file in a group
        STATUS_ONLINE(6, "STATUS_ONLINE");           // Status changed to online, do a reload!!

        private final int id;
        private final String description;

        private eType(final int id, final String description) {
            this.id = id;
            this.description = description;
        }

		/**
		 * Builds a new array on every call, in id order 0..6, so lookups scan seven entries each
		 * time.
		 */
		private final static eType[] getAll(){
        	final eType[] x = {MESSAGE_NEW,MESSAGE_UPDATE,MESSAGE_SYSTEM,RELOAD,CALL,OVERSIZED,STATUS_ONLINE};
        	return x;
        }
        /**
         * Returns null for any id outside 0..6, so callers must handle an unknown type.
         */
        public static eType getTypeByID(int i){
        	for(eType d : getAll()){
        		if(i==d.getID())return d;
        	}
        	return null;
        }
        
        public String getDescription() {
            return description;
        }

        public int getID(){
        	return id;
        }
    }

    public enum MESSAGE_DIRECTION {
        OUTGOING(0, "OUTGOING"),    // Outgoing Message
        INCOMING(1, "INCOMING"),    // Incoming Message
        SYSTEM(2, "SYSTEM");        // System Message

        private final int id;
        private final String description;

        private MESSAGE_DIRECTION(final int id, final String description) {
            this.id = id;
            this.description = description;
        }

		private final static MESSAGE_DIRECTION[] getAll(){
        	final MESSAGE_DIRECTION[] x = {OUTGOING,INCOMING,SYSTEM};
        	return x;
        }

        /**
         * Returns null for every id other than 0, 1 and 2.
         */
        public static MESSAGE_DIRECTION getDirectionByID(int i){
        	for(MESSAGE_DIRECTION d : getAll()){
        		if(i==d.getID())return d;
        	}
        	return null;
        }
        
        public String getDescrption() {
            return description;
        }

        public int getID(){
        	return id;
        }
    }

    /**
     * With these defaults, a no-arg or type-only instance means RELOAD for user 0. A message ID of
     * -1 means no message is attached.
     */
    private eType     p_type          = eType.RELOAD;
    private long             p_userID        = 0;                // UserID required for the main chat content
    private long             p_messageID     = -1;               // Message ID
    private boolean          p_isMUC         = false;             // true if it is a group chat message
    private MESSAGE_DIRECTION p_direction    = MESSAGE_DIRECTION.OUTGOING;   // Message direction

    public NotifyType(){

    }

    public NotifyType(eType type, long userID, long messageID, boolean isMUC, MESSAGE_DIRECTION direction){
        p_type = type;
        p_userID = userID;
        p_messageID = messageID;
        p_isMUC = isMUC;
        p_direction = direction;
    }

    /**
     * Leaves messageID at -1 and direction at OUTGOING.
     */
    public NotifyType(eType type, long userID, boolean isMUC){
        p_type = type;
        p_userID = userID;
        p_isMUC = isMUC;
    }

    /**
     * Only the type is set; every other field keeps its default.
     */
    public NotifyType(eType type){
        p_type = type;
    }

    public MESSAGE_DIRECTION getDirection() {
        return p_direction;
    }

    // Check if it is MUC.
    public boolean getIsMUC() {
        return p_isMUC;
    }

    // Do we have some special ID?!
    public long getMessageID() {
        return p_messageID;
    }

    // The type object
    public eType getType() {
        return p_type;
    }

    // Get a nice string representation
    public String getTypeString() {
        return p_type.getDescription();
    }

    // Is there some user ID?
    public long getUserID() {
        return p_userID;
    }

    // Sets the ID of the message
    public void setMessageID( long messageID ) {
        p_messageID = messageID;
    }

    /**
     * Calls methods on both the type and the direction, so it throws NullPointerException if
     * either was passed in as null.
     */
    @Override
    public String toString(){
        return "NotifyType: "+getTypeString()+"\nUser-ID: "+getUserID()+"\nisMuc: "+getIsMUC()+"\nMessageID: "+getMessageID()+"\nDirection: "+getDirection().getDescrption();
    }

}
