/*
 * Keeps an insertion-ordered list of distinct items, compared by reference, in a growable typed
 * array. Removals shift later items down, so order is kept. getArray exposes the live array for
 * index loops up to size, and toArray gives a copy.
 */
package com.prideto.rts.gameFramework.utility;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Ordered list without duplicates. getArray() hands out the backing array (valid up to size())
 * so hot loops avoid an iterator.
 */
public class EntityList<T> implements Iterable<T> {
	private final Class<?> type;
	private T[] items;
	private int size;

	public EntityList() {
		this(Object.class);
	}

	@SuppressWarnings("unchecked")
	public EntityList(Class<?> type) {
		this.type = type;
		// The array is created with the given element type, so getArray returns an array of that
		// runtime type; it starts with room for 8.
		items = (T[]) Array.newInstance(type, 8);
	}

	@SuppressWarnings("unchecked")
	public boolean add(T item) {
		// The duplicate check is a linear scan, so add is linear in size.
		if (contains(item)) {
			return false;
		}
		if (size == items.length) {
			// Capacity doubles when full, going 8, 16, 32 and so on.
			T[] bigger = (T[]) Array.newInstance(type, size * 2);
			System.arraycopy(items, 0, bigger, 0, size);
			items = bigger;
		}
		items[size++] = item;
		return true;
	}

	public T get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException(index + " of " + size);
		}
		return items[index];
	}

	public T remove(int index) {
		T item = get(index);
		// Later items move down one place, so order is kept and later indexes drop by one.
		System.arraycopy(items, index + 1, items, index, size - index - 1);
		// Clearing the freed slot releases the reference, and slots past size stay null.
		items[--size] = null;
		return item;
	}

	public boolean remove(Object item) {
		int index = indexOf(item);
		if (index < 0) {
			return false;
		}
		remove(index);
		return true;
	}

	public int indexOf(Object item) {
		for (int i = 0; i < size; i++) {
			// Matching is by identity, not equals.
			if (items[i] == item) {
				return i;
			}
		}
		return -1;
	}

	public boolean contains(Object item) {
		return indexOf(item) >= 0;
	}

	public int size() {
		return size;
	}

	public void clear() {
		for (int i = 0; i < size; i++) {
			items[i] = null;
		}
		size = 0;
	}

	public T[] getArray() {
		// Only the first size() slots are valid, and the array is replaced whenever add grows it,
		// so callers must not keep it across adds.
		return items;
	}

	/** A copy, for loops whose bodies add or remove entries. */
	public Object[] toArray() {
		Object[] copy = new Object[size];
		System.arraycopy(items, 0, copy, 0, size);
		return copy;
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			int next;

			@Override
			public boolean hasNext() {
				// The iterator reads the live size and array, so removals during a loop shift
				// items past the cursor and skip one.
				return next < size;
			}

			@Override
			public T next() {
				if (next >= size) {
					throw new NoSuchElementException();
				}
				return items[next++];
			}
		};
	}
}
