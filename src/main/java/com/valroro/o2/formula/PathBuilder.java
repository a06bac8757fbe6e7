package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * One path of a shape in absolute coordinates, built command by command. Commands use the codes of
 * the geometry paths: 0 close, 1 arc, 2 quadratic, 3 cubic, 4 line, 5 move; each keeps its
 * coordinates (an arc: height radius, width radius, start angle, swing angle).
 */
public class PathBuilder extends BaseValue
{
    public int[] commands = new int[8];
    public double[][] arguments = new double[8][];
    public int commandCount = 0;
    public boolean extrusionOk = true;
    public boolean stroke = true;
    public EngineTypes.FormatMode fillMode = EngineTypes.FormatMode._pfmt_norm;
    public double pathWidth = 0.0;
    public double pathHeight = 0.0;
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
        this.pathWidth = width;
    }

    public void setHeight(double height)
    {
        this.pathHeight = height;
    }

    public void setHasSize(boolean hasSize)
    {
        this.hasSize = hasSize;
    }

    /** Whether the path carries its own width and height (otherwise it takes the shape's). */
    public boolean hasCustomSize()
    {
        return hasSize;
    }

    /** Number of commands (moves, lines, curves, arcs, closes) added so far. */
    public int getElementCount()
    {
        return commandCount;
    }

    public int getPointCount()
    {
        return commandCount;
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

    /**
     * The finished path: a new builder, owned by the caller, holding a copy of the commands and of
     * the fill, stroke and size settings. Later commands on this builder do not reach it.
     */
    public PathBuilder build()
    {
        PathBuilder result = new PathBuilder();
        result.commands = java.util.Arrays.copyOf(commands, Math.max(commandCount, 1));
        result.arguments = new double[result.commands.length][];
        for (int i = 0; i < commandCount; ++i) {
            result.arguments[i] = arguments[i].clone();
        }
        result.commandCount = commandCount;
        result.extrusionOk = extrusionOk;
        result.stroke = stroke;
        result.fillMode = fillMode;
        result.pathWidth = pathWidth;
        result.pathHeight = pathHeight;
        result.hasSize = hasSize;
        return result;
    }

    /** Whether the path is stroked. */
    public boolean isOutlined()
    {
        return stroke;
    }

    /** The path's fill mode: normal, none, or a lightened or darkened shade. */
    public EngineTypes.FormatMode getShadeLevel()
    {
        return fillMode;
    }

    public PathElement getElement(int index)
    {
        return getPoint(index);
    }

    /**
     * The command at index as a path point, or null when index is out of range. The path is
     * walked from its start so that an arc, stored as radii and angles (radians), gets its end
     * point from the point before it; a close ends at the start of its subpath.
     */
    public PathElement getPoint(int index)
    {
        PathElement point = null;
        double currentX = 0.0, currentY = 0.0;
        double startX = 0.0, startY = 0.0;
        for (int i = 0; i <= index && i < commandCount; ++i) {
            double[] args = arguments[i];
            point = new PathElement();
            switch (commands[i]) {
                case 5:
                    point.type = EngineTypes.PathPointType._ppt_move_to;
                    point.x1 = args[0];
                    point.y1 = args[1];
                    startX = point.x1;
                    startY = point.y1;
                    break;
                case 4:
                    point.type = EngineTypes.PathPointType._ppt_line_to;
                    point.x1 = args[0];
                    point.y1 = args[1];
                    break;
                case 3:
                    point.type = EngineTypes.PathPointType._ppt_cubic_bez_to;
                    point.x1 = args[0];
                    point.y1 = args[1];
                    point.x2 = args[2];
                    point.y2 = args[3];
                    point.x3 = args[4];
                    point.y3 = args[5];
                    break;
                case 2:
                    point.type = EngineTypes.PathPointType._ppt_quad_bez_to;
                    point.x1 = args[0];
                    point.y1 = args[1];
                    point.x2 = args[2];
                    point.y2 = args[3];
                    break;
                case 1: {
                    // The current point lies on the ellipse at the start angle; the arc ends at
                    // start + swing on the same ellipse.
                    point.type = EngineTypes.PathPointType._ppt_arc_to;
                    point.radiusY = args[0];
                    point.radiusX = args[1];
                    point.startAngle = args[2];
                    point.sweepAngle = args[3];
                    double centerX = currentX - point.radiusX * Math.cos(point.startAngle);
                    double centerY = currentY - point.radiusY * Math.sin(point.startAngle);
                    point.x1 = centerX + point.radiusX * Math.cos(point.startAngle + point.sweepAngle);
                    point.y1 = centerY + point.radiusY * Math.sin(point.startAngle + point.sweepAngle);
                    break;
                }
                default:
                    point.type = EngineTypes.PathPointType._ppt_close;
                    point.x1 = startX;
                    point.y1 = startY;
                    break;
            }
            point.x = point.x1;
            point.y = point.y1;
            // the end point of this command is where the next one starts
            if (commands[i] == 3) {
                currentX = point.x3;
                currentY = point.y3;
            } else if (commands[i] == 2) {
                currentX = point.x2;
                currentY = point.y2;
            } else {
                currentX = point.x1;
                currentY = point.y1;
            }
        }
        return point;
    }
}
