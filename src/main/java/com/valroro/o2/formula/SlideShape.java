/*
 * Adds attachment tracking and placeholder creation to Shape2. The static countAttached and
 * findAttached walk a list of SlideShape items and skip detached ones, which gives attached-only
 * counts and indexes. addPlaceholderShape builds a text box, then attaches either a built overlay
 * carrying placeholder flags or a round-rect part, depending on whether shapeData or customShape
 * is set. addChild(Shape2) and addEllipse call refresh, and most other add methods forward to
 * Shape2.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;

public class SlideShape extends Shape2
{
    /**
     * Set to true by the constructor, so shapes start attached; countAttached and findAttached
     * skip any shape where it is false.
     */
    public boolean attached = false;

    public SlideShape (SlideMaster2 master)
    {
        super (master);
        attached = true;
    }

    /**
     * Every item must be a SlideShape, or the cast throws.
     */
    public static int countAttached (ArrayValue list)
    {
        int t = 0;
        int t2 = ArchiveCodec.countItems (list);
        for (int i=0; i<t2; i++)
        {
			SlideShape shape = (SlideShape) ArchiveCodec.itemAt2 (list, i);
			if (shape.isAttached ())
				t++;
		}
        return t;
    }
    /**
     * index is zero-based among attached items and drops by one at each attached item until it
     * reaches 0. With flags true, false, true, index 1 returns the third item. Returns null when
     * there are too few attached items.
     */
    public static SlideShape findAttached (ArrayValue list, int index)
    {
        int t = ArchiveCodec.countItems (list);
        for (int i=0;i<t;i++)
        {
			SlideShape shape = (SlideShape) ArchiveCodec.itemAt2 (list, i);
			if (shape.isAttached ())
            {
                if (index == 0) return shape;
                index--;
            }
        }
        return null;
    }
    @Override
    public void dispose ()
    {
    }

	@Override
	public RegularPolygon addPolygon(double x, double y, double w, double h, int polyNumberOfSides)
	{
		RegularPolygon ps =  super.addPolygon(x,y,w,h,polyNumberOfSides);
		return ps;
	}
	@Override
	public RoundRect addRectangle(double i, double j, double x, double y)
	{
		return super.addRectangle(i,j,x,y);
	}
	/**
	 * The box comes from addTextBox with the placeholder type. shapeData takes precedence over
	 * customShape when both are set, and with neither the plain box is returned.
	 */
	public RoundRect addPlaceholderShape(double i, double j, double x, double y, TextEnums.PlaceholderType placeholderType, int place)
	{

		RoundRect gr = super.addTextBox (i,j,x,y, placeholderType);
		if(this.shapeData != null)
		{
			gr.overlay = ShapeUtils3.buildShape(this.shapeData, i,j,x,y, placeholderType, place, sheet.master);
			// Marks the placeholder as not user drawn (group booleans 959: fUserDrawn clear, its use
			// bit set), as a placeholder (protection booleans 127: fLockAgainstGrouping, as placeholders
			// can't be grouped) and as inherited (the FSP's fHaveMaster).
			ShapeUtils.setPropertyFlags(gr.overlay, (char) 959, 0x4000000, 0x400);ShapeUtils.setPropertyFlags(gr.overlay, (char) 127, 0x10001, 0);gr.overlay.properties.flagSix = true;
		}
		else if (this.customShape != null)
		{
			gr.customShape = SlidePartShapes.buildRoundRectPart(this.customShape, i, j, x, y);
		}
		return gr;
	}

	@Override
	public Triangle addPath(double x, double y, double w, double h, boolean add)
	{
		Triangle ps = super.addPath(x,y,w,h,add);
		return ps;
	}
	@Override
	public FreeformShape addTextBox(double i, double j, double x, double y, MutableString ts)
	{
		FreeformShape gpr = super.addTextBox(i, j, x, y, ts);
		// addPlaceholderInto has an empty body here, so the box comes back as the base class built
		// it.
		addPlaceholderInto(gpr, i, j, x, y, ts);
		return gpr;
	}
	@Override
	public AutoShape addAutoShape(TextEnums.ShapeType type, double x, double y, double w, double h)
	{
		return super.addAutoShape(type, x, y, w, h);
	}
	public void addPlaceholderInto(FreeformShape into, double i, double j, double x, double y, MutableString ts)
	{
	}
	@Override
	public void addChild(EngineObject shape)
	{
		if(this.shapeData != null)
		{
			if(shape instanceof DiagramShape2)
			{
			}
		}
		else if (this.customShape != null)
		{
		}
		super.addChild(shape);
	}
	@Override
	public void insertChildAt(EngineObject shape, int index)
	{
		if(this.shapeData != null)
		{
			if(shape instanceof DiagramShape2)
			{
			}
		}
		else if (this.customShape != null)
		{
		}
		super.insertChildAt(shape, index);
	}
	/**
	 * A page added under this one: this becomes its parent (as a layout is its slides' parent, see
	 * getRoot), and the sheet is marked changed as for an added shape.
	 */
	public void addChild (Shape2 shape)
	{
		shape.parent = this;
		refresh ();
	}

	public void setAttached (boolean attached) { this.attached = attached; }

	@Override
	public EllipseShape addEllipse(double leftX, double topY, double width, double height)
	{
		// Adds straight to children instead of going through Shape2.addEllipse, then calls refresh
		// as addChild(Shape2) does.
		EllipseShape gr = children.addEllipseShape(leftX, topY, width, height);
		refresh();
		return gr;
	}
	@Override
	public FreeformShape addTextShape(double i, double j, double x, double y, MutableString path)
	{
		FreeformShape gpr  = super.addTextShape(i, j, x, y, path);
		addPlaceholderInto(gpr, i, j, x, y, path);
		return gpr;
	}
	@Override
	public Triangle addTriangleShape(double i, double j, double x, double y)
	{
		return super.addTriangleShape(i,j,x,y);
	}
	@Override
	public LineShape addLine(double i, double j, double x, double y)
	{
		return super.addLine(i, j, x, y);
	}

	/**
	 * This flag decides whether countAttached and findAttached count the shape.
	 */
	public boolean isAttached () { return attached; }

	@Override
	public ConnectorShape extractGroup()
	{
		return super.extractGroup();
	}
}
