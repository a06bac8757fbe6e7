package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuilder;
import com.valroro.text.ByteSink;
import com.valroro.text.NodeList;

public class SheetFormat extends BaseValue {
    public static int[] palette = null;

    public static int[] getPalette() {
        if (palette == null) {
            palette = new int[] { 255, -1, -16776961, 16711935, 65535, -65281, -16711681, 16777215, -2147483393, 8388863, 33023,
                    -2139094785, -2147450625, 8421631, -1061109505, -2139062017, -1717960705, -1724684545, -13057,
                    -855638017, 1711302399, -8355585, 6737151, -858980353, 33023, -16711681, -65281, 16777215,
                    -2147450625, -2147483393, 8421631, 65535, 13434879, -855638017, -855651073, -26113, -1714618369,
                    -6697729, -862322689, -3368449, 862388223, 869059839, -1714683649, -3407617, -6749953, -10092289,
                    1718000127, -1768515841, 3368703, 865691391, 3342591, 858980607, -1724710657, -1724684545,
                    859019775, 858993663 };
        }
        return palette;
    }

    public char defaultWidth = '\u0000';
    public SheetHandle owner = null;
    public char defaultHeight = '\u0000';
    public int scale = 0;
    public SheetModel parentSheet = null;
    public CalcSettings template = null;
    public char columnLimit = '\u0000';
    public boolean dirty = false;
    public ByteBuilder buffer = null;
    public int[] rowIndex = null;
    public int count = 0;
    public int index = 0;
    public NodeList columnStyles = null;
    public StyleIndexRecord fontRef = null;
    public NodeList charFonts = null;
    public NodeList borders = null;
    public NodeList formats = null;
    public byte[] rangeData = null;
    public boolean locked = false;
    public NodeList ranges = null;
    public NodeList flagMap = null;
    public byte[] cellData = null;
    public NodeList extra = null;
    public NodeList cellStyles = null;
    public byte[] customData = null;
    public int bindingCount = 0;
    public boolean showGrid = false;
    public int selectionIndex = 0;
    public int mode = 0;
    public byte[] extraBytes = null;
    public boolean protectedFlag = false;
    public int tabIndex = 0;
    public boolean autoFit = false;
    public boolean enabled = false;
    public int minRow = 0;
    public int maxRow = 0;
    public int minColumn = 0;
    public char nullMarker = '\u0000';

    public SheetFormat() {
        this.reset(null, null);
    }

    public SheetFormat(SheetHandle aOwner, CalcSettings aTemplate) {
        this.reset(aOwner, aTemplate);
    }

    public int getColor(char value, BoolHolder hasDefault) {
        int result = 255;
        if (hasDefault != null) {
            hasDefault.set(false);
        }
        if (value == '@') {
            if (hasDefault != null) {
                hasDefault.set(true);
            }
        } else if (value == 'A') {
            if (hasDefault != null) {
                hasDefault.set(true);
            }
            result = -256;
        } else {
            int[] pal = SheetFormat.getPalette();
            if (value < (char) 8) {
                result = pal[((value))];
            } else {
                value = (char) (value - 8);
                // custom palette: 2-byte entry count followed by 4-byte little-endian entries
                if (this.rangeData != null) {
                    if (this.rangeData.length >= 2 && value < ((((this.rangeData[(0)]) & (0xFF)) + ((((this.rangeData[(1)]) & (0xFF)) << (8))))) && (value) * (4) + 2 + 3 < this.rangeData.length) {
                        int rgb = ((this.rangeData[(value) * (4) + 2]) & (0xFF)) + ((((this.rangeData[(value) * (4) + 2 + 1]) & (0xFF)) << (8))) + ((((this.rangeData[(value) * (4) + 2 + 2]) & (0xFF)) << (16))) + ((((this.rangeData[(value) * (4) + 2 + 3]) & (0xFF)) << (24)));
                        result = ((((((rgb) & (0xFF))) << (24))) | (((((((rgb) & (0x00FF0000))) >>> (16))) & (0xFF))) << (8)) | (((((((rgb) & (0x0000FF00))) >>> (8))) & (0xFF))) << (16) | 255;
                    }
                } else if (value < (char) 56) {
                    result = pal[((int) (value))];
                }
            }

        }
        return result;
    }

