package com.valroro.o2.formula;

/**
 * Enums that pair each constant with a fixed integer code. fromValue maps a code back to its
 * constant and never fails.
 */
public class BorderEnums
{

   ///////////////////////////////////////////////////////////////////////////
    //	BorderType
    //
    //  The BorderType enumeration type represents the border styles for the
    //  Border record.
    ///////////////////////////////////////////////////////////////////////////
	public enum 	    BorderType
	{
	    /**
	     * The codes are not contiguous. 2 and 4 have no constant, so fromValue returns
	     * _brc_type_none for them.
	     */
	    _brc_type_none (0),                     ///< No style type for the border.
		_brc_type_single (1),                   ///< Single border type.
		_brc_type_double (3),				    ///< Double border type.
		_brc_type_this_single (5),		        ///< Single border type, reduced size.
		_brc_type_dotted (6),					///< Dotted border type.
		_brc_type_dashed (7),					///< Dashed border type.
		_brc_type_dotDash (8),					///< Dot dash border type, alternating dots and dashes (-.-.-.-.).
		_brc_type_dotDotDash (9), 			    ///< Dot dot dash border type, alternating long dash and two dots (--..--..).
	    _brc_type_triple (10), 				    ///< Triple border type, dark line, secondary lines, than dark line (===---===).
	    _brc_type_thinThickSmallGap (11),       ///< Thin, thick border type, alternating thin and thick widths (__==__).
	    _brc_type_thickThinSmallGap (12), 	    ///< Thick, thin border type, alternating thick and thin widths (==__==__).
	    _brc_type_thinThickThinSmallGap (13),   ///< Thin, thick, thin border type, alternating thin and thick widths (__==__).
	    _brc_type_thinThickMediumGap (14),      ///< Thin, thick border type, alternating thin and thick widths, with larger gaps.
	    _brc_type_thickThinMediumGap (15), 	    ///< Thick, thin border type, alternating thick and thin widths, with larger gaps.
	    _brc_type_thinThickThinMediumGap (16),  ///< Thin, thick, thin border type, alternating thin and thick widths, with larger
	    _brc_type_thinThickLargeGap (17), 	    ///< Thin, thick border type, alternating thin and thick widths, with larger gaps.
	    _brc_type_thickThinLargeGap (18),       ///< Thick, thin border type, alternating thick and thin widths, with larger gaps.
	    _brc_type_thinThickThinLargeGap (19),   ///< Thin, thick, thin border type, alternating thin and thick widths, with largest
	    _brc_type_wave (20),                    ///< Wave border type,
	    _brc_type_doubleWave (21),              ///< Double wave border type,
	    _brc_type_dashSmallGap (22),            ///< Dashed border type with small gaps(__ __ __).
	    _brc_type_dashDotStroked (23),          ///< Dash bar, dash bar border type.
	    _brc_type_threeDEmboss (24),            ///< 3D embossed border type.
	    _brc_type_threeDEngrave (25),           ///< 3D engraved border type.
	    _brc_type_outset (26),                  ///< Outset border style
	    _brc_type_inset (27);                   ///< Inset border style
		
		/**
		 * The code is fixed per constant and is independent of declaration order, so reordering
		 * the constants leaves every code unchanged.
		 */
		private final int value;
		
		BorderType ( int val )
		{
			value = val;
		}
		
		public int getValue() 
		{
			return value;
		}
		
		/**
		 * Linear scan over all constants in which the first match wins, so codes must stay unique.
		 * Any unknown code, including a negative one, falls back to _brc_type_none.
		 */
		public static BorderType fromValue( int i ) 
		{
			BorderType bType = _brc_type_none;
			for( BorderType b : BorderType.values() ) 
		
		    {
				if( b.getValue() == i ) 
				{
				    bType = b;
				    break;
				}
		    }
		    return bType;
		}
	};	
	
	public enum  WidthType 
	{
	   /**
	    * ftsDxaSys jumps to 19. Codes 4 to 18 have no constant and map back to ftsNil.
	    */
	   ftsNil(0),
	   ftsAuto(1),
	   ftsPercent(2),
	   ftsDxa(3),
	   ftsDxaSys(19);
	  
	   private final int value;
	   WidthType( int val ) 
	   {
		   value = val;
	   }
	    
	   public int getValue() 
	   {
		   return value;
	   }
	
	   public static WidthType fromValue( int i ) 
	   {
		   WidthType wType = ftsNil;
		   for( WidthType w : WidthType.values() ) 
		   {
			   if( w.getValue() == i ) 
			   {
				   wType = w;
				   break;
			   }
		   }
		   return wType;
	   }
	}
	
	public enum TextDirection 
	{
		/**
		 * Code 2 has no constant, so fromValue(2) returns grpfTFlrtb.
		 */
		grpfTFlrtb(0),
		grpfTFtbrl(1),
		grpfTFbtlr(3),
		grpfTFlrtbv(4),
		grpfTFtbrlv(5);
		private final int value;
		TextDirection( int val ) 
		{
		    value = val;
		}
		   
		public int getValue() 
		{
		    return value;
		}
		   
		public static TextDirection fromValue( int i ) 
		{
			TextDirection tDir = grpfTFlrtb;
			for( TextDirection t : TextDirection.values() ) 
			{
				if( t.getValue() == i ) 
				{
				    tDir = t;
				    break;
				}
			}
			return tDir;
		}
	}
	   
	public enum VerticalMerge 
	{
	    /**
	     * Code 2 has no constant, so fromValue(2) returns fvmClear.
	     */
	    fvmClear(0),
	    fvmMerge(1),
	    fvmRestart(3);
	      
	    private final int value;
	    VerticalMerge( int val ) 
	    {
	        value = val;
	    }
	    
	    public int getValue() 
	    {
	        return value;
	    }
	      
	    public static VerticalMerge fromValue( int i ) 
	    {
	    	VerticalMerge vm = fvmClear;
	        for( VerticalMerge v : VerticalMerge.values() ) 
	        {
	            if( v.getValue() == i ) 
	            {
	            	vm = v;
	                break;
	            }
	        }
	        
	        return vm;
	    }
	}
	
	public enum VerticalAlign 
	{
		vaTop(0),
		vaCenter(1),
		vaBottom(2);
		   
		private final int value;
		VerticalAlign( int val ) 
		{
		    value = val;
		}
		   
		public int getValue() 
		{
		    return value;
		}
		   
		/**
		 * Any code outside 0 to 2 returns vaTop.
		 */
		public static VerticalAlign fromValue( int i ) 
		{
			VerticalAlign vAlign = vaTop;
			for( VerticalAlign v : VerticalAlign.values() ) 
			{
				if( v.getValue() == i ) 
				{
					vAlign = v;
				    break;
				}
			}
		    		   
			return vAlign;
		}
	}
}
