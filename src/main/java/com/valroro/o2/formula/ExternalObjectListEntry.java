/*
 * Picks the concrete record for one object list entry from the record type in this entry's header,
 * so ExternalObjectList can read entries of mixed kinds through one class.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ByteArrayReader;

////////////////////////////////////////////////////////////////////////////////

class ExternalObjectListEntry extends SelectableRecord {

	public ExternalObjectListEntry() {
		super();
	}

	@Override
	public boolean selectChild(ByteArrayReader inData, ShapeContext context){
		// A type not listed falls to the default case and becomes a BinaryDataRecord2 built with
		// the header's version, instance and record type. The method returns true for every type,
		// so an unknown entry does not stop the list.
		switch(RecordType.fromCode(this.shapeProps.recordType)){
			case RT_ExternalAviMovie:
				this.child = new ExternalAviMovieContainer();
				break;
			case RT_ExternalCdAudio:
				this.child = new ExternalCdAudioContainer();
				break;
			case RT_ExternalOleControl:
				this.child = new ExternalOleControlContainer();
				break;
			case RT_ExternalHyperlink:
				this.child = new ExternalHyperlinkContainer();
				break;
			case RT_ExternalMciMovie:
				this.child = new ExternalMciMovieContainer();
				break;
			case RT_ExternalMidiAudio:
				this.child = new ExternalMidiAudioContainer();
				break;
			case RT_ExternalOleEmbed:
				this.child = new ExternalOleEmbedContainer();
				break;
			case RT_ExternalOleLink:
				this.child = new ExternalOleLinkContainer();
				break;
			case RT_ExternalWavAudioEmbedded:
				this.child = new ExternalWavAudioEmbeddedContainer();
				break;
			case RT_ExternalWavAudioLink:
				this.child = new CompoundFilter();
				break;
			default:
				this.child = new BinaryDataRecord2(this.shapeProps.version, this.shapeProps.instance, this.shapeProps.recordType);
				break;
		}
		return true;
	}

}
