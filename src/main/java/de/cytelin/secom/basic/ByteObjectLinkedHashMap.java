package de.cytelin.secom.basic;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Byte-array keys have identity hashing, so get and containsKey scan every entry with
 * Arrays.equals. put and remove still match only the same array instance.
 */
public class ByteObjectLinkedHashMap<T> extends LinkedHashMap<byte[], T>{

	private static final long serialVersionUID = 7494857448649302692L;
	
	
	@Override
	public T get(final Object key) {
		// A key that is not a byte[] throws ClassCastException.
		final byte[] search = (byte[])key;
		for (final Map.Entry<byte[], T> entry : super.entrySet()) {
			if(Arrays.equals(entry.getKey(), search)){
				return entry.getValue();
			}
		}
		return null;
	}

	@Override
	public boolean containsKey(final Object key) {
		final byte[] search = (byte[])key;
		for (final Map.Entry<byte[], T> entry : super.entrySet()) {
			if(Arrays.equals(entry.getKey(), search)){
				return true;
			}
		}
		return false;
	}
}
