package com.example.breadQ;

/**
 * Supplies a wheel's items as strings by index, plus a count and a maximum length.
 */
public interface WheelAdapter
{
	public int getItemsCount();
	public String getItem(int index);
	public int getMaximumLength();
}
