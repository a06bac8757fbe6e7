package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * One path of a shape in absolute coordinates, built command by command. Commands use the codes of
 * the geometry paths: 0 close, 1 arc, 2 quadratic, 3 cubic, 4 line, 5 move; each keeps its
 * coordinates (an arc: height radius, width radius, start angle, swing angle).
 */
class PathBuilder extends BaseValue
{
    public int[] commands = new int[8];
    public double[][] arguments = new double[8][];
    public int commandCount = 0;
    public boolean extrusionOk = true;
    public boolean stroke = true;
    public EngineTypes.FormatMode fillMode = EngineTypes.FormatMode._pfmt_norm;
    public double width = 0.0;
    public double height = 0.0;
    public boolean hasSize = false;

    public PathBuilder()
    {
    }

    private void add(int command, double... args)
    {
        if (commandCount == commands.length) {
            commands = java.util.Arrays.copyOf(commands, commandCount * 2);
            arguments = java.util.Arrays.copyOf(arguments, commandCount * 2);
        }
        commands[commandCount] = command;
        arguments[commandCount] = args;
        ++commandCount;
    }

    public void setExtrusionOk(boolean ok)
    {
        this.extrusionOk = ok;
    }

    public void setFillMode(EngineTypes.FormatMode mode)
    {
        this.fillMode = mode;
    }

    public void setWidth(double width)
    {
        this.width = width;
    }

    public void setHeight(double height)
    {
        this.height = height;
    }

    public void setHasSize(boolean hasSize)
    {
        this.hasSize = hasSize;
    }

    public void moveTo(double x, double y)
    {
        add(5, x, y);
    }

    public void lineTo(double x, double y)
    {
        add(4, x, y);
    }

    public void quadTo(double x1, double y1, double x2, double y2)
    {
        add(2, x1, y1, x2, y2);
    }

    public void cubicTo(double x1, double y1, double x2, double y2, double x3, double y3)
    {
        add(3, x1, y1, x2, y2, x3, y3);
    }

    public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3)
    {
        cubicTo(x1, y1, x2, y2, x3, y3);
    }

    public void addArcSegment(double heightRadius, double widthRadius, double startAngle, double swingAngle)
    {
        add(1, heightRadius, widthRadius, startAngle, swingAngle);
    }

    public void arcTo(double heightRadius, double widthRadius, double startAngle, double swingAngle)
    {
        addArcSegment(heightRadius, widthRadius, startAngle, swingAngle);
    }

    public void close()
    {
        add(0);
    }

    public void closePath()
    {
        close();
    }

    /** Ends the current subpath without closing it; the next one starts with a move. */
    public void endPath()
    {
    }
}
