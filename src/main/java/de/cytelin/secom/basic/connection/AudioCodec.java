/*
 * Maps codec ids and payload types to the known codecs, answering UNKNOWN_CODEC when nothing
 * matches. A codec's payload type is its bitrate plus ID_OFFSET, computed on each call.
 */
package de.cytelin.secom.basic.connection;

import java.util.ArrayList;

public enum AudioCodec {

    OPUS_160(1, 1000, 81200, 160, "HQ", "97BF0D"),
    OPUS_40(2, 500, 33200, 40, "MQ", "F19400"),
    UNKNOWN_CODEC(0, 0, 0, 0, "UNKNOWN_CODEC", "000000");

    static int INVALID_INDEX = -1;
    static int ID_OFFSET = 43;

    int id;
    int frameMillis;
    int bitrate;
    long sampleRateHz;
    String label;
    String code;

    /**
     * The third argument is sampleRateHz and the fourth is bitrate, unlike the field order; so
     * OPUS_160 has bitrate 160 and payload type 160 + 43 = 203, OPUS_40 gives 83, and
     * UNKNOWN_CODEC gives 43.
     */
    AudioCodec(int id, int frameMillis, long sampleRateHz, int bitrate, String label, String code) {
        this.id = id;
        this.frameMillis = frameMillis;
        this.bitrate = bitrate;
        this.sampleRateHz = sampleRateHz;
        this.label = label;
        this.code = code;
    }

    public static AudioCodec fromId(int id) {
        for (AudioCodec codec : values()){
            if(codec.id == id){
                return codec;
            }
        }
        return(UNKNOWN_CODEC);
    }

    public static AudioCodec fromPayloadType(int payloadType) {
        for (AudioCodec codec : values()){
            if(codec.getPayloadType() == payloadType){
                return(codec);
            }
        }
        return(UNKNOWN_CODEC);
    }

    public String getLabel() {
        return label;
    }

    public int getId() {
        return(id);
    }

    public int getPayloadType() {
        return(bitrate + ID_OFFSET);
    }

    /**
     * Matches by payload type, and so by bitrate; the list must not be null.
     */
    public boolean containsCodec(ArrayList<AudioCodec> enabledCodecs) {
        for (AudioCodec enabledCodec : enabledCodecs) {
            if (enabledCodec.getPayloadType() == getPayloadType()) {
                return true;
            }
        }
        return(false);
    }
}
