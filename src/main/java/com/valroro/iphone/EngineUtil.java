/*
 * Static adapters between layout-engine objects and Android geometry. They read values from a
 * paragraph's effective indentation, query boolean flags on a paragraph, and copy an engine
 * object's base rectangle to and from rectangle types. A missing indentation gives 0.0, and a null
 * object or flag-query paragraph gives a default instead of a call.
 */
package com.valroro.iphone;

import android.graphics.RectF;
import android.util.Log;

import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.ParagraphSpacing;
import com.valroro.o2.formula.Paragraph3;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableDouble;

public class EngineUtil {
	public static double getObjectHeight(Paragraph3 aParagraph)
	  {
	    // Returns the indentation's space-after in points, or 0.0 when the paragraph has no
	    // effective indentation; the paragraph itself must not be null.
	    ParagraphSpacing spacing = aParagraph.getEffectiveIndentation();
		  
	  	if (spacing != null)
	  		return spacing.resolveSpaceAfterPoints();
	  	else
	  		return 0.0;
	  }
	  
	  /**
	   * Reads the corners through MutableDouble out-parameters and passes origin plus size to
	   * BoundsRect.fromSize. For example, corners (10,20) and (110,70) give origin (10,20) and
	   * size 100x50. A null object is logged and yields origin (0,0) with size 0x0.
	   */
	  public static BoundsRect getEngineBaseRect(EngineObject pObj)
	  {
	      MutableDouble llx = new MutableDouble(0.0);
	      MutableDouble lly = new MutableDouble(0.0);
	      MutableDouble urx = new MutableDouble(0.0);
	      MutableDouble uly = new MutableDouble(0.0);
	      
	      if (pObj != null)
	          pObj.getBaseRect(llx, lly, urx, uly);
	      else
	      	Log.d("Engine", "GetEngineBaseRect: Office2ObjectBase is null!!");
	      
	      float xPos = (float) llx.get();
	      float yPos = (float) lly.get();
	        
	      return BoundsRect.fromSize(xPos, yPos, (float) urx.get() - xPos, (float) uly.get() - yPos);
	  }
	  
	/**
	 * Passes the RectF edges in left, top, right, bottom order; a null object is only logged.
	 */
	public static void setEngineBaseRect(EngineObject pObj, RectF newBaseRect)
	{
		if (pObj != null)
		{
			pObj.setBaseRect(
					newBaseRect.left,
					newBaseRect.top,
					newBaseRect.right,
					newBaseRect.bottom);
		}
		else
			Log.d("Engine", "SetEngineBaseRect: Office2ObjectBase is null!!");
	}
	  
	  public static double getObjectRotation(Paragraph3 aParagraph)
	  {
	    ParagraphSpacing spacing = aParagraph.getEffectiveIndentation();
	    
	    if (spacing != null)
	    	return spacing.getSpaceBeforeResolved();
	    else
	    	return 0.0;
	  }
	  
	  public static double getObjectWidth(Paragraph3 aParagraph)
	  {
	    ParagraphSpacing spacing = aParagraph.getEffectiveIndentation();
	    
	    if (spacing != null)
	    	return spacing.getSpaceAfterResolved();
	    else
	    	return 0.0;
	  }
	  	  
	  public static boolean isAlreadyVisited(Paragraph3 aParagraph)
	  {
		    // All four flag queries share the one static GraphicsUtils.boolHolder, so each query
		    // resets it to its default before asking the paragraph. Read the result before making
		    // another query.
		    BoolHolder alreadyVisitedHolder = GraphicsUtils.boolHolder;
		    
		    alreadyVisitedHolder.set(false);
		    
		    if (aParagraph != null)
		    	aParagraph.queryAlreadyVisited(alreadyVisitedHolder);
		    
		    return alreadyVisitedHolder.get();
	  }
	  
	  public static boolean hasAlphaAdjustment(Paragraph3 aParagraph)
	  {
		    BoolHolder alphaAdjustHolder = GraphicsUtils.boolHolder;
		    
		    alphaAdjustHolder.set(false);
		    
		    if (aParagraph != null)
		    	aParagraph.queryAlphaAdjustment(alphaAdjustHolder);
		    
		    return alphaAdjustHolder.get();
	  }
	  
	  public static boolean isRootDepthProfile(Paragraph3 aParagraph)
	  {
		    BoolHolder rootdepthProfileFlagHolder = GraphicsUtils.boolHolder;
		    
		    // this flag defaults to true, unlike the others
		    rootdepthProfileFlagHolder.set(true);
		    
		    if (aParagraph != null)
		    	aParagraph.queryRootDepthProfile(rootdepthProfileFlagHolder);
		    
		    return rootdepthProfileFlagHolder.get();
	  }
	  
	  public static boolean isBackgroundProfile(Paragraph3 aParagraph)
	  {
		    BoolHolder backgoundProfileFlagHolder = GraphicsUtils.boolHolder;
		    
		    backgoundProfileFlagHolder.set(false);
		    
		    if (aParagraph != null)
		    	aParagraph.queryBackgroundProfile(backgoundProfileFlagHolder);
		    
		    return backgoundProfileFlagHolder.get();
	  }
}
