/*
 * Translates decoded slide-show records into the presentation model and writes a presentation back
 * to a byte buffer. loadSlides builds master and normal slides, and applyTransition turns a
 * transition atom into a SlideTransition. translateEffect reads trigger, class, effect-id and
 * direction values from an animation time node and passes them to one of four per-class builders.
 * Each builder finds the behavior container (findBehaviorTarget), looks up the target shape in the
 * renderer's textMetrics map (getTargetShape), derives a delay from the root node (computeDelay)
 * and maps numeric ids to enum values. Each then finishes through applyTextRange and
 * addEffectToTimeline. Local objects are released once they have been handed to the object that
 * keeps them.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.AngleUtils;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.CellMap;
import com.valroro.datetime.CellValue;
import com.valroro.datetime.CompoundDocumentCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BytesValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * Stateless holder of static translation helpers; every method takes all of its context as
 * arguments.
 */
public class PptFormat extends ShapeUtils2
{
	/**
	 * Returns a packed int colour from a colour record, or 0 when the record is neither an
	 * IntTripleRecord nor an ExtendedRecord.
	 */
	public static int parseColor(DocumentTextRenderer renderer, IntValueRecord rec)
	{		
		int color = 0x00000000;
				
		if (rec instanceof IntTripleRecord)
		{
            IntTripleRecord trip = (IntTripleRecord)rec;

            int A = 255;
            // Each channel is cut to its low 8 bits by the byte cast and the mask, so 300 becomes
            // 44. The three values fill bits 24 to 8 and the low byte holds 255; for example 0x12,
            // 0x34, 0x56 packs to 0x123456FF.
            color = 
                (((byte)trip.valueOne & 0xFF) << 24) |
                (((byte)trip.valueTwo & 0xFF) << 16) |
                (((byte)trip.valueThree & 0xFF) << 8) |
                (A & 0xFF);
		}
		else if (rec instanceof ExtendedRecord)
		{
			ExtendedRecord ext = (ExtendedRecord)rec;
			
			// Extended records name a scheme colour rather than carrying RGB, so the value is
			// resolved against the renderer's colour scheme.
			ColorSchemeAtom scheme = renderer.getFontStyle();
			
			ByteQuadRecord quad = new ByteQuadRecord();
			// Only the low byte of flags is kept as the scheme index passed to resolveSchemeColor.
			quad.byte4 = (byte)ext.flags;
			color = ShapeUtils3.resolveSchemeColor(quad, scheme);								
			
			if (quad != null)
			{
				quad.release();
				quad = null;
			}
		} 
		
		return color;		
	}
	
	/**
	 * Serialises the presentation into a new byte buffer and returns it, or null when
	 * tryFillBuffer reports failure.
	 */
	public static BytesValue readSlideData(SlideMaster2 ctx, CellValue metrics, SlideOptions opts)
	{		
		BytesValue data = null;		
		// The context flag is forced on while writing, and its previous value is kept so it can be
		// put back.
		boolean prevFlag = ctx.setFlag(true);
		
		// 10240 is only the starting capacity; the writer's own logic decides how the buffer
		// grows.
		BufferWriter output = new BufferWriter(10240);

		if (tryFillBuffer(ctx, output, metrics, opts))
		{
			// The buffer is detached before the writer is released, so the returned bytes belong
			// to the caller and stay valid.
			data = output.detachBuffer();			
		}
		
		if (output != null)
		{
			output.release();
			output = null;
		}
		
		// Restored on both the success and the failure path, so a failed write leaves the flag as
		// the caller had it.
		ctx.setFlag(prevFlag);
		
		return data;			
	}
	
	/**
	 * Builds the shape record set from the context and writes it as a compound document into out;
	 * returns whether the write succeeded.
	 */
	public static boolean tryFillBuffer(SlideMaster2 ctx, BiffWriter out, CellValue metrics, SlideOptions opts)
	{
		boolean passFlag = false;
		
		NodeList recordSet = ShapeUtils3.createShapeRecords(ctx, metrics, opts);

		// An empty record set is treated as failure: nothing is written, false is returned and the
		// changed flag is left alone.
		if (ArchiveCodec.countItems2((ArrayValue)recordSet) > 0)
		{			
			// Only the record set and metrics carry content here; the other arguments are fixed at
			// 0x10, null and TriState._invalid_bool.
			passFlag = CompoundDocumentCodec.writeDocument(out, 0x10, null, Constants.TriState._invalid_bool, null, recordSet, metrics);
			if (passFlag)
			{
				// A successful write clears the dirty flag unless opts is given with enabled
				// false.
				if ((opts == null) || opts.enabled)
				{					
					ctx.setChanged(false);
				}					
			}
		}
		
		// Children are released before the list itself, and this runs whether or not the write
		// succeeded.
		ArchiveCodec.releaseChildren(recordSet);		
		if (recordSet != null)
		{
			recordSet.release();
			recordSet = null;
		}	

		return passFlag;	
	}
	
	/**
	 * Resolves the shape an animation behavior points at. It follows tail, then selector, then a
	 * ShapeTypeSelector, then a ShapeAtomSelector, then a ShapeAtom2. It returns null when any
	 * link is missing or of another type.
	 */
	public static BaseValue getTargetShape(TimeNodeContainer prm, TimeBehaviorContainer behavior, DocumentTextRenderer renderer)
	{
		int SPID = -1;
		BaseValue result = null;
		
		if (behavior.tail != null)
		{
			AxisTextRecordGroup group = behavior.tail;
			
			if ((group.selector != null) && 
				(group.selector.child != null) &&
				(group.selector.child instanceof ShapeTypeSelector))
			{
				ShapeTypeSelector typeSelector = (ShapeTypeSelector)group.selector.child;
						
				if (typeSelector.child instanceof ShapeAtomSelector)
				{
					ShapeAtomSelector atomSelector = (ShapeAtomSelector)typeSelector.child;
						
					if (atomSelector.child instanceof ShapeAtom2)
					{
						ShapeAtom2 shapeAtom = (ShapeAtom2)atomSelector.child;						
						SPID = shapeAtom.shapeId;
						
						CellMap textData = renderer.textMetrics;
						
						// The shape id is used as the key into renderer.textMetrics, so this finds
						// a shape only while that map is set and holds the shapes of the current
						// slide.
						result = textData.getCell(SPID);

						return result;
					}
				}
			}			
		}
		
		return result;
	}
	
	/**
	 * Builds a ListPairTable with nine levels, 0 through 8. Each level pairs a fresh character
	 * style with a paragraph style whose bullet type is set to none.
	 */
	public static TextRun createDefaultTimingTable(DocumentEditor2 ctx)
	{
		ListPairTable table = new ListPairTable(true, false);
		CheckboxControl paraStyle;
		CharacterProps charStyle;

		for (int k = 0; k <= 8; ++k)
		{
			paraStyle = new CheckboxControl(ctx);
			
			// The level is set before the bullet props are touched, so each paragraph style
			// carries its own level index.
			paraStyle.setLevel(k);
			((BulletProps2)paraStyle.getBulletProps()).setBulletType(ListStyles.BulletType._plt_none);
			
			charStyle = new CharacterProps(ctx);
			
			// The table takes both styles here; the loop then drops its local references, so the
			// table is what keeps them afterwards.
			table.putPair(k, charStyle, paraStyle);
			
			if (paraStyle != null)
			{
				paraStyle.release();
				paraStyle = null;
			}
			if (charStyle != null)
			{
				charStyle.release();
				charStyle = null;
			}
		}		
			
		return table;
	}
	
	/**
	 * Creates a blank presentation context already marked as changed.
	 */
	public static SlideMaster2 createEmptyContext()
	{
		SlideMaster2 ctx = ShapeUtils3.createPresentation();
		// Marking it changed means a new, never-saved presentation reads as modified until
		// tryFillBuffer writes it out.
		ctx.setChanged(true);
		return ctx;
	}
	
	/**
	 * Parses a serialised presentation; all the work and any failure handling are delegated to
	 * ShapeUtils3.readDocument.
	 */
	public static SlideMaster2 openContext(BytesValue buffer, CellValue metrics, SlideOptions opts)
	{
		return ShapeUtils3.readDocument(buffer, metrics, opts);		
	}
	
