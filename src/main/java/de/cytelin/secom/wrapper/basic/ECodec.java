/*
 * Lists the three Opus codec variants, each with a list id, a quality rank, a required bandwidth
 * in bit/s, a payload size and UI resources. Static helpers convert comma-separated id strings to
 * codec lists and back. They choose the highest-quality codec that fits a bandwidth limit, or fall
 * back to the lowest-bandwidth codec. A limit of -1 means unlimited. getCodecEncoder and
 * getCodecDecoder build Opus factories set up with the shared sound configuration.
 */
package de.cytelin.secom.wrapper.basic;

import android.widget.TextView;

import de.syvolio.R;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.speech.CodecFactory;
import de.cytelin.secom.speech.OpusFactory;
import de.cytelin.secom.speech.SoundConfig;

import java.util.ArrayList;

public enum ECodec
{
	/**
	 * Quality and bandwidth fall together: OPUS_160 needs 81200 bit/s at quality 1000, and OPUS_20
	 * needs 16600 bit/s at quality 250.
	 */
	OPUS_160(1, 1000, 80000+1200, 160, R.string.pref_codec_short_0, R.color.pref_codec_color_0),
	OPUS_40(2, 500, 32000+1200, 40, R.string.pref_codec_short_1, R.color.pref_codec_color_1),
	OPUS_20(3, 250, 15400+1200, 20, R.string.pref_codec_short_2, R.color.pref_codec_color_2);

	/**
	 * Bandwidth value meaning no limit, so enoughBandwidth accepts every codec.
	 */
	private static final int UNDEFINED_BANDWIDTH = -1;
	private final int listEntry, quality;
	private final long neededBandwidthInBitPerSecond;
	private final int payload, descColor, descShort;

	public int getListEntry() {
		return this.listEntry;
	}

	public int getPayload() {
		return this.payload;
	}

	ECodec(int listEntry, int quality, long neededBandwidthInBitPerSecond, int bytesPayload, int descShort, int descColor) {
		this.listEntry = listEntry;
		this.quality = quality;
		this.neededBandwidthInBitPerSecond = neededBandwidthInBitPerSecond;
		this.payload = bytesPayload;
		this.descShort = descShort;
		this.descColor = descColor;
	}

	public boolean hasLowerBandwidthThan(ECodec codec)
	{
		return this.neededBandwidthInBitPerSecond < codec.neededBandwidthInBitPerSecond;
	}

	public boolean hasBetterQualityThan(ECodec codec)
	{
		return this.quality > codec.quality;
	}

	/**
	 * Overload that compares only listEntry; it does not override Object.equals, and
	 * getCodecEncoder and getCodecDecoder call it.
	 */
	public boolean equals(ECodec codec)
	{
		return this.listEntry == codec.listEntry;
	}

	public boolean enoughBandwidth(int maxBandwidthInBitPerSecond)
	{
		// With a limit of 32000, OPUS_20 (16600) fits but OPUS_40 (33200) does not.
		return maxBandwidthInBitPerSecond == UNDEFINED_BANDWIDTH ? true : maxBandwidthInBitPerSecond >= this.neededBandwidthInBitPerSecond;
	}

	public long getCodecBandwith()
	{
		// Returns one more than the stored requirement, so OPUS_20 reports 16601.
		return this.neededBandwidthInBitPerSecond + 1;
	}

	public CodecFactory getCodecEncoder() {
		CodecFactory codecFactory = null;
		// Every codec gets an Opus factory.
		if(this.equals(OPUS_160) || this.equals(OPUS_40) || this.equals(OPUS_20)) {
			codecFactory = new OpusFactory();
			codecFactory.initEncoder(SoundConfig.getSampleRateInHz(), getPayload(), SoundConfig.getSoundsizefactor());
		}

		return codecFactory;
	}

	public CodecFactory getCodecDecoder() {
		CodecFactory codecFactory = null;
		if(this.equals(OPUS_160) || this.equals(OPUS_40) || this.equals(OPUS_20)) {
			codecFactory = new OpusFactory();
			codecFactory.initDecoder(SoundConfig.getSampleRateInHz(), SoundConfig.getSoundsizefactor());
		}

		return codecFactory;
	}

