/*
 * Maps int keys to values through two parallel arrays sorted by key and searched with
 * ContainerUtils.binarySearch. Slots holding the DELETED sentinel count as absent. While garbage
 * is set, compact squeezes them out before index-based reads, size checks and growth, so keyAt and
 * valueAt see live entries in key order.
 */
package de.syvolio.collections;

public class SparseIntMap<E> implements Cloneable {

	/**
	 * Compared by identity, so no stored value can be mistaken for it.
	 */
	private static final Object DELETED = new Object();
	private boolean garbage = false;

	private int[] keys;
	private Object[] values;
	private int size;

	public SparseIntMap() {
		this(10);
	}

	public SparseIntMap(int initialCapacity) {
		if (initialCapacity == 0) {
			keys = ContainerUtils.EMPTY_INTS;
			values = ContainerUtils.EMPTY_OBJECTS;
		} else {
			initialCapacity = ContainerUtils.idealSize(initialCapacity);
			keys = new int[initialCapacity];
			values = new Object[initialCapacity];
		}
	}

	/**
	 * Slides live entries left over sentinel slots, keeping their order. For example, values [A,
	 * DELETED, B] with size 3 become [A, B, null] with size 2.
	 */
	private void compact() {
		final int n = size;
		final int[] keys = this.keys;
		final Object[] values = this.values;

		int o = 0;
		for (int i = 0; i < n; i++) {
			final Object val = values[i];

			if (val != DELETED) {
				if (i != o) {
					keys[o] = keys[i];
					values[o] = val;
					values[i] = null;
				}

				o++;
			}
		}

		garbage = false;
		size = o;
	}

	public void put(int key, E value) {
		// Fast appending if we're writing at the end...
		if ((size == 0) || (key > keys[size - 1])) {
			// The append stays sorted after compacting, because the surviving keys are no larger
			// than the old last key.
			if (garbage && (size >= keys.length)) {
				compact();
			}

			int pos = size;
			if (pos >= keys.length) {
				final int n = ContainerUtils.idealSize(pos + 1);

				final int[] nkeys = new int[n];
				final Object[] nvalues = new Object[n];

				System.arraycopy(keys, 0, nkeys, 0, keys.length);
				System.arraycopy(values, 0, nvalues, 0, values.length);

				keys = nkeys;
				values = nvalues;
			}

			keys[pos] = key;
			values[pos] = value;
			size = pos + 1;
			return;
		}

		// Keys at or below the last key go through binary search, which also overwrites an equal
		// key.
		insertAt(key, value);
	}

	public void clear() {
		final int n = size;
		final Object[] values = this.values;

		for (int i = 0; i < n; i++) {
			values[i] = null;
		}

		size = 0;
		garbage = false;
	}

	@Override
	public SparseIntMap<E> clone() {
		try {
			@SuppressWarnings("unchecked")
			final SparseIntMap<E> clone = (SparseIntMap<E>) super.clone();
			// The arrays are copied so the two maps change independently, but the stored values
			// themselves are shared.
			clone.keys = keys.clone();
			clone.values = values.clone();
			return clone;
		} catch (final CloneNotSupportedException cnse) {
			throw new AssertionError(cnse);
		}
	}

	public E get(int key) {
		return getOrDefault(key, null);
	}

	public E getOrDefault(int key, E valueIfKeyNotFound) {
		final int i = ContainerUtils.binarySearch(keys, size, key);

		// A key sitting on a sentinel slot reads as missing.
		if ((i < 0) || values[i] == DELETED) {
			return valueIfKeyNotFound;
		} else {
			return (E) values[i];
		}
	}

	/**
	 * The index runs over live entries in ascending key order, from 0 to size() minus one.
	 */
	public int keyAt(int index) {
		if (garbage) {
			compact();
		}

		return keys[index];
	}

	public void insertAt(int key, E value) {
		int i = ContainerUtils.binarySearch(keys, size, key);

		if (i >= 0) {
			values[i] = value;
		} else {
			i = ~i;

			// Reusing a sentinel slot at the insertion point keeps the order, since that slot
			// already sits between the neighbouring keys.
			if ((i < size) && (values[i] == DELETED)) {
				keys[i] = key;
				values[i] = value;
				return;
			}

			if (garbage && (size >= keys.length)) {
				compact();
				// Compaction moves entries, so the insertion point must be found again.
				i = ~ContainerUtils.binarySearch(keys, size, key);
			}

			if (size >= keys.length) {
				final int n = ContainerUtils.idealSize(size + 1);

				final int[] nkeys = new int[n];
				final Object[] nvalues = new Object[n];

				System.arraycopy(keys, 0, nkeys, 0, keys.length);
				System.arraycopy(values, 0, nvalues, 0, values.length);

				keys = nkeys;
				values = nvalues;
			}

			// Shifts the tail right to open slot i. For example, inserting 4 into keys [1, 3, 5]
			// moves 5 to index 3.
			if (size - i != 0) {
				System.arraycopy(keys, i, keys, i + 1, size - i);
				System.arraycopy(values, i, values, i + 1, size - i);
			}

			keys[i] = key;
			values[i] = value;
			size++;
		}
	}

	public int size() {
		if (garbage) {
			compact();
		}

		return size;
	}

	public E valueAt(int index) {
		if (garbage) {
			compact();
		}

		return (E) values[index];
	}

	@Override
	public String toString() {
		if (size() <= 0) {
			return "{}";
		}

		final StringBuilder buffer = new StringBuilder(size * 28);
		buffer.append('{');
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			final int key = keyAt(i);
			buffer.append(key);
			buffer.append('=');
			final Object value = valueAt(i);
			// Printing a map that holds itself would otherwise recurse without end.
			if (value != SparseIntMap.this) {
				buffer.append(value);
			} else {
				buffer.append("(this Map)");
			}
		}
		buffer.append('}');
		return buffer.toString();
	}
}
