package com.valroro.o2.formula;

/**
 * Plain holder of a count and two flags, starting at 0 and false. The setters do not validate, and
 * release has nothing to free.
 */
class CountFlags extends CountBase
{
  protected int count;
  protected boolean enabled;
  protected boolean locked;
   
  public CountFlags() {
    count = 0;
    enabled = false;
    locked = false;
    
  }
  
  public int getCount() { return count; }
  public void setCount(int count) {this.count = count;}
  public void setEnabled(boolean enabled) {this.enabled = enabled;}
  public void setLocked(boolean locked) {this.locked = locked;}
  
  public boolean isEnabled() { return enabled; }
  public boolean isLocked() { return locked; }

  // As a top/bottom rule's rank: the count is the rank, the first flag "percent", the second "bottom".
  public int getValue() { return count; }
  public boolean isPercent() { return enabled; }
  public boolean isBottom() { return locked; }
  
	public void release()
	{
	}

}