	public void setDesc(final TextView textView) {
		// A zero resource id leaves the view unchanged.
		if(textView != null && this.descColor != 0 && this.descShort != 0) {
			textView.setText(descShort);
			textView.setTextColor(SeComResources.getColorRes(descColor));
		}
	}

	/**
	 * Linear search over all values; returns null when no codec has the id.
	 */
	public static ECodec getCodecByListEntry(int listEntry)
	{
		for(ECodec codec : ECodec.values())
			if(codec.getListEntry() == listEntry)
				return codec;

		return null;
	}

	public static ECodec getOldVersionCodec()
	{
		return OPUS_160;
	}

	public static ECodec getLowestBandwidthCodec()
	{
		// Folds over all values starting from null, which yields OPUS_20.
		ECodec temp = null;
		for(ECodec codec : ECodec.values())
			temp = getLowerBandwidthCodec(temp, codec);

		return temp;
	}

	public static ECodec getLowerBandwidthCodec(ECodec codec1, ECodec codec2)
	{
		if(codec1 == null)
			return codec2;
		else if(codec2 == null)
			return codec1;
		else if(codec1.hasLowerBandwidthThan(codec2))
			return codec1;
		else
			return codec2;
	}


	public static ECodec getBestCodecFromList(String list)
	{
		return getBestCodecFromList(list, UNDEFINED_BANDWIDTH);
	}

	public static ECodec getBestCodecFromList(String list, int maxBandwidthInBitPerSecond)
	{
		return getBestCodecFromList(getCodecList(list), maxBandwidthInBitPerSecond);
	}

	public static ECodec getBestCodecFromList(ArrayList<ECodec> list)
	{
		return getBestCodecFromList(list, UNDEFINED_BANDWIDTH);
	}

	/**
	 * Collects the best codec that fits and the lowest-bandwidth codec in one pass. With ids 1,2,3
	 * and a limit of 20000, only OPUS_20 fits. With a limit of 10000, nothing fits, so the
	 * fallback OPUS_20 is returned. An empty list gives null.
	 */
	public static ECodec getBestCodecFromList(ArrayList<ECodec> list, int maxBandwidthInBitPerSecond)
	{
		ECodec temp = null;
		ECodec lowestBandwidthCodec = null;
		for(ECodec codec : list)
		{
			lowestBandwidthCodec = getLowerBandwidthCodec(lowestBandwidthCodec, codec);
			if(codec.enoughBandwidth(maxBandwidthInBitPerSecond))
				temp = getBetterCodec(temp, codec);
		}

		return temp != null ? temp : lowestBandwidthCodec;
	}

	public static ECodec getBetterCodec(ECodec codec1, ECodec codec2)
	{
		// On equal quality the second codec wins.
		if(codec1 == null)
			return codec2;
		else if(codec2 == null)
			return codec1;
		else if(codec1.hasBetterQualityThan(codec2))
			return codec1;
		else
			return codec2;
	}

	public static String getCodecList(ArrayList<ECodec> list)
	{
		// Requires a non-empty list, since it reads element 0 first; [OPUS_160, OPUS_20] gives
		// "1,3".
		StringBuilder temp = new StringBuilder(Integer.toString(list.get(0).listEntry));
		for(int i = 1; i < list.size(); ++i)
			temp.append(',').append(list.get(i).listEntry);

		return temp.toString();
	}

	public static ArrayList<ECodec> getCodecList(String list)
	{
		final ArrayList<ECodec> result = new ArrayList<>();
		// For example, "1,3" gives [OPUS_160, OPUS_20].
		final String[] integerArray = list.split(",");
		// Unknown numbers are skipped, and non-numeric parts throw NumberFormatException.
		for(String integer : integerArray)
		{
			final ECodec codec = ECodec.getCodecByListEntry(Integer.parseInt(integer));
			if(codec != null)
				result.add(codec);
		}

		return result;
	}


	public static ArrayList<ECodec> getCodecsWithMaxBandwidthOrLowest(int maxBandwidthInBitPerSecond)
	{
		ArrayList<ECodec> temp = new ArrayList<>();

		for(ECodec codec : ECodec.values())
			if(codec.enoughBandwidth(maxBandwidthInBitPerSecond))
				temp.add(codec);

		// The fallback makes sure the result always holds at least one codec.
		if(temp.isEmpty())
			temp.add(getLowestBandwidthCodec());

		return temp;
	}


}
