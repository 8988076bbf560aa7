package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

public class ImageDetails 
{
	/**
	 * Number of the field.
	 */  
	protected int no;
	
	/**
	 * Image URL of the field.
	 */ 
	protected String img;

	public ImageDetails(){}

	/**
	 * Parametered constructor
	 */ 
	public ImageDetails(int number, String imgUrl)
	{
		this.no = number;
		this.img = imgUrl;
	}
	public int getNumber() 
	{
		return no;
	}

	/**
	 * Writes no, the value getNumber returns; no is 0 after the no-argument constructor.
	 */
	public void setId(int id) 
	{
		this.no = id;
	}

	public String getImage() 
	{
		return img;
	}

	public void setImage(String image) 
	{
		this.img = image;
	}
}