    public int getIndexedColor(char idx) {
        int result = 255;
        if (idx == '@') {
            result = 255;
        } else if (idx == 'A') {
            result = -256;
        } else {
            int[] pal = SheetFormat.getPalette();
            if (idx < (char) 8) {
                result = pal[((idx))];
            } else {
                idx = (char) (idx - 8);
                if (this.rangeData != null) {
                    if (this.rangeData.length >= 2 && idx < ((((this.rangeData[(0)]) & (0xFF)) + ((((this.rangeData[(1)]) & (0xFF)) << (8))))) && (idx) * (4) + 2 + 3 < this.rangeData.length) {
                        int rgb = ((this.rangeData[(idx) * (4) + 2]) & (0xFF)) + ((((this.rangeData[(idx) * (4) + 2 + 1]) & (0xFF)) << (8))) + ((((this.rangeData[(idx) * (4) + 2 + 2]) & (0xFF)) << (16))) + ((((this.rangeData[(idx) * (4) + 2 + 3]) & (0xFF)) << (24)));
                        result = ((((((rgb) & (0xFF))) << (24))) | (((((((rgb) & (0x00FF0000))) >>> (16))) & (0xFF))) << (8)) | (((((((rgb) & (0x0000FF00))) >>> (8))) & (0xFF))) << (16) | 255;
                    }
                } else if (idx < (char) 56) {
                    result = pal[((int) (idx))];
                }
            }

        }
        return result;
    }

    public int addFormat(CellFormat5 item) {
        int result = ArchiveCodec.countItems((ArrayValue) (this.formats));
        if (result == 4) {
            ArchiveCodec.appendItem(this.formats, (BaseValue) null, true);
            result++;
        }
        ArchiveCodec.appendItem(this.formats, item, false);
        return result;
    }

    public int mapRecordType(XlsEnums.BorderStyle aPattern) {
        return StyleConverter.toBorderStyleCode(aPattern);
    }

    public FontRecord findRange(char aRow, char aCol) {
        int count = ArchiveCodec.countItems((ArrayValue) (this.ranges));
        int i = (0);
        while (i < count) {
            FontRecord range = ((FontRecord) ArchiveCodec.elementAt(this.ranges, i));
            if (range.fontCode <= aRow && aRow <= range.colorCode && range.flags <= aCol && aCol <= range.style) {
                return range;
            }
            i += 1;
        }
        return null;
    }

    public ShapeLink2 getColumnStyle(char column) {
        return (ShapeLink2) ArchiveCodec.itemAt((ArrayValue) (this.columnStyles), (int) column);
    }

    public char getDefaultWidth() {
        return this.defaultWidth;
    }

    public char getDefaultHeight() {
        return this.defaultHeight;
    }

    public void addRange(char aRow0, char aCol0, byte aRow1, byte aCol1, byte[] aData, int aOffset, char aSize, int aTotalSize) {
        FontRecord range = new FontRecord();
        range.fontCode = aRow0;
        range.colorCode = aCol0;
        range.flags = aRow1;
        range.style = aCol1;
        range.script = ((aSize));
        range.data = new byte[(range.script)];
        ByteArrays.copy(range.data, (0), aData, aOffset, (range.script));
        range.size = aTotalSize;
        ArchiveCodec.appendItem(this.ranges, range, false);
    }

    public void removeRange(FontRecord item) {
        int i = (0);
        int count = ArchiveCodec.countItems((ArrayValue) (this.ranges));
        int index = (0);
        while (i < count) {
            if ((((FontRecord) ArchiveCodec.elementAt(this.ranges, i))) == item) {
                ArchiveCodec.removeAt(this.ranges, index, true);
                break;
            }
            i++;
            index++;
        }
    }

    public CellStyle findFont(char aCol) {
        int i = (0);
        int count = ArchiveCodec.countItems((ArrayValue) (this.charFonts));
        while (i < count) {
            NodeLink link = ((NodeLink) ArchiveCodec.elementAt(this.charFonts, i));
            if (link.target.getStartCol() == aCol) {
                return link.target;
            }
            i++;
        }
        return null;
    }

    public CharText getBorder(char aCol) {
        return (CharText) ArchiveCodec.itemAt((ArrayValue) (this.borders), (int) aCol);
    }

    public CellFormat5 getFormat(char index) {
        return (CellFormat5) ArchiveCodec.itemAt((ArrayValue) (this.formats), (int) index);
    }

    public boolean hasCustomData() {
        return this.customData != null;
    }

    public boolean isHidden(char column) {
        CharStringHolder item = (CharStringHolder) ArchiveCodec.itemAt((ArrayValue) (this.flagMap), (int) column);
        return (item != null) ? item.isValid() : false;
    }

