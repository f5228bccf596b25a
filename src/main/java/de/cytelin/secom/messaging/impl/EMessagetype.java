/*
 * Defines the message types as two-byte headers, each with a delivery mode and a signing flag. The
 * first byte packs a class in its high nibble and a subclass in its low nibble, such as 23 (0x17)
 * in the group range 16 to 31, and the second byte gives the detail, mostly in steps of 16.
 * Helpers split and compare those parts. getEnum maps a received header back to a constant by
 * exact match over values() in declaration order.
 */
package de.cytelin.secom.messaging.impl;

import de.syvolio.protocol.DeliveryMode;

import java.util.Arrays;

public enum EMessagetype {

  /**
   * Several constants share a header, e.g. CHAT, CHAT_MESSAGE and CHAT_MESSAGE_TEXT are all {0,
   * 0}; getEnum then returns the first declared, here CHAT.
   */
  CHAT(
      makeByte( 0, 0), DeliveryMode.normal, true),
    CHAT_MESSAGE(
        makeByte( 0, 0), DeliveryMode.normal, true),
      CHAT_MESSAGE_TEXT(
          makeByte( 0, 0), DeliveryMode.normal, true),
      CHAT_MESSAGE_PIC(
          makeByte( 0, 16), DeliveryMode.normal, true),
      CHAT_MESSAGE_VID(
          makeByte( 0, 32), DeliveryMode.normal, true),
      CHAT_MESSAGE_AUD(
          makeByte( 0, 48), DeliveryMode.normal, true),
      CHAT_MESSAGE_GPS(
          makeByte( 0, 64), DeliveryMode.normal, true),
      CHAT_MESSAGE_VCARD(
          makeByte( 0, 80), DeliveryMode.normal, true),
      CHAT_MESSAGE_FILE(
          makeByte( 0, 96), DeliveryMode.normal, true),
      /**
       * 240 does not fit a signed byte and is stored as -16, which is what getDetailByte and
       * getContentType return for this type.
       */
      CHAT_MESSAGE_OTHER(
      		  makeByte(0, 240), DeliveryMode.normal, true ),
    CHAT_COMPOSING(
        makeByte( 1, 0), DeliveryMode.timecritical, false ),

    CHAT_DELIVERED(
        makeByte( 2, 0), DeliveryMode.normal, false ),

    CHAT_DISPLAYED(
        makeByte( 3, 0), DeliveryMode.normal, false ),

    CHAT_ONLINE(
        makeByte( 4, 0), DeliveryMode.timecritical, false),
      CHAT_ONLINE_REQUEST(
          makeByte( 4, 0), DeliveryMode.timecritical, false),
      CHAT_ONLINE_RESPONSE(
          makeByte( 4, 16), DeliveryMode.timecritical, false),

      CHAT_INVALID(
          makeByte ( 5, 0), DeliveryMode.normal, false ),

  GROUP(
      makeByte( 16, 0), DeliveryMode.normal, false),
      GROUP_MESSAGE(
          makeByte( 16, 0), DeliveryMode.normal, false),
        GROUP_MESSAGE_TEXT(
            makeByte( 16, 0), DeliveryMode.normal, false),
        GROUP_MESSAGE_PIC(
            makeByte( 16, 16), DeliveryMode.normal, false),
        GROUP_MESSAGE_VID(
            makeByte( 16, 32), DeliveryMode.normal, false),
        GROUP_MESSAGE_AUD(
            makeByte( 16, 48), DeliveryMode.normal, false),
        GROUP_MESSAGE_GPS(
            makeByte( 16, 64), DeliveryMode.normal, false),
        GROUP_MESSAGE_VCARD(
            makeByte( 16, 80), DeliveryMode.normal, false),
        GROUP_MESSAGE_OTHER(
        		makeByte(16, 240), DeliveryMode.normal, false ),
      GROUP_INVITE(
          makeByte( 17, 0), DeliveryMode.normal, false ),
      GROUP_LEAVE(
          makeByte( 18, 0), DeliveryMode.normal, false ),
      GROUP_KICK(
          makeByte( 19, 0), DeliveryMode.normal, false ),
      GROUP_CHANGE(
          makeByte( 20, 0), DeliveryMode.normal, false ),
        GROUP_CHANGE_ADDMEMBER(
            makeByte( 20, 16), DeliveryMode.normal, false ),
        /**
         * Same header {20, 0} as GROUP_CHANGE, so getEnum yields GROUP_CHANGE for it.
         */
        GROUP_CHANGE_REMOVEMEMBER(
            makeByte( 20, 0), DeliveryMode.normal, false ),
        GROUP_CHANGE_TITEL(
            makeByte( 20, 32), DeliveryMode.normal, false ),
        GROUP_CHANGE_PICTURE(
            makeByte( 20, 48), DeliveryMode.normal, false ),
        GROUP_CHANGE_DESCRIPTION(
            makeByte( 20, 64), DeliveryMode.normal, false ),
        GROUP_CHANGE_ADMIN_DETERMINATION(
            makeByte( 20, 96), DeliveryMode.normal, false ),
      GROUP_UNKNOWN(
          makeByte ( 21, 0), DeliveryMode.normal, false ),
      GROUP_REINVITE(
          makeByte ( 22, 0), DeliveryMode.normal, false ),
      GROUP_CALL(
          makeByte ( 23, 0), DeliveryMode.normal, false ),
        GROUP_CALL_INVITE(
            makeByte ( 23, 16), DeliveryMode.normal, true ),
        GROUP_CALL_ACCEPT(
            makeByte ( 23, 32), DeliveryMode.normal, false ),
        GROUP_CALL_HANG(
            makeByte ( 23, 48), DeliveryMode.normal, false ),
        GROUP_CALL_REQUESTSPEAK(
            makeByte ( 23, 64), DeliveryMode.normal, false ),
        GROUP_CALL_ACCEPTSPEAK(
            makeByte ( 23, 80), DeliveryMode.normal, false ),
        GROUP_CALL_ENDSPEAK(
            makeByte ( 23, 96), DeliveryMode.normal, false ),
      GROUP_VOTE(
          makeByte ( 24, 0), DeliveryMode.normal, false ),
        GROUP_VOTE_START(
            makeByte ( 24, 16), DeliveryMode.normal, false ),
        GROUP_VOTE_ANSWER(
            makeByte ( 24, 32), DeliveryMode.normal, false ),
  CALL(
      makeByte ( 32, 0), DeliveryMode.timecritical, true ),
    CALL_INVITE(
        makeByte ( 32, 0), DeliveryMode.timecritical, true ),
    CALL_RING(
        makeByte ( 33, 0), DeliveryMode.timecritical, true ),
    CALL_ACCEPT(
        makeByte ( 34, 0), DeliveryMode.timecritical, true ),
    CALL_REJECT(
        makeByte ( 35, 0), DeliveryMode.timecritical, false ),
    CALL_HANG(
        makeByte ( 36, 0), DeliveryMode.timecritical, false ),
    CALL_MISSED(
        makeByte ( 37, 0), DeliveryMode.normal, true ),

