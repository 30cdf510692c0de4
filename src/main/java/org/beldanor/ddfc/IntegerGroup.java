package org.beldanor.ddfc;

/**
 * Inclusive range of ints. A single value is stored with low == high.
 */
public class IntegerGroup{
	
	private int low;
	private int high;	
	
	/** this convinience constructor allow for a range or a single integer
	 * uses checks the low and high values of the group to determine if it 
	 * is a range 
	 */
	public IntegerGroup(int low, int high){
		this.low = low;
		this.high = high;
	}
	//--------------------------------------------------------------------------
	/** this convinience constructor is used when the IntegerGroup will only
	 * represent a single value
	 */
	public IntegerGroup(int intValue){
		this.low = intValue;
		this.high = intValue;
	}
	//--------------------------------------------------------------------------
	public boolean isRange(){
		// new IntegerGroup(3, 3) counts as a single value, the same as new IntegerGroup(3).
		// Nothing enforces low <= high.
		return low != high;		
	}
	//--------------------------------------------------------------------------
	public int getLow(){
		return low;
	}
	//--------------------------------------------------------------------------
	public int getHigh(){
		return high;
	}
	//--------------------------------------------------------------------------	
	public String toString(){
		return "("+low+" - "+high+")";
	}
}