    public boolean getCellInfo(int index, ByteSink first, ByteSink second, ByteSink third) {
        boolean result = false;
        if (first != null) {
            first.put('\u0000');
        }
        if (second != null) {
            second.put('\u0000');
        }
        if (third != null) {
            third.put('\u0000');
        }
        if (this.cellData != null) {
            if (index >= 0 && this.cellData.length >= 2 && index < ((((this.cellData[(0)]) & (0xFF)) + ((((this.cellData[(1)]) & (0xFF)) << (8))))) && (2 + (6) * (index)) + 5 < this.cellData.length) {
                int offset = (2 + (6) * (index));
                char row = (char) ((((this.cellData[(offset + 1)]) & (0xFF)) << (8)) + ((this.cellData[(offset)]) & (0xFF)));
                char column = (char) ((((this.cellData[(offset + 2) + 1]) & (0xFF)) << (8)) + ((this.cellData[(offset + 2)]) & (0xFF)));
                char typ = (char) ((((this.cellData[(offset + 4) + 1]) & (0xFF)) << (8)) + ((this.cellData[(offset + 4)]) & (0xFF)));
                if (first != null) {
                    first.put(row);
                }
                if (second != null) {
                    second.put(column);
                }
                if (third != null) {
                    third.put(typ);
                }
                result = true;
            }
        }
        return result;
    }

    public void reset(SheetHandle aOwner, CalcSettings aTemplate) {
        this.defaultHeight = '\u0600';
        this.defaultWidth = '\u0600';
        this.scale = (0);
        this.owner = aOwner;
        this.template = (aTemplate == null) ? (null) : ((CalcSettings) (aTemplate.copy()));
        this.parentSheet = null;
        this.columnLimit = '\u0809';
        this.dirty = false;
        this.buffer = new ByteBuilder();
        this.rowIndex = null;
        this.count = (0);
        this.index = (0);
        this.columnStyles = ArchiveCodec.getDefaultState();
        this.fontRef = null;
        this.charFonts = ArchiveCodec.getDefaultState();
        this.borders = ArchiveCodec.getDefaultState();
        this.formats = ArchiveCodec.getDefaultState();
        this.rangeData = null;
        this.locked = false;
        this.ranges = ArchiveCodec.getDefaultState();
        this.cellData = null;
        this.flagMap = ArchiveCodec.getDefaultState();
        this.extra = ArchiveCodec.getDefaultState();
        this.cellStyles = ArchiveCodec.getDefaultState();
        this.mode = (0);
        this.customData = null;
        this.bindingCount = (0);
        this.showGrid = false;
        this.selectionIndex = (0);
        this.extraBytes = null;
        this.protectedFlag = false;
        this.tabIndex = (0);
        this.autoFit = true;
        this.enabled = true;
        this.minRow = (0);
        this.maxRow = (0);
        this.minColumn = (0);
        this.nullMarker = (char) 0xFFFF;
    }

    @Override
    public void destroy() {
        if (this.template != null) {
            this.template.release();
            this.template = null;
        }
        if (this.buffer != null) {
            this.buffer.release();
            this.buffer = null;
        }
        this.rowIndex = null;
        this.rangeData = null;
        this.cellData = null;
        ArchiveCodec.releaseChildren(this.columnStyles);
        if (this.columnStyles != null) {
            this.columnStyles.release();
            this.columnStyles = null;
        }
        if (this.fontRef != null) {
            this.fontRef.release();
            this.fontRef = null;
        }
        ArchiveCodec.releaseChildren(this.charFonts);
        if (this.charFonts != null) {
            this.charFonts.release();
            this.charFonts = null;
        }
        ArchiveCodec.releaseChildren(this.borders);
        if (this.borders != null) {
            this.borders.release();
            this.borders = null;
        }
        ArchiveCodec.releaseChildren(this.formats);
        if (this.formats != null) {
            this.formats.release();
            this.formats = null;
        }
        ArchiveCodec.releaseChildren(this.ranges);
        if (this.ranges != null) {
            this.ranges.release();
            this.ranges = null;
        }
        ArchiveCodec.releaseChildren(this.flagMap);
        if (this.flagMap != null) {
            this.flagMap.release();
            this.flagMap = null;
        }
        ArchiveCodec.releaseChildren(this.extra);
        if (this.extra != null) {
            this.extra.release();
            this.extra = null;
        }
        ArchiveCodec.releaseChildren(this.cellStyles);
        if (this.cellStyles != null) {
            this.cellStyles.release();
            this.cellStyles = null;
        }
        if (this.customData != null) {
            this.customData = null;
        }
        if (this.extraBytes != null) {
            this.extraBytes = null;
        }
    }
}