	/**
	 * Returns the behavior container of the first child time node whose type is Behavior, or null
	 * when there is none.
	 */
	public static TimeBehaviorContainer findBehaviorTarget(TimeNodeContainer prm)
	{
		TimeNodeContainer target = null;
		
		int i, iLen = ArchiveCodec.countItems((ArrayValue)prm.children3);
		for (i = 0; i < iLen; ++i)
		{			
			target = (TimeNodeContainer)ArchiveCodec.itemAt2(prm.children3, i);
			// The search stops at the first Behavior node even if that node holds none of the
			// eight behavior kinds below; later Behavior nodes are not tried.
			if (PptConstants.TimelineNodeType.TL_TNT_Behavior == target.commonParams.nodeType)
			{															
				break;
			}
			// Cleared on every non-matching pass, so target is non-null after the loop only when
			// the loop broke on a match.
			target = null;
		}
		
		TimeBehaviorContainer behavior = null;
		if (target != null)
		{
			// The kinds are checked in this fixed order and the first non-null one wins; a node
			// with both animate and color behaviors yields the animate one.
			if (target.animateBehavior != null)
			{
				behavior = target.animateBehavior.behaviors;
			}
			else if (target.colorBehavior != null)
			{
				behavior = target.colorBehavior.behaviorContainer;
			}
			else if (target.effectBehavior != null)
			{
				behavior = target.effectBehavior.modifier;
			}
			else if (target.motionBehavior != null)
			{
				behavior = target.motionBehavior.modifier;
			}
			else if (target.rotationBehavior != null)
			{
				behavior = target.rotationBehavior.timing;
			}
			else if (target.scaleBehavior != null)
			{
				behavior = target.scaleBehavior.timing;
			}
			else if (target.setBehavior != null)
			{
				behavior = target.setBehavior.element;
			}
			else if (target.commandBehavior != null)
			{
				behavior = target.commandBehavior.extraBehaviors;
			}
		}
		
		return behavior;
	}
	
	/**
	 * Entry point for one animation node. It reads the node's properties into a start type, preset
	 * class, effect id and direction, then dispatches by preset class.
	 */
	public static void translateEffect(TimeNodeContainer prm, ShapeContainer ctx, TimeNodeContainer root)
	{
		DocumentTextRenderer renderer = (DocumentTextRenderer)ctx;
		
		// Owners of type LayoutAwareRecord get no animation effects at all.
		if (renderer.ownerElement instanceof LayoutAwareRecord)
		{
			//abort
			return;
		}
		
		if (prm.propertyList == null)
		{
			//abort
			return;
		}
		
		// At least two property items are required; zero or one makes the node be skipped.
		if (1 >= ArchiveCodec.countItems2((ArrayValue)prm.propertyList.items))
		{
			//abort
			return;
		}
		
		// Defaults that stand until a matching property overrides them; when a value appears more
		// than once, the last one in list order wins.
		PresentationTypes.AnimationStartType startType = PresentationTypes.AnimationStartType.AST_OnClick;
		PresentationTypes.PresetClass presetClass = PresentationTypes.PresetClass.APC_Entrance;
		
		int effect = 0;
		int direction = 0;
		
		boolean hasEffect = false;
		boolean hasTrigger = false;
		SelectableRecord prop;
				
		// Each property's child type decides which field it sets: Three is the trigger, Two the
		// effect id, One the direction and Four the preset class.
		int i, iLen = ArchiveCodec.countItems((ArrayValue)prm.propertyList.items);
		for (i = 0; i < iLen; ++i)
		{			
			prop = (SelectableRecord)ArchiveCodec.itemAt2(prm.propertyList.items, i);
			
			if (prop.child instanceof TimeIntValueAtomThree)
			{
				TimeIntValueAtomThree cast = (TimeIntValueAtomThree)prop.child;
				
				// other trigger values keep the current start type
				if (1 == cast.value)
				{		
					startType = PresentationTypes.AnimationStartType.AST_OnClick;
				}		
				else if (2 == cast.value)
				{
					startType = PresentationTypes.AnimationStartType.AST_WithPrevious;
				}				
				else if (3 == cast.value)
				{		
					startType = PresentationTypes.AnimationStartType.AST_AfterPrevious;
				}	
			}
			else if (prop.child instanceof TimeIntValueAtomTwo)
			{
				// Any effect id is accepted here, including 0; the builders map 0 to AE_Custom.
				effect = ((TimeIntValueAtomTwo)prop.child).value;
				hasEffect = true;
			}
			else if (prop.child instanceof TimeIntValueAtomOne)
			{
				direction = ((TimeIntValueAtomOne)prop.child).value;
			}
			else if (prop.child instanceof TimeIntValueAtomFour)
			{
				TimeIntValueAtomFour cast = (TimeIntValueAtomFour)prop.child;
				
				// hasTrigger is set for any class value. An unlisted value such as 7 keeps the
				// class from an earlier item, or Entrance when there was none.
				hasTrigger = true;
				
				if (1 == cast.value)
				{		
					presetClass = PresentationTypes.PresetClass.APC_Entrance;
				}		
				else if (2 == cast.value)
				{
					presetClass = PresentationTypes.PresetClass.APC_Exit;
				}				
				else if (3 == cast.value)
				{
					presetClass = PresentationTypes.PresetClass.APC_Emphasis;
				}	
				else if (4 == cast.value)
				{
					presetClass = PresentationTypes.PresetClass.APC_MotionPath;
				}							
				else if (5 == cast.value)
				{
					presetClass = PresentationTypes.PresetClass.APC_Verb;
				}					
				else if (6 == cast.value)
				{
					presetClass = PresentationTypes.PresetClass.APC_MediaCall;
				}														
			}			
		}		
		
		// Both a class property and an effect property must be present. Start type and direction
		// are optional and keep their defaults.
		if ((!hasTrigger) || (!hasEffect))
		{
			//abort
			return;
		}	
		
		// Entrance and exit share one builder, which flips some effects on presetClass, such as
		// Fly_In against Fly_Out. Verb nodes match the last branch and produce nothing.
		if ((PresentationTypes.PresetClass.APC_Entrance == presetClass) || 
			(PresentationTypes.PresetClass.APC_Exit == presetClass))
		{
			addEntranceEffect(prm, startType, presetClass, effect, direction, renderer, root);
		}
		else if (PresentationTypes.PresetClass.APC_Emphasis == presetClass)
		{
			addEmphasisEffect(prm, startType, presetClass, effect, direction, renderer, root);
		}
		else if (PresentationTypes.PresetClass.APC_MotionPath == presetClass)
		{
			addMotionPathEffect(prm, startType, presetClass, effect, direction, renderer, root);
		}				
		else if (PresentationTypes.PresetClass.APC_MediaCall == presetClass)
		{
			addMediaCallEffect(prm, startType, presetClass, effect, direction, renderer, root);
		}				
		else if (PresentationTypes.PresetClass.APC_Verb == presetClass)
		{
		}				
	}
	
