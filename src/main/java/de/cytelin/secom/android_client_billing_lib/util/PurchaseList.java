/*
 * A List of Purchase objects that forwards every List operation to one backing list and adds
 * getOrderIds, a comma-separated summary of order IDs. The list-taking constructor wraps the given
 * list without copying it, so changes made through either reference show in both. Passing null
 * leaves no backing list; every forwarding call then throws NullPointerException, while
 * getOrderIds returns an empty string.
 */
package de.cytelin.secom.android_client_billing_lib.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class PurchaseList implements List<Purchase>
{

	/**
	 * Backing list; all reads and writes go straight to it.
	 */
	private List<Purchase> pValues = null;
	
	public PurchaseList()
	{
		this.pValues = new ArrayList<>();
	}
	
	public PurchaseList(List<Purchase> values)
	{
		// Stored as given, not copied: the caller's list and this wrapper share the same elements.
		this.pValues = values;
	}

	public String getOrderIds()
	{
		String ret = "";
		if(pValues != null)
		{
			for (Purchase p : pValues) {
				// A separator is added only once ret is non-empty, so IDs A, B, C yield "A, B, C";
				// a null ID is appended as the text null.
				ret += (!ret.equals("") ? ", " : "") + p.getOrderId();
			}			
		}
		return ret;
	}
	
	@Override
	public void add(int location, Purchase object)
	{
		pValues.add(location, object);
	}

	@Override
	public boolean add(Purchase object)
	{
		return pValues.add(object);
	}

	@Override
	public boolean addAll(int location, Collection<? extends Purchase> collection)
	{
		return pValues.addAll(location, collection);
	}

	@Override
	public boolean addAll(Collection<? extends Purchase> collection)
	{
		return pValues.addAll(collection);
	}

	@Override
	public void clear()
	{
		pValues.clear();
	}

	@Override
	public boolean contains(Object object)
	{
		return pValues.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection)
	{
		return pValues.containsAll(collection);
	}

	@Override
	public Purchase get(int location)
	{
		return pValues.get(location);
	}

	@Override
	public int indexOf(Object object)
	{
		return pValues.indexOf(object);
	}

	@Override
	public boolean isEmpty()
	{
		return pValues.isEmpty();
	}

	@Override
	public Iterator<Purchase> iterator()
	{
		return pValues.iterator();
	}

	@Override
	public int lastIndexOf(Object object)
	{
		return pValues.lastIndexOf(object);
	}

	@Override
	public ListIterator<Purchase> listIterator()
	{
		return pValues.listIterator();
	}

	@Override
	public ListIterator<Purchase> listIterator(int location)
	{
		return pValues.listIterator(location);
	}

	@Override
	public Purchase remove(int location)
	{
		return pValues.remove(location);
	}

	@Override
	public boolean remove(Object object)
	{
		return pValues.remove(object);
	}

	@Override
	public boolean removeAll(Collection<?> collection)
	{
		return pValues.removeAll(collection);
	}

	@Override
	public boolean retainAll(Collection<?> collection)
	{
		return pValues.retainAll(collection);
	}

	@Override
	public Purchase set(int location, Purchase object)
	{
		return pValues.set(location, object);
	}

	@Override
	public int size()
	{
		return pValues.size();
	}

	@Override
	public List<Purchase> subList(int start, int end)
	{
		// Returns a view of the backing list, not a PurchaseList, and writes through that view
		// change this list.
		return pValues.subList(start, end);
	}

	@Override
	public Object[] toArray()
	{
		return pValues.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array)
	{
		return pValues.toArray(array);
	}

}
