/*
 * A hyperlink entry whose target is either a cell range or a defined name, chosen by the inherited
 * SLinkType; it releases both targets on dispose and retains a newly set cell.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.MutableString;

public class Hyperlink extends HyperlinkBase {
	protected RangeRef cell = null;
	protected MutableString definedName = null;

    @Override
    public void dispose() {
        if (null!=cell)
        {
            cell.release(); cell=null;
        }
        if (null!=definedName)
        {
            definedName.release(); definedName=null;
        }
        super.dispose();
    }

	public Hyperlink() {
		cell = null;
		definedName = null;
	}

	public void setDefinedName(MutableString value) {
        if (null!=definedName)
        {
            definedName.release(); definedName=null;
        }
        definedName = ArchiveCodec.copyOrDefault(value, false, Constants.TriState._invalid_bool);
	}

	/**
	 * The identity check avoids releasing the current cell and then retaining that same object
	 * when it is set again.
	 */
	public void setCell(RangeRef value) {
		if (value != cell) {
            if (null!=cell)
            {
                cell.release(); cell=null;
            }
            cell=(RangeRef) (null!=value?value.retain():null);
		}
	}

	@Override
	public HyperlinkBase copy() {
		Hyperlink entry = new Hyperlink();
		copyTo(entry);
		// Only the target matching SLinkType is carried into the copy; other link types get
		// neither a cell nor a defined name.
		switch(SLinkType) {
		case _hyperlink_cell: {
			if (null!=cell) {
				entry.cell = cell.copy();
			}
			break;
		}
		case _hyperlink_defined_name: {
			entry.definedName = ArchiveCodec.copyOrDefault(definedName, false, Constants.TriState._invalid_bool);
			break;
		}
		default: {
			break;
		}
		}
		return entry;
	}

	@Override
	public RangeRef getParagraph() {
		// Returns the held cell without calling retain.
		return cell;
	}

}
