/*
 * Holds a product's name, price, description and SKU, filled either from a SkuDetails or from
 * plain strings, plus a selection flag, which is the only field that changes after construction.
 */
package de.cytelin.secom.android_client_billing_lib;

import de.cytelin.secom.android_client_billing_lib.util.SkuDetails;

final class Product
{
	private String pName;
	private String pPrice;
	private String pDescription;
	private String pSKU;
	private boolean pIsSelected;

	public Product(SkuDetails skuDetails)
	{
		pName = "";
		pPrice = "";
		pDescription = "";
		pSKU = "";
		pIsSelected = false;
		if(skuDetails != null)
		{
			// The title is cut before its last '(' and one more character, taken to be a space:
			// for "Gold (Shop)" the index is 5 and the name becomes "Gold". With no '(' or one at
			// index 0, the whole title is kept.
			int i = skuDetails.getTitle().lastIndexOf('(');
			if(i > 0)
				pName = skuDetails.getTitle().substring(0, i - 1);
			else
				pName = skuDetails.getTitle();
			pPrice = skuDetails.getPrice();
			pDescription = skuDetails.getDescription();
			pSKU = skuDetails.getSku();
		}
	}

	public Product(String productSku, String productName, String productPrice, String productDescription)
	{
		pName = "";
		pPrice = "";
		pDescription = "";
		pSKU = "";
		pIsSelected = false;
		// Null arguments leave the empty-string defaults, so the getters of an object built here
		// never return null.
		if(productName != null)
			pName = productName;
		if(productPrice != null)
			pPrice = productPrice;
		if(productDescription != null)
			pDescription = productDescription;
		if(productSku != null)
			pSKU = productSku;
	}

	public String getName()
	{
		return pName;
	}

	public String getPrice()
	{
		return pPrice;
	}

	public String getSKU()
	{
		return pSKU;
	}

	public String getDescription()
	{
		return pDescription;
	}

	public void setSelected(boolean flag)
	{
		pIsSelected = flag;
	}

	public boolean isSelected()
	{
		return pIsSelected;
	}
}