	/**
	 * Builds an entrance or exit effect. Effect ids are mapped to AnimationEffect values, and the
	 * direction code is then read in a way that depends on which effect was chosen.
	 */
	public static void addEntranceEffect(TimeNodeContainer prm, PresentationTypes.AnimationStartType startType, 
			PresentationTypes.PresetClass presetClass, int effect, int direction, DocumentTextRenderer renderer, TimeNodeContainer root)
	{
		// Returns quietly, adding no effect, when the node has no behavior or its shape is not in
		// the current slide's map.
		TimeBehaviorContainer behavior = findBehaviorTarget(prm);		
		if (null == behavior)
		{
			//abort
			return;
		}
		
		BaseValue target = getTargetShape(prm, behavior, renderer);		
		if (null == target)
		{
			//abort
			return;
		}
		
		// The delay comes from the root node passed down from translateEffect, not from prm.
		int delay = computeDelay(root);
			
		// Ids with no branch below (32, 33, 36, 44, 46, 57 and those above 58) keep AE_Appear. For
		// an exit class that becomes AE_Disappear further down.
		PresentationTypes.AnimationEffect animEffect = PresentationTypes.AnimationEffect.AE_Appear;
		PresentationTypes.EntryDirection animDirection = PresentationTypes.EntryDirection.AED_None;
		
		if (0 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Custom;
		else if (1 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Appear;
		else if (2 == effect)
		{
			if (PresentationTypes.PresetClass.APC_Entrance == presetClass)
			{
				animEffect = PresentationTypes.AnimationEffect.AE_Fly_In;
			}
			else
			{
				animEffect = PresentationTypes.AnimationEffect.AE_Fly_Out;			
			}
		}
		else if (3 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Blinds;
		}
		else if (4 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Box;
		}		
		else if (5 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Checkerboard;
		}		
		else if (6 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Circle;
		}	
		else if (7 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Crawl;
		}	
		else if (8 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Diamond;
		}		
		else if (9 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Dissolve;
		}
		else if (10 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Fade;
		}
		else if (11 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Flash_Once;
		}
		else if (12 == effect)
		{
			if (PresentationTypes.PresetClass.APC_Entrance == presetClass)
			{
				animEffect = PresentationTypes.AnimationEffect.AE_Peek_In;
			}
			else
			{
				animEffect = PresentationTypes.AnimationEffect.AE_Peek_Out;			
			}
		}			
		else if (13 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Plus;
		}			
		else if (14 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Random_Bars;
		}	
		else if (15 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Spiral;
			// Spiral and Float get their direction from the class alone; no direction group below
			// covers them, so the direction argument is ignored for them.
			if (PresentationTypes.PresetClass.APC_Entrance == presetClass)
			{
				animDirection = PresentationTypes.EntryDirection.AED_In;
			}
			else
			{
				animDirection = PresentationTypes.EntryDirection.AED_Out;
			}						
		}		
		else if (16 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Split;
		}
		else if (17 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Stretch;
		}		
		else if (18 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Strips;
		}			
		else if (19 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Swivel;
		}	
		else if (20 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Wedge;
		}	
		else if (21 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Wheel;
		}			
		else if (22 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Wipe;
		}			
		else if (23 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Zoom;
		}	
		else if (24 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Random_Effects;
		}			
		else if (25 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Boomerang;
		}			
		else if (26 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Bounce;
		}	
		else if (27 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Color_Reveal;
		}	
		else if (28 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Credits;
		}		
		else if (29 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Ease;
		}		
		else if (30 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Float;
			if (PresentationTypes.PresetClass.APC_Entrance == presetClass)
			{
				animDirection = PresentationTypes.EntryDirection.AED_In;
			}
			else
			{
				animDirection = PresentationTypes.EntryDirection.AED_Out;
			}			
		}	
		else if (31 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Grow_and_Turn;
		}	
		else if (34 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Light_Speed;
		}	
		else if (35 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Pinwheel;
		}			
		else if (37 == effect)
		{
			if (PresentationTypes.PresetClass.APC_Entrance == presetClass)
			{
				animEffect = PresentationTypes.AnimationEffect.AE_Rise_Up;
			}
			else
			{
				animEffect = PresentationTypes.AnimationEffect.AE_Sink_Down;			
			}
		}	
		else if (38 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Swish;
		}	
		else if (39 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Thin_Line;
		}		
		else if (40 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Unfold;
		}				
		else if (41 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Whip;
		}	
		else if (42 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Float_In_Out;
		}			
		else if (43 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Revolve;
		}	
		else if (45 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Faded_Swivel;
		}	
		else if (47 == effect)
		{
			// Id 47 gives the same effect as id 42.
			animEffect = PresentationTypes.AnimationEffect.AE_Float_In_Out;			
		}	
		else if (48 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Sling;
		}	
		else if (49 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Spinner;
		}	
		else if (50 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Compress;
		}			
		else if (51 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Zip;
		}	
		else if (52 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Curve;
		}		
		else if (53 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Faded_Zoom;
		}
		else if (54 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Glide;
		}							
		else if (55 == effect)
		{
			if (PresentationTypes.PresetClass.APC_Entrance == presetClass)
			{
				animEffect = PresentationTypes.AnimationEffect.AE_Expand;
			}
			else
			{
				animEffect = PresentationTypes.AnimationEffect.AE_Contract;			
			}
		}		
		else if (56 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Flip;
		}	
		else if (58 == effect)
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Fold;
		}					
		
		// Direction codes are read per effect family. In this family 1, 2, 4 and 8 mean bottom,
		// left, top and right; in the Crawl family they mean top, right, bottom and left.
		if ((PresentationTypes.AnimationEffect.AE_Fly_In == animEffect)
			||
			(PresentationTypes.AnimationEffect.AE_Fly_Out == animEffect)
			||
			(PresentationTypes.AnimationEffect.AE_Peek_In == animEffect)
			||
			(PresentationTypes.AnimationEffect.AE_Peek_Out == animEffect)
			||
			(PresentationTypes.AnimationEffect.AE_Wipe == animEffect)
			)
		{
			// Codes not listed, such as 5 or 7, leave the direction at AED_None.
			if (1 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Bottom;
			}
			else if (2 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Left;
			}
			else if (3 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_BottomLeft;
			}			
			else if (4 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Top;
			}
			else if (6 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_TopLeft;
			}
			else if (8 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Right;
			}			
			else if (9 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_BottomRight;
			}
			else if (12 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_TopRight;
			}										
		}
		else if ((PresentationTypes.AnimationEffect.AE_Crawl == animEffect)
			||
			(PresentationTypes.AnimationEffect.AE_Stretch == animEffect)
			||
			(PresentationTypes.AnimationEffect.AE_Strips == animEffect)
			)
		{
			// Same codes as the family above but with each side swapped for its opposite; for
			// example 9 gives TopLeft here and BottomRight above.
			if (1 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Top;
			}
			else if (2 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Right;
			}
			else if (3 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_TopRight;
			}			
			else if (4 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Bottom;
			}
			else if (6 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_BottomRight;
			}
			else if (8 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Left;
			}			
			else if (9 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_TopLeft;
			}
			else if (12 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_BottomLeft;
			}										
		}		
		else if ((PresentationTypes.AnimationEffect.AE_Blinds == animEffect)
			||
			(PresentationTypes.AnimationEffect.AE_Random_Bars == animEffect)
			||
			(PresentationTypes.AnimationEffect.AE_Swivel == animEffect)
			)
		{
			// Here 10 means horizontal and 5 means vertical; for Checkerboard below, 10 means
			// AED_Across instead.
			if (10 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Horizontal;	
			}
			else if (5 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Vertical;	
			}
		}		
		else if ((PresentationTypes.AnimationEffect.AE_Box == animEffect)
			||
			(PresentationTypes.AnimationEffect.AE_Circle == animEffect)
			||
			(PresentationTypes.AnimationEffect.AE_Diamond == animEffect)
			||
			(PresentationTypes.AnimationEffect.AE_Plus == animEffect)
			)
		{
			// 16 and 32 select in and out here, matching the first two Zoom codes below.
			if (16 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_In;
			}
			else if (32 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Out;
			}
		}		
		else if (PresentationTypes.AnimationEffect.AE_Checkerboard == animEffect)
		{
			if (5 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Vertical;	
			}	
			else if (10 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Across;	
			}
		}
		else if (PresentationTypes.AnimationEffect.AE_Split == animEffect)
		{
			// Split uses its own code set; 26, 42, 21 and 37 are the only values that set a
			// direction.
			if (26 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_HorizontalIn;								
			}
			else if (42 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_HorizontalOut;								
			}			
			else if (21 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_VerticalIn;								
			}							
			else if (37 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_VerticalOut;								
			}					
		}
		else if (PresentationTypes.AnimationEffect.AE_Wheel == animEffect)
		{
			if (1 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_One;								
			}
			else if (2 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Two;								
			}			
			else if (3 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Three;								
			}			
			else if (4 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Four;								
			}				
			else if (8 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Eight;								
			}					
		}	
		else if (PresentationTypes.AnimationEffect.AE_Zoom == animEffect)
		{
			// Codes 528, 36, 288 and 272 add the center and slight variants to the plain 16 and 32
			// in/out codes.
			if (16 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_In;				
			}
			else if (32 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Out;				
			}		
			else if (528 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_CenterIn;				
			}	
			else if (36 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_CenterOut;				
			}				
			else if (288 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_SlightlyOut;				
			}				
			else if (272 == direction)
			{
				animDirection = PresentationTypes.EntryDirection.AED_SlightlyIn;				
			}						
		}	
		else if (PresentationTypes.AnimationEffect.AE_Ease == animEffect)
		{
			// Ease is always given AED_In, whatever the direction code.
			animDirection = PresentationTypes.EntryDirection.AED_In;
		}					
		else if (PresentationTypes.AnimationEffect.AE_Curve == animEffect)
		{
			if (PresentationTypes.PresetClass.APC_Entrance == presetClass)
			{
				animDirection = PresentationTypes.EntryDirection.AED_Top;
			}
			else
			{
				animDirection = PresentationTypes.EntryDirection.AED_Bottom;				
			}
		}			
		else if (PresentationTypes.AnimationEffect.AE_Revolve == animEffect)
		{
			animDirection = PresentationTypes.EntryDirection.AED_Center;
		}		
		else if (PresentationTypes.AnimationEffect.AE_Appear == animEffect)
		{
			// Appear stays Appear for entrances and becomes Disappear for exits; this also applies
			// to the unmapped ids that defaulted to Appear.
			if (PresentationTypes.PresetClass.APC_Exit == presetClass)
			{
				animEffect = PresentationTypes.AnimationEffect.AE_Disappear;
			}
		}	
		else if (PresentationTypes.AnimationEffect.AE_Dissolve == animEffect)
		{
			if (PresentationTypes.PresetClass.APC_Entrance == presetClass)
			{
				animDirection = PresentationTypes.EntryDirection.AED_In;
			}
			else
			{
				animDirection = PresentationTypes.EntryDirection.AED_Out;
			}
		}					
		
		AnimationEffect anim = new AnimationEffect();		
		// No behavior object is passed, so a text-range object is created only when the target
		// selects a text range.
		applyTextRange(null, behavior, anim);
		addEffectToTimeline(anim, target, startType, presetClass, animEffect, animDirection, delay, renderer);		
	}
			
	/**
	 * Copies motion settings from the first Behavior child that has a motion behavior into output;
	 * Behavior nodes without one are skipped and the scan continues.
	 */
	public static void applyBuildOptions(TimeNodeContainer prm, MotionPathBehavior output)
	{	
		int i, iLen = ArchiveCodec.countItems((ArrayValue)prm.children3);
		for (i = 0; i < iLen; ++i)
		{
			TimeNodeContainer node = (TimeNodeContainer)ArchiveCodec.itemAt2(prm.children3, i);

			if (PptConstants.TimelineNodeType.TL_TNT_Behavior == node.commonParams.nodeType)
			{															
				if (null != node.motionBehavior)
				{
					TimeMotionBehaviorContainer cast = node.motionBehavior;
					
					// Build animation starts enabled and is turned off only when flagBit3 is set
					// and the mode is not 2.
					output.setAnimateBuild(true);
					if ((true == cast.motion.flagBit3) && (2 != cast.motion.mode))
					{
						output.setAnimateBuild(false);
					}
					
					// Each flag gates one pair of values, so a point whose flag is clear is left
					// as output already had it.
					if (true == cast.motion.flagBit1)
					{
						output.setStartX(cast.motion.valueC);
						output.setStartY(cast.motion.valueD);
					}
					if (true == cast.motion.flagBit2)
					{
						output.setEndX(cast.motion.valueE);
						output.setEndY(cast.motion.valueF);						
					}
					else if (true == cast.motion.flagBit0)
					{		
						output.setOriginX(cast.motion.valueA);
						output.setOriginY(cast.motion.valueB);
					}												
					
					// Only the first motion behavior found is applied.
					break;
				}		
			}
		}
	}	

	/**
	 * Creates the slides listed in list in two passes. The first builds the master slide from the
	 * first entry that resolves to a MasterPage; the second builds a NormalSlide for every entry
	 * that resolves to a SlidePage and links it to that master.
	 */
	public static void loadSlides(SlideMaster2 ctx, SlideListContainer list, DocumentTextRenderer renderer, CellMap pages)
	{
		MasterSlide master = null;
		
		// the first master slide found is shared by all following slides
		int i, iLen = ArchiveCodec.countItems((ArrayValue)list.entries);
		for (i = 0; i < iLen; ++i)
		{
			SlideListEntry entry = (SlideListEntry)ArchiveCodec.itemAt2(list.entries, i);
			
			if (entry.record instanceof SlidePersistAtom)
			{
				SlidePersistAtom atom = (SlidePersistAtom)entry.record;
				
				// Pages are keyed by the atom's persistId.
				PageObject page = (PageObject)pages.getCell(atom.persistId);
				if (page == null)
				{
					// When the id is missing, the page stored under -2147483648 (Integer.MIN_VALUE
					// as a long) is used instead; only this first pass has that fallback.
					page = (PageObject)pages.getCell(-2147483648L);
				}
				
				if (page instanceof MasterPage)
				{
					// A fresh map is installed before loadShapes, so the shapes of the master are
					// collected on their own and getTargetShape can find them.
					renderer.textMetrics = new CellMap();
					
					SlideList slides = ((MasterPage)page).getSlides();
					
					master = new MasterSlide(ctx);
					master.record = atom;
					master.header = entry.header;
					// The owner element must be set before binding and loading shapes, so that the
					// loaded shapes attach to this master.
					renderer.setOwnerElement(master);
					((SlidePersistAtom)entry.record).bind(renderer);
					ShapeUtils3.loadShapes(renderer, ctx);
					slides.add((PageObject)master);
					
					// The map is dropped straight after the master's shapes are loaded; nothing
					// later in this method reads it.
					if (renderer.textMetrics != null)
					{
						renderer.textMetrics.release();
						renderer.textMetrics = null;
					}
					// Only one master is built even if several entries resolve to MasterPage.
					break;
				}
			}
		}
		
		// The second pass walks every entry again, the master's included; its entry becomes a
		// slide only if its page is a SlidePage.
		iLen = ArchiveCodec.countItems((ArrayValue)list.entries);
		for (i = 0; i < iLen; ++i)
		{
			SlideListEntry entry = (SlideListEntry)ArchiveCodec.itemAt2(list.entries, i);
			
			// Each entry gets a new map whether or not it becomes a slide; it is released at the
			// end of the same iteration.
			renderer.textMetrics = new CellMap();
			
			if (entry.record instanceof SlidePersistAtom)
			{
				PageObject page = (PageObject)pages.getCell(((SlidePersistAtom)entry.record).persistId);
				
				if ((page != null) && (page instanceof SlidePage))
				{
					SlideList slides = ((SlidePage)page).getSlides();
					
					NormalSlide slide = new NormalSlide(ctx);
					slide.record = (SlidePersistAtom)entry.record;
					slide.header = entry.header;
					renderer.setOwnerElement(slide);
					// Every slide gets the same master. It is null when the first pass found no
					// MasterPage.
					slide.master = master;
					((SlidePersistAtom)entry.record).bind(renderer);
					ShapeUtils3.loadShapes(renderer, ctx);
					slides.add((PageObject)slide);
					
					if (slide != null)
					{
						// The slide is already in the page's list, so the local reference can be
						// released.
						slide.release();
						slide = null;
					}
				}
			}
			
			if (renderer.textMetrics != null)
			{
				renderer.textMetrics.release();
				renderer.textMetrics = null;
			}
		}
		
		// Released only after the second pass, because every NormalSlide was linked to this master
		// object.
		if (master != null)
		{
			master.release();
			master = null;
		}
	}
	
	/**
	 * Converts a transition atom into a SlideTransition on the slide. Unmapped speeds give
	 * TS_None, and unmapped effect types, such as 12 or 24, give TE_None. The atom's fields are
	 * read in record order: slideId is the slide time, layoutType the effect direction, masterId
	 * the effect type, useTiming the auto-advance flag (0x0400) and soundId the speed.
	 */
	public static void applyTransition(SlideShowSlideInfoAtom atom, ShapeGroup4 slide)
	{
		PresentationTypes.TransitionEffect effect = PresentationTypes.TransitionEffect.TE_None;
		PresentationTypes.TransitionDirection option = PresentationTypes.TransitionDirection.TEO_None;
		PresentationTypes.TransitionSpeed speed = PresentationTypes.TransitionSpeed.TS_None;
		
		if (0 == atom.soundId) speed = PresentationTypes.TransitionSpeed.TS_Slow;
		else if (1 == atom.soundId) speed = PresentationTypes.TransitionSpeed.TS_Medium;
		else if (2 == atom.soundId) speed = PresentationTypes.TransitionSpeed.TS_Fast;
		
		int advanceTime = atom.slideId;
		boolean autoAdvance = atom.useTiming;
		
		// Ids 6 and 23 both give TE_Fade; ids 12, 14 to 16, 24 and 25 have no branch and stay
		// TE_None.
		if (0 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Cut;
		else if (1 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Random;
		else if (2 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Blinds;
		else if (3 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Checkerboard;
		else if (4 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Cover;
		else if (5 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Dissolve;
		else if (6 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Fade;
		else if (7 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Uncover;
		else if (8 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_RandomBars;
		else if (9 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Strips;
		else if (10 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Wipe;
		else if (11 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Box;
		else if (13 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Split;
		else if (17 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Shape_Diamond;
		else if (18 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Shape_Plus;
		else if (19 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Clock_Wedge;
		else if (20 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Push;
		else if (21 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Comb;
		else if (22 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_NewsFlash;
		else if (23 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Fade;
		else if (26 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Clock_Clockwise;
		else if (27 == atom.masterId) effect = PresentationTypes.TransitionEffect.TE_Shape_Circle;
		
		// Defaults for the extra options; each effect family below sets at most the ones it uses,
		// from layoutType.
		byte spokes = 0;
		boolean throughBlack = false;
		boolean vertical = false;
		
		if (PresentationTypes.TransitionEffect.TE_Cut == effect)
		{
			// For Cut, layoutType 1 means going through black; any other value gives a plain cut.
			if (1 == atom.layoutType)
			{
				throughBlack = true;
			}
		}
		else if ((PresentationTypes.TransitionEffect.TE_RandomBars == effect)
			||
			(PresentationTypes.TransitionEffect.TE_Comb == effect)
			)
		{
			// RandomBars and Comb become vertical on 0, while Blinds below becomes vertical on 1,
			// so the same layoutType value has opposite meanings across these families.
			if (0 == atom.layoutType)
			{
				vertical = true;
			}
		}
		else if (PresentationTypes.TransitionEffect.TE_Blinds == effect)
		{
			if (1 == atom.layoutType)
			{
				vertical = true;
			}
		}
		else if ((PresentationTypes.TransitionEffect.TE_Dissolve == effect)
			||
			(PresentationTypes.TransitionEffect.TE_Fade == effect)
			||
			(PresentationTypes.TransitionEffect.TE_Shape_Diamond == effect)
			||
			(PresentationTypes.TransitionEffect.TE_Shape_Plus == effect)
			||
			(PresentationTypes.TransitionEffect.TE_Clock_Wedge == effect)
			||
			(PresentationTypes.TransitionEffect.TE_NewsFlash == effect)
			||
			(PresentationTypes.TransitionEffect.TE_Shape_Circle == effect)
			)
		{
			// These effects never take a direction, whatever layoutType holds.
			option = PresentationTypes.TransitionDirection.TEO_None;
		}
		else if ((PresentationTypes.TransitionEffect.TE_Cover == effect)
			||
			(PresentationTypes.TransitionEffect.TE_Uncover == effect)
			||
			(PresentationTypes.TransitionEffect.TE_Strips == effect)
			||
			(PresentationTypes.TransitionEffect.TE_Wipe == effect)
			||
			(PresentationTypes.TransitionEffect.TE_Push == effect)
			)
		{
			// The eight directional codes 0 to 7; any other value keeps TEO_None.
			if (0 == atom.layoutType) option = PresentationTypes.TransitionDirection.TEO_Left;
			else if (1 == atom.layoutType) option = PresentationTypes.TransitionDirection.TEO_Up;
			else if (2 == atom.layoutType) option = PresentationTypes.TransitionDirection.TEO_Right;
			else if (3 == atom.layoutType) option = PresentationTypes.TransitionDirection.TEO_Down;
			else if (4 == atom.layoutType) option = PresentationTypes.TransitionDirection.TEO_LeftUp;
			else if (5 == atom.layoutType) option = PresentationTypes.TransitionDirection.TEO_RightUp;
			else if (6 == atom.layoutType) option = PresentationTypes.TransitionDirection.TEO_LeftDown;
			else if (7 == atom.layoutType) option = PresentationTypes.TransitionDirection.TEO_RightDown;
		}
		else if (PresentationTypes.TransitionEffect.TE_Checkerboard == effect)
		{
			// Checkerboard gets a direction only for 0; other values keep TEO_None.
			if (0 == atom.layoutType)
			{
				option = PresentationTypes.TransitionDirection.TEO_Right;
			}
		}
		else if (PresentationTypes.TransitionEffect.TE_Box == effect)
		{
			if (0 == atom.layoutType)
			{
				option = PresentationTypes.TransitionDirection.TEO_Out;
			}
			else if (1 == atom.layoutType)
			{
				option = PresentationTypes.TransitionDirection.TEO_In;
			}
		}
		else if (PresentationTypes.TransitionEffect.TE_Split == effect)
		{
			// Split combines two options: 0 and 1 are vertical out and in, 2 and 3 are the same
			// without the vertical flag.
			if (0 == atom.layoutType)
			{
				option = PresentationTypes.TransitionDirection.TEO_Out;
				vertical = true;
			}
			else if (1 == atom.layoutType)
			{
				option = PresentationTypes.TransitionDirection.TEO_In;
				vertical = true;
			}
			else if (2 == atom.layoutType)
			{
				option = PresentationTypes.TransitionDirection.TEO_Out;
			}
			else if (3 == atom.layoutType)
			{
				option = PresentationTypes.TransitionDirection.TEO_In;
			}
		}
		else if (PresentationTypes.TransitionEffect.TE_Clock_Clockwise == effect)
		{
			// For the clockwise clock, layoutType is copied unchanged as the spoke count.
			spokes = atom.layoutType;
		}
		
		SlideTransition transition = new SlideTransition();
		transition.setEffect(effect);
		transition.setOption(option);
		transition.setSpeed(speed);
		transition.setAutoAdvance(autoAdvance);
		transition.setAdvanceTime(advanceTime);
		transition.setThroughBlack(throughBlack);
		// Sound looping is never taken from the atom; it is always switched off.
		transition.setLoopSound(false);
		transition.setSpokes(spokes);
		transition.setVertical(vertical);
		// The transition is fully configured before it is attached to the slide, after which the
		// local reference is released.
		slide.setLink(transition);
		
		if (transition != null)
		{
			transition.release();
			transition = null;
		}
	}

	/**
	 * Builds a motion-path effect. The effect id alone selects both the path shape and its
	 * direction, and the path and build options are then copied from the node.
	 */
	public static void addMotionPathEffect(TimeNodeContainer prm, PresentationTypes.AnimationStartType startType, 
			PresentationTypes.PresetClass presetClass, int effect, int direction, DocumentTextRenderer renderer, TimeNodeContainer root)
	{
		TimeBehaviorContainer behavior = findBehaviorTarget(prm);		
		if (null == behavior)
		{
			//abort
			return;
		}
		
		BaseValue target = getTargetShape(prm, behavior, renderer);		
		if (null == target)
		{
			//abort
			return;
		}
		
		int delay = computeDelay(root);		
		
		PresentationTypes.AnimationEffect animEffect = PresentationTypes.AnimationEffect.AE_Appear;
		PresentationTypes.EntryDirection animDirection = PresentationTypes.EntryDirection.AED_None;
		
		// Ids not listed (above 64) keep AE_Appear with AED_None.
		if (0 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Custom;
		else if (1 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Circle;
		else if (2 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Triangle;
			animDirection = PresentationTypes.EntryDirection.AED_Right;
		}
		else if (3 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Diamond;
		else if (4 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Hexagon;
		else if (5 == effect) animEffect = PresentationTypes.AnimationEffect.AE_5_Point_Star;
		else if (6 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Crescent_Moon;
		else if (7 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Square;
		else if (8 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Trapezoid;
		else if (9 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Heart;
		else if (10 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Octagon;
		else if (11 == effect) animEffect = PresentationTypes.AnimationEffect.AE_6_Point_Star;
		else if (12 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Football;
		else if (13 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Equal_Triangle;
		else if (14 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Parallelogram;
		else if (15 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Pentagon;
		else if (16 == effect) animEffect = PresentationTypes.AnimationEffect.AE_4_Point_Star;
		else if (17 == effect) animEffect = PresentationTypes.AnimationEffect.AE_8_Point_Star;
		else if (18 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Teardrop;
		else if (19 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Pointy_Star;
		else if (20 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Curved_Square;
		else if (21 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Curved_X;
		else if (22 == effect) 
		{
			// Figure_8 appears three times, told apart only by direction: 22 vertical, 26
			// horizontal, 28 AED_Four.
			animEffect = PresentationTypes.AnimationEffect.AE_Figure_8;
			animDirection = PresentationTypes.EntryDirection.AED_Vertical;
		}
		else if (23 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Curvy_Star;
		else if (24 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Loop_The_Loop;
		else if (25 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Buzz_Saw;
		else if (26 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Figure_8;
			animDirection = PresentationTypes.EntryDirection.AED_Horizontal;
		}
		else if (27 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Peanut;
		else if (28 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Figure_8;
			animDirection = PresentationTypes.EntryDirection.AED_Four;
		}
		else if (29 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Neutron;
		else if (30 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Swoosh;
		else if (31 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Bean;
		else if (32 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Plus;
		else if (33 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Inverted_Triangle;
		else if (34 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Inverted_Square;
		else if (35 == effect) 
		{
			// Path_Line, Turn and Arc each appear for several ids with different directions; for
			// example Path_Line is Left for 35, Bottom for 42, Right for 63 and Top for 64.
			animEffect = PresentationTypes.AnimationEffect.AE_Path_Line;
			animDirection = PresentationTypes.EntryDirection.AED_Left;
		}
		else if (36 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Turn;
			animDirection = PresentationTypes.EntryDirection.AED_Right;
		}
		else if (37 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Arc;
			animDirection = PresentationTypes.EntryDirection.AED_Bottom;
		}
		else if (38 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Zigzag;
		else if (39 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_S_Curve;
			animDirection = PresentationTypes.EntryDirection.AED_Two;
		}
		else if (40 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Sine_Wave;
		else if (41 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Bounced;
			animDirection = PresentationTypes.EntryDirection.AED_Left;
		}
		else if (42 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Path_Line;
			animDirection = PresentationTypes.EntryDirection.AED_Bottom;
		}
		else if (43 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Turn;
			animDirection = PresentationTypes.EntryDirection.AED_Top;
		}
		else if (44 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Arc;
			animDirection = PresentationTypes.EntryDirection.AED_Top;
		}
		else if (45 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Heart_Beat;
		else if (46 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Spiral;
			animDirection = PresentationTypes.EntryDirection.AED_Right;
		}
		else if (47 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Wave;
		else if (48 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Curvy;
			animDirection = PresentationTypes.EntryDirection.AED_Left;
		}
		else if (49 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Diagonal;
			animDirection = PresentationTypes.EntryDirection.AED_TopRight;
		}
		else if (50 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Turn;
			animDirection = PresentationTypes.EntryDirection.AED_Bottom;
		}
		else if (51 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Arc;
			animDirection = PresentationTypes.EntryDirection.AED_Left;
		}
		else if (52 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Funnel;
		else if (53 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Spring;
		else if (54 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Bounce;
			animDirection = PresentationTypes.EntryDirection.AED_Right;
		}
		else if (55 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Spiral;
			animDirection = PresentationTypes.EntryDirection.AED_Left;
		}
		else if (56 == effect) 
		{
			// Id 56 gives the same effect and direction as id 49.
			animEffect = PresentationTypes.AnimationEffect.AE_Diagonal;
			animDirection = PresentationTypes.EntryDirection.AED_TopRight;
		}
		else if (57 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Turn;
			animDirection = PresentationTypes.EntryDirection.AED_TopRight;
		}
		else if (58 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Arc;
			animDirection = PresentationTypes.EntryDirection.AED_Right;
		}
		else if (59 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_S_Curve;
			animDirection = PresentationTypes.EntryDirection.AED_One;
		}
		else if (60 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Decaying_Wave;
		else if (61 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Curvy;
			animDirection = PresentationTypes.EntryDirection.AED_Right;
		}
		else if (62 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Stairs;
			animDirection = PresentationTypes.EntryDirection.AED_Bottom;
		}
		else if (63 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Path_Line;
			animDirection = PresentationTypes.EntryDirection.AED_Right;
		}
		else if (64 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Path_Line;
			animDirection = PresentationTypes.EntryDirection.AED_Top;
		}		
		
		AnimationEffect morph = new AnimationEffect();
		// The behavior is built around the same effect object that is later added to the timeline,
		// so its settings travel with that effect.
		MotionPathBehavior build = new MotionPathBehavior(morph, animEffect, animDirection);
		
		// Build flags and start, end and origin points are copied from the node's motion behavior
		// before the path is set.
		applyBuildOptions(prm, build);
		// The path is parsed from the motion behavior's string and is null when flagBit4 is clear
		// or no target element is present.
		build.setPath(findTextRange(prm));
		
		// build is passed as dst, so it is always added to the effect, carrying a text range when
		// the target selects one.
		applyTextRange(build, behavior, morph);
		addEffectToTimeline(morph, target, startType, presetClass, animEffect, animDirection, delay, renderer);		
	}	
		
	/**
	 * Adds dst to morph after giving it a text range when the behavior targets one. When dst is
	 * null and a range is found, an AnimationBase is created to carry the range.
	 */
	public static void applyTextRange(AnimationBase dst, TimeBehaviorContainer behavior, AnimationEffect morph)
	{
		boolean hasTextRange = false;
		
		int startPos = 0;
		int endPos = 0;
		
		if (behavior.tail != null)
		{
			AxisTextRecordGroup group = behavior.tail;
			
			// The same selector chain as getTargetShape; a break anywhere in it means no text
			// range.
			if ((group.selector != null) && 
				(group.selector.child != null) &&
				(group.selector.child instanceof ShapeTypeSelector))
			{
				ShapeTypeSelector typeSelector = (ShapeTypeSelector)group.selector.child;
				
				if (typeSelector.child instanceof ShapeAtomSelector)
				{
					ShapeAtomSelector atomSelector = (ShapeAtomSelector)typeSelector.child;
									
					if (atomSelector.child instanceof ShapeAtom2)
					{
						ShapeAtom2 shapeAtom = (ShapeAtom2)atomSelector.child;												
						
						if (PptConstants.TimelineVisualElementType.TL_TVET_TextRange == shapeAtom.elementType)
						{							
							hasTextRange = true;					
							
							// The range bounds come from the shape atom's groupId (start) and
							// flags (end).
							startPos = shapeAtom.groupId;
							endPos = shapeAtom.flags;						
						}
						else if (PptConstants.TimelineVisualElementType.TL_TVET_AllTextRange == shapeAtom.elementType)
						{													
							// AllTextRange and every other element type leave hasTextRange false,
							// so no range is set.
							hasTextRange = false;		
						}						
					}
				}
			}			
		}		
		
		if (hasTextRange)
		{
			if (dst == null)
			{
				dst = new AnimationBase(morph);
			}
			
			dst.setTextRange(startPos, endPos);
		}
				
		// dst is passed as it stands. For entrance and media effects with no text range it is
		// still null at this point.
		morph.addBehavior(dst);
	}
	
	/**
	 * Copies the chosen settings onto the effect and adds it to the current owner element's
	 * timeline.
	 */
	public static void addEffectToTimeline(AnimationEffect morph, BaseValue target, PresentationTypes.AnimationStartType startType,
			PresentationTypes.PresetClass presetClass, PresentationTypes.AnimationEffect effect,
			PresentationTypes.EntryDirection direction, int delay, DocumentTextRenderer renderer)
	{
		// The target found in textMetrics is cast to EngineObject here, so a stored value of
		// another type fails at this cast.
		morph.setTarget((EngineObject)target);
		morph.setStartType(startType);
		morph.setPresetClass(presetClass);
		morph.setPresetId(effect);
		morph.setDirection(direction);
		morph.setDelay(delay);
		// This runs last, after every field is set, so the timeline receives a fully configured
		// effect.
		renderer.ownerElement.getTimeline().addEffect(morph);
	}
	
	/**
	 * Returns the color parameters of the first Behavior child that has a color behavior, or null
	 * when there is none.
	 */
	public static TimeColorBehaviorGroup findEffectParams(TimeNodeContainer prm)
	{
		TimeColorBehaviorGroup params = null;
		
		TimeNodeContainer target = null;
		
		int i, iLen = ArchiveCodec.countItems((ArrayValue)prm.children3);
		for (i = 0; i < iLen; ++i)
		{			
			target = (TimeNodeContainer)ArchiveCodec.itemAt2(prm.children3, i);
			// Behavior nodes without a color behavior are skipped, and the scan continues to later
			// children.
			if (PptConstants.TimelineNodeType.TL_TNT_Behavior == target.commonParams.nodeType)
			{
				if (null != target.colorBehavior)
				{
					break;
				}
			}
			target = null;
		}
		
		if (target != null)
		{
			params = target.colorBehavior.colorBehavior;
		}
		
		return params;
	}
	
	/**
	 * Builds an emphasis effect. Depending on the mapped effect, the type of behavior object is
	 * chosen and filled from the node's color, scale, rotation or opacity data.
	 */
	public static void addEmphasisEffect(TimeNodeContainer prm, PresentationTypes.AnimationStartType startType,
										  PresentationTypes.PresetClass presetClass, int effect, int direction, DocumentTextRenderer renderer, TimeNodeContainer root)
	{
		TimeBehaviorContainer behavior = findBehaviorTarget(prm);
		if (null == behavior)
		{
			//abort
			return;
		}
		
		BaseValue target = getTargetShape(prm, behavior, renderer);
		if (null == target)
		{
			//abort
			return;
		}
		
		int delay = computeDelay(root);
		
		PresentationTypes.AnimationEffect animEffect = PresentationTypes.AnimationEffect.AE_Appear;
		PresentationTypes.EntryDirection animDirection = PresentationTypes.EntryDirection.AED_None;
		
		// Ids 11 to 13, 17, 29 and those above 36 keep AE_Appear.
		if (0 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Custom;
		else if (1 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Change_Fill_Color;
		else if (2 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Change_Font;
		else if (3 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Change_Font_Color;
		else if (4 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Change_Font_Size;
		else if (5 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Change_Font_Style;
		else if (6 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Grow_Shrink;
		else if (7 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Change_Line_Color;
		else if (8 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Spin;
		else if (9 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Transparency;
		else if (10 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Bold_Flash;
		else if (14 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Blast;
		else if (15 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Bold_Reveal;
		else if (16 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Brush_On_Color;
		else if (18 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Brush_On_Underline;
		else if (19 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Color_Blend;
		else if (20 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Color_Wave;
		else if (21 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Complementary_Color;
		else if (22 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Complementary_Color_2;
		else if (23 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Contrasting_Color;
		else if (24 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Darken;
		else if (25 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Desaturate;
		else if (26 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Flash_Bulb;
		else if (27 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Flicker;
		else if (28 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Grow_With_Color;
		else if (30 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Lighten;
		else if (31 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Style_Emphasis;
		else if (32 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Teeter;
		else if (33 == effect) 
		{
			animEffect = PresentationTypes.AnimationEffect.AE_Grow;
			animDirection = PresentationTypes.EntryDirection.AED_Vertical;
		}
		else if (34 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Wave;
		else if (35 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Blink;
		else if (36 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Shimmer;		
				
		AnimationEffect morph = new AnimationEffect();
		// Stays null for emphasis effects outside the branches below, and also for the color group
		// when no color parameters exist.
		AnimationBase anim = null;
		
		// The five color-style effects share one path: an optional specialised object from the
		// selector payload, then two colors set on whatever object was made.
		if ((PresentationTypes.AnimationEffect.AE_Change_Fill_Color == animEffect)
			||
			(PresentationTypes.AnimationEffect.AE_Change_Line_Color == animEffect)
			||
			(PresentationTypes.AnimationEffect.AE_Color_Blend == animEffect)
			||
			(PresentationTypes.AnimationEffect.AE_Flicker == animEffect)
			||
			(PresentationTypes.AnimationEffect.AE_Change_Font_Color == animEffect)
			)
		{
			OpaqueColorPair emphasis = null;
			
			int colorA = 0x00000000;
			int colorB = 0x00000000;
			
			TimeColorBehaviorGroup params = findEffectParams(prm);
			if (params != null)
			{
				// flagOne gates the selector payload: three words give a TripleColor from the
				// three channel values, three ints give an Extents.
				if (params.flags.flagOne)
				{						
					if (params.colorSelector.payload instanceof WordTripleRecord)
					{
						WordTripleRecord cast = (WordTripleRecord)params.colorSelector.payload;
						
						int color_channel_one = cast.valueOne;
						int color_channel_two = cast.valueTwo;
						int color_channel_three = cast.valueThree;
						
						TripleColor temp = new TripleColor(morph);						
						anim = temp;
						emphasis = temp;							
						
						temp.setRed(color_channel_one);
						temp.setGreen(color_channel_two);
						temp.setBlue(color_channel_three);													
					}
					else if (params.colorSelector.payload instanceof TripleIntRecord)
					{
						TripleIntRecord cast = (TripleIntRecord)params.colorSelector.payload;
						
						// The record order differs from the setter order: first is columns, second
						// is rows, third is spacing.
						int cols = cast.first;
						int spacing = cast.third;
						int rows = cast.second;												
						
						Extents temp = new Extents(morph);
						anim = temp;
						emphasis = temp;													
						
						temp.setColumns(cols);
						temp.setSpacing(spacing);
						temp.setRows(rows);
					}													
				}
				
				// Each color is read only when its flag is set; otherwise it stays 0.
				if (params.flags.flagTwo)
				{
					// Resolved through parseColor, so a payload that is neither RGB nor a scheme
					// reference gives 0.
					colorA = parseColor(renderer, params.colorSourceA.payload);
				}
				
				if (params.flags.flagThree)
				{
					colorB = parseColor(renderer, params.colorSourceB.payload);
				}								
			
				// Falls back to a plain color pair when flagOne was clear or its payload matched
				// neither record type.
				if (anim == null)
				{
					emphasis = new OpaqueColorPair(morph);
					anim = emphasis;
				}
				
				// Both colors are set whether or not their flags were set, so unset ones are
				// written as 0.
				emphasis.setColorA(colorA);
				emphasis.setColorB(colorB);						
			}
		}
		else if (PresentationTypes.AnimationEffect.AE_Grow_Shrink == animEffect)
		{
			ToggleNode emphasis = new ToggleNode(morph);
			anim = emphasis;
			
			// Returns the first Behavior child's scale data; when there is none the ToggleNode
			// keeps its own defaults.
			ScaleBehavior params = findScaleData(prm);
			
			if (params != null)
			{
				if (params.relative)
				{
					// Values are percentages turned into factors; a scaleX of 150 becomes 1.5.
					emphasis.setScaleX(params.scaleX / (float)100.0);
					emphasis.setScaleY(params.scaleY / (float)100.0);
				}
				
				// Each lock flag gates a pair of values: lockX covers scaleZ and originX, lockY
				// covers originY and originZ, and lockZ covers easing.
				if (params.lockX)
				{
					emphasis.setScaleZ(params.scaleZ / (float)100.0);
					emphasis.setOriginX(params.originX / (float)100.0);
				}
				
				if (params.lockY)
				{
					emphasis.setOriginY(params.originY / (float)100.0);
					emphasis.setOriginZ(params.originZ / (float)100.0);
				}
				
				if (params.lockZ)
				{
					// Any non-zero easing value turns easing on.
					emphasis.setEasing(params.easing != 0);
				}
			}											
		}
		else if ((PresentationTypes.AnimationEffect.AE_Spin == animEffect)
				 ||
				 (PresentationTypes.AnimationEffect.AE_Teeter == animEffect)
				 )
		{			
			// Spin and Teeter share this path: angles from the first rotation behavior, plus a
			// direction flag.
			SpinBehavior emphasis = new SpinBehavior(morph);
			anim = emphasis;
			
			double angleX = 0.0;
			double angleY = 0.0;
			double angleZ = 0.0;
			boolean spinDirection = true;
			
			RotationBehavior params = findSpinData(prm);
			
			if (params != null)
			{
				// An angle is read only when its lock flag is set; otherwise it stays 0.0.
				if (params.lockX)
				{
					angleX = AngleUtils.toRadians(params.angleX);
				}
				
				if (params.lockY)
				{
					angleY = AngleUtils.toRadians(params.angleY);
				}
				
				if (params.lockZ)
				{
					angleZ = AngleUtils.toRadians(params.angleZ);
				}
				
				if (params.relative)
				{
					// Only 0 and 1 are read, as clockwise and counter-clockwise; any other count
					// keeps clockwise, as does a non-relative rotation.
					if (0 == params.rotationCount)
					{
						spinDirection = true;
					}
					else if (1 == params.rotationCount)
					{
						spinDirection = false;
					}
				}								
			}
			
			//round to 6 decimal places
			if (angleX != 0.0)
			{
				// Zero angles skip the rounding step and are set as 0.0.
				angleX = ArchiveCodec.roundToDigits(angleX, 6);
			}
			if (angleY != 0.0)
			{
				angleY = ArchiveCodec.roundToDigits(angleY, 6);
			}
			if (angleZ != 0.0)
			{
				angleZ = ArchiveCodec.roundToDigits(angleZ, 6);
			}
										
			emphasis.setAngleX(angleX);
			emphasis.setAngleY(angleY);
			emphasis.setAngleZ(angleZ);
			emphasis.setClockwise(spinDirection);
		}
		else if (PresentationTypes.AnimationEffect.AE_Transparency == animEffect)
		{
			ScalarEffect emphasis = new ScalarEffect(morph);
			anim = emphasis;
			// The amount is the value findOpacity parses, 0.0 when none is found.
			emphasis.setAmount(findOpacity(prm));
		}
		
		// anim may be null here, such as for Spin's siblings like Blink; applyTextRange then
		// creates a range object only if the target has a text range.
		applyTextRange(anim, behavior, morph);
		addEffectToTimeline(morph, target, startType, presetClass, animEffect, animDirection, delay, renderer);				
	}
	
	/**
	 * Returns the scale data of the first Behavior child that has a scale behavior, or null when
	 * there is none.
	 */
	public static ScaleBehavior findScaleData(TimeNodeContainer prm)
	{
		ScaleBehavior params = null;
		
		TimeNodeContainer target = null;
		
		int i, iLen = ArchiveCodec.countItems((ArrayValue)prm.children3);
		for (i = 0; i < iLen; ++i)
		{			
			target = (TimeNodeContainer)ArchiveCodec.itemAt2(prm.children3, i);
			if (PptConstants.TimelineNodeType.TL_TNT_Behavior == target.commonParams.nodeType)
			{
				if (null != target.scaleBehavior)
				{
					break;
				}
			}
			target = null;
		}
		
		if (target != null)
		{
			params = target.scaleBehavior.scale;
		}						
		
		return params;
	}
	
	/**
	 * Returns a path parsed from the string of the first Behavior child that has a motion
	 * behavior. It returns null when flagBit4 is clear, the target element is missing, or no such
	 * child exists.
	 */
	public static PathBuilder findTextRange(TimeNodeContainer prm)
	{
		PathBuilder path = null;				
		
		TimeNodeContainer target = null;
		
		int i, iLen = ArchiveCodec.countItems((ArrayValue)prm.children3);
		for (i = 0; i < iLen; ++i)
		{			
			target = (TimeNodeContainer)ArchiveCodec.itemAt2(prm.children3, i);
			if (PptConstants.TimelineNodeType.TL_TNT_Behavior == target.commonParams.nodeType)
			{
				if (null != target.motionBehavior)
				{
					break;
				}
			}
			target = null;
		}
		
		if (target != null)
		{
			TimeMotionBehaviorContainer params = target.motionBehavior;
			
			if (true == params.motion.flagBit4)
			{
				if (params.targetElement != null)
				{			
					TimeVariant src = params.targetElement;

					// The last argument is stringValue.length - 1, one less than the full array
					// length, unlike findOpacity, which passes the full length.
					MutableString temp = ArchiveCodec.fromChars(src.stringValue, 0, src.stringValue.length - 1);
					
					// The temporary string is only an input to parsePath and is released straight
					// afterwards.
					path = ShapeUtils2.parsePath(temp);
					
					if (temp != null)
					{
						temp.release();
						temp = null;
					}				
				}
			}
		}
		
		return path;
	}
	
	/**
	 * Builds a media effect: 1, 2 and 3 map to play, pause and stop, 0 to AE_Custom, and any other
	 * id keeps AE_Appear.
	 */
	public static void addMediaCallEffect(TimeNodeContainer prm, PresentationTypes.AnimationStartType startType,
										   PresentationTypes.PresetClass presetClass, int effect, int direction,  
										   DocumentTextRenderer renderer, TimeNodeContainer root)
	{		
		TimeBehaviorContainer behavior = findBehaviorTarget(prm);		
		if (null == behavior)
		{
			//abort
			return;
		}
		
		BaseValue target = getTargetShape(prm, behavior, renderer);		
		if (null == target)
		{
			//abort
			return;
		}
		
		int delay = computeDelay(root);
			
		PresentationTypes.AnimationEffect animEffect = PresentationTypes.AnimationEffect.AE_Appear;
		PresentationTypes.EntryDirection animDirection = PresentationTypes.EntryDirection.AED_None;
		
		if (0 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Custom;
		else if (1 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Play;
		else if (2 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Pause;
		else if (3 == effect) animEffect = PresentationTypes.AnimationEffect.AE_Stop;
				
		AnimationEffect morph = new AnimationEffect();
		// No behavior object is passed, so only a text-range carrier can be added, and only when
		// the target selects a range.
		applyTextRange(null, behavior, morph);
		addEffectToTimeline(morph, target, startType, presetClass, animEffect, animDirection, delay, renderer);		
	}
		
	/**
	 * Reads an opacity value from a "name:value" string in the first effect behavior's property
	 * list; returns 0.0 when none is found.
	 */
	public static double findOpacity(TimeNodeContainer prm)
	{
		double opacity = 0.0;
		
		TimeBehaviorContainer target = null;
		
		int i, iLen = ArchiveCodec.countItems((ArrayValue)prm.children3);
		for (i = 0; i < iLen; ++i)
		{			
			TimeNodeContainer node = (TimeNodeContainer)ArchiveCodec.itemAt2(prm.children3, i);
			
			if (PptConstants.TimelineNodeType.TL_TNT_Behavior == node.commonParams.nodeType)
			{
				if (null != node.effectBehavior)
				{
					// If the matching node's modifier is null, target stays null and the result is
					// 0.0.
					target = node.effectBehavior.modifier;
					break;
				}
			}
			target = null;
		}
		
		if (target != null)
		{
			PropertyList2 properties = target.propertyList;
			
			if (properties != null)
			{
				int j, jLen = ArchiveCodec.countItems((ArrayValue)properties.items);
				for (j = 0; j < jLen; ++j)
				{
					PropertyItem prop = (PropertyItem)ArchiveCodec.itemAt2(properties.items, j);
					
					// Only StringVariant values are read; other property values are skipped.
					if ((prop.value != null) && (prop.value instanceof StringVariant))
					{
						StringVariant src = (StringVariant)prop.value;

						{
							MutableString value = ArchiveCodec.fromChars(src.chars, 0, src.length);

							CellHolder aStr1 = new CellHolder();
							CellHolder aStr2 = new CellHolder();

							// split "name:value" pairs
							boolean hasSeparator = ArchiveCodec.splitAtChar(value, ':', aStr1, aStr2);							

							if (value != null)
							{
								value.release();
								value = null;
							}				

							// Both halves are taken out of their holders so that they can be
							// released here, whichever branch is taken.
							TextBuilder first = (TextBuilder)aStr1.takeCell();
							TextBuilder second = (TextBuilder)aStr2.takeCell();						

							if (hasSeparator)
							{
								// The name must equal "opacity" exactly; only the value half is
								// trimmed, so for "opacity: 0.5" the result is 0.5.
								if (ArchiveCodec.equalsText((MutableString)first, "opacity"))
								{		
									ArchiveCodec.trimText(second);		
									
									opacity = second.toDouble();
								}
							}

							if (first != null)
							{
								first.release();
								first = null;
							}
							if (second != null)
							{
								second.release();
								second = null;
							}	
							
							// Strings without a colon are skipped and the scan moves to the next
							// property.
							if (!hasSeparator)
							{
								continue;
							}
						}				
						
						// Reached after the first string that has a colon, whatever its name; a
						// first pair such as "fill:red" ends the scan and leaves 0.0.
						break;
					}
				}
			}
		}
		
		return opacity;
	}
	
	/**
	 * Returns the rotation data of the first Behavior child that has a rotation behavior, or null
	 * when there is none.
	 */
	public static RotationBehavior findSpinData(TimeNodeContainer prm)
	{
		RotationBehavior params = null;
		
		TimeNodeContainer target = null;
		
		int i, iLen = ArchiveCodec.countItems((ArrayValue)prm.children3);
		for (i = 0; i < iLen; ++i)
		{			
			target = (TimeNodeContainer)ArchiveCodec.itemAt2(prm.children3, i);
			if (PptConstants.TimelineNodeType.TL_TNT_Behavior == target.commonParams.nodeType)
			{
				if (null != target.rotationBehavior)
				{
					break;
				}
			}
			target = null;
		}
		
		if (target != null)
		{
			params = target.rotationBehavior.rotation;
		}
		
		return params;
	}
	
	/**
	 * Derives an effect delay from the grandchildren of the root time node. A single running delay
	 * is carried across all of them, and the largest value it reaches is kept.
	 */
	public static int computeDelay(TimeNodeContainer prm)
	{
		int delay = Integer.MIN_VALUE;
				
		int max = Integer.MIN_VALUE;		
		
		int i, iLen = ArchiveCodec.countItems((ArrayValue)prm.children3);
		for (i = 0; i < iLen; ++i)
		{			
			GroupShape temp = (GroupShape)ArchiveCodec.itemAt2(prm.children3, i);
			
			// Children of other types are skipped; only time-node children are searched for their
			// own children.
			if (temp instanceof TimeNodeContainer)
			{
				TimeNodeContainer wrapper = (TimeNodeContainer)temp;

				int j, jLen = ArchiveCodec.countItems((ArrayValue)wrapper.children3);
				for (j = 0; j < jLen; ++j)
				{				
					TimeNodeContainer params = (TimeNodeContainer)ArchiveCodec.itemAt2(wrapper.children3, j);
					TimeNode commonParams = params.commonParams;
					if (commonParams.autoReverse)
					{
						// delay is not reset for each node. A node without the duration flag starts from
						// the previous node's value, or from Integer.MIN_VALUE if no earlier node
						// set it.
						delay = commonParams.duration;
					}

					if (null != params.conditions)
					{
						int k, kLen = ArchiveCodec.countItems((ArrayValue)params.conditions);
						for (k = 0; k < kLen; ++k)
						{			
							TimeConditionContainer condition = (TimeConditionContainer)ArchiveCodec.itemAt2(params.conditions, k);

							// Only the first condition whose type code matches TL_CT_None adds its
							// operandC; later matching conditions are ignored.
							if (condition.shapeProps.instance == (char)PptConstants.TimelineControlType.TL_CT_None.getCode())
							{
								delay += condition.condition.operandC;
								break;
							}
						}
					}

					// The maximum is taken after every grandchild, even ones that left delay
					// unchanged. For example, duration 0 plus operandC 250 gives 250, and a later
					// node with neither keeps 250.
					max = MathUtil.max(max, delay);
				}
			}
		}	
		
		// A negative maximum, which includes the case with no grandchildren, becomes -1. A maximum
		// of 0 or 1 becomes 0, and larger values are returned as they are.
		if (max < 0)
		{
			max = -1;
		}
		else if (max <= 1)
		{
			max = 0;
		}
		
		return max;
	}
}