  /**
   * Both values cast to -1, so the stored header is {0xFF, 0xFF}.
   */
  TEST(
      makeByte(255, 255), DeliveryMode.timecritical, false);


  private final byte[] header;
  private final DeliveryMode type;
  /**
   * Whether messages of this type are signed; true for the CHAT and CHAT_MESSAGE constants,
   * GROUP_CALL_INVITE and five of the seven call constants.
   */
  public final boolean signingOn;

  EMessagetype(byte[] type, DeliveryMode t, boolean signOn) {
    header = type;
    this.type = t;
    this.signingOn = signOn;
  }

  /**
   * The narrowing casts keep only the low eight bits, so values above 127 become negative bytes.
   */
  static byte[] makeByte( int i, int j ) {
    return new byte[]{(byte)i, (byte)j};
  }

  /**
   * Compares only the high nibbles, e.g. GROUP_CALL's 23 (0x17) and GROUP's 16 (0x10) both give
   * 0x10 and match.
   */
  public boolean isClassHalfByte(byte b) {

    return getFirstHalfByte(header[0]) == getFirstHalfByte(b);

  }

  /**
   * Compares only the low nibbles; 23 gives 7 and 16 gives 0, so GROUP_CALL and GROUP differ here.
   */
  public boolean isSubClassHalfByte(byte b) {

    return getSecondHalfByte(header[0]) == getSecondHalfByte(b);

  }

  public boolean isDetailByte(byte b) {

    return b==header[1];

  }

  public byte getClassHalfByte() {

    return getFirstHalfByte(header[0]);

  }

  public byte getSubClassHalfByte() {

    return getSecondHalfByte(header[0]);

  }

  public byte getDetailByte() {
    return header[1];
  }

  public byte getClassByte() {
    return header[0];
  }

  /**
   * One more than the content type, so CHAT_MESSAGE_PIC with detail 16 gives 17; the value follows
   * the signed detail byte.
   */
  public int getIntentType() {
    return getContentType() + 1;
  }
  public int getContentType() {
    return getDetailByte();
  }

  public byte getType() {
    return type.getCode();
  }

  /**
   * The byte is sign-extended before masking, and a result of 0xF0 casts back to -16, so nibble
   * values of 0x80 and above come out negative.
   */
  public static byte getFirstHalfByte(byte b) {
    return (byte)(b & 0xF0);
  }

  public static byte getSecondHalfByte(byte b) {
    return (byte)(b & 0x0F);
  }

  /**
   * Returns the stored array itself, so writing into it changes this constant's header for all
   * later comparisons.
   */
  public byte[] getHeader() {
    return header;
  }

  /**
   * Ignores the instance it is called on; returns null when no header matches, including for a
   * null array or one of the wrong length.
   */
  public EMessagetype getEnum( byte[] header ) {

    for(EMessagetype e : EMessagetype.values() ) {
      if ( Arrays.equals( header, e.getHeader() ) ) {
        return e;
      }
    }

    return null;
  }
}
