/*
 * Models a timeline container record made of a required timing node followed by optional children:
 * a property list, color, set and command behavior containers, a client visual element, a list of
 * conditions and a list of modifiers. readAtom fills the fields by peeking at each following
 * record header and accepting children only in a fixed order. getSize, writeAtom and releaseFields
 * walk the same fields in that same order. A null field means the child is absent, so it adds
 * nothing to the size or the output.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.TimelineControlType;
import com.valroro.o2.formula.PptConstants.TimelineNodeType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class TimeNodeContainer2 extends GroupShape
{
    /**
     * Created by the constructor and read first; getSize and writeAtom use it without a null
     * check.
     */
    public TimeNode              timing;

    // Optional properties:
    public PropertyListB         propertyList;
    public TimeColorBehaviorContainer     colorBehavior;
    public SetBehaviorContainer       setBehavior;
    public TimeCommandBehaviorContainer   commandBehavior;
    public AxisTextRecordGroup    clientVisual;

    // Optional condition list:
    public NodeList conditions;

    // Optional modifier list:
    public NodeList modifiers;

    /**
     * The base record receives header values and the RT_TimeSlaveContainer record type, and every
     * optional child starts absent until readAtom finds it.
     */
    public TimeNodeContainer2 ()
    {
        super((byte)15, (char)1, (char)PptConstants.RecordType.RT_TimeSlaveContainer.getCode());
        timing = new TimeNode();
        propertyList = null;
        colorBehavior = null;
        setBehavior = null;
        commandBehavior = null;
        clientVisual = null;
        conditions = null;
        modifiers = null;
    }

    /**
     * The size is the base size plus each present child, with list items summed one by one. List
     * elements are cast to their expected types, so any other object stored there fails with a
     * ClassCastException.
     */
    @Override
    public int getSize ()
    {
        int size, i, num;

        size = super.getSize();
        size += timing.getSize();
        if (propertyList != null)
            size += propertyList.getSize();
        if (colorBehavior != null)
            size += colorBehavior.getSize();
        if (setBehavior != null)
            size += setBehavior.getSize();
        if (commandBehavior != null)
            size += commandBehavior.getSize();
        if (clientVisual != null)
            size += clientVisual.getSize();
        if (conditions != null)
        {
            num = ArchiveCodec.countItems((ArrayValue) conditions);
            for (i=0; i<num; i++)
            {
                TimeConditionContainer condition = (TimeConditionContainer) ArchiveCodec.itemAt2(conditions,i);
                size += condition.getSize();
            }
        }
        if (modifiers != null)
        {
            num = ArchiveCodec.countItems((ArrayValue) modifiers);
            for (i=0; i<num; i++)
            {
                TimeModifier modifier = (TimeModifier) ArchiveCodec.itemAt2(modifiers,i);
                size += modifier.getSize();
            }
        }

        return size;
    }

    // we assume here that the container's open record has already been read
    @Override
    public boolean readAtom (ByteArrayReader reader, IdCounter idCounter)
    {
        // Reads one child at a time, each guarded by the type held in blankRecord, and each
        // successful child read is followed by reading the next header. A child is therefore taken
        // only if it appears after all earlier kinds in the order tested below. Once any read
        // fails, success stays false and the && chain skips the remaining reads.
        boolean success;
        long pos;
        BlankRecord blankRecord;
        boolean gotTiming;
        TimelineNodeType nodeType;
        ShapeContext shapeContext;

        // idCounter must really be a ShapeContext, or this cast throws.
        shapeContext = (ShapeContext)idCounter;
        // where the content starts: the end is this plus the length in this record's header
        pos = reader.position();
        gotTiming = timing.readAtomChecked(reader, shapeContext);
        // Without hold, the node is treated as parallel, which rules out the behavior and media
        // children below, because those checks require the behavior or media node type.
        if (timing.hold)
            nodeType = timing.nodeType;
        else
            nodeType = TimelineNodeType.TL_TNT_Parallel;
        // A single header object is read ahead of the children and reused for every lookahead.
        blankRecord = new BlankRecord();
        success = gotTiming && blankRecord.read(reader);

        if (blankRecord.recordType == (char)PptConstants.RecordType.RT_TimePropertyList.getCode())
        {
            propertyList = new PropertyListB();
            propertyList.setContext(blankRecord);
            success = success && propertyList.readAtom(reader, shapeContext);
            success = success && blankRecord.read(reader);
        }
        // The three behavior containers are tested in sequence on the same lookahead, so after one
        // is read, the next header can still match a later one.
        if (blankRecord.recordType == (char)PptConstants.RecordType.RT_TimeColorBehaviorContainer.getCode()
         && nodeType == TimelineNodeType.TL_TNT_Behavior)
        {
            colorBehavior = new TimeColorBehaviorContainer();
            colorBehavior.setContext(blankRecord);
            success = success && colorBehavior.readAtom(reader, shapeContext);
            success = success && blankRecord.read(reader);
        }
        if (blankRecord.recordType == (char)PptConstants.RecordType.RT_TimeSetBehaviorContainer.getCode()
         && nodeType == TimelineNodeType.TL_TNT_Behavior)
        {
            setBehavior = new SetBehaviorContainer();
            setBehavior.setContext(blankRecord);
            success = success && setBehavior.readAtom(reader, shapeContext);
            success = success && blankRecord.read(reader);
        }
        if (blankRecord.recordType == (char)PptConstants.RecordType.RT_TimeCommandBehaviorContainer.getCode()
         && nodeType == TimelineNodeType.TL_TNT_Behavior)
        {
            commandBehavior = new TimeCommandBehaviorContainer();
            commandBehavior.setContext(blankRecord);
            success = success && commandBehavior.readAtom(reader, shapeContext);
            success = success && blankRecord.read(reader);
        }
        if (blankRecord.recordType == (char)PptConstants.RecordType.RT_TimeClientVisualElement.getCode()
         && nodeType == TimelineNodeType.TL_TNT_Media)
        {
            clientVisual = new AxisTextRecordGroup();
            clientVisual.setContext(blankRecord);
            success = success && clientVisual.readAtom(reader, (ShapeContext)idCounter);
            success = success && blankRecord.read(reader);
        }

        // Reading stops at the first condition whose instance is the end-sync control, or at any
        // other record type; an end-sync condition is never stored in conditions.
        if (blankRecord.recordType == (char)PptConstants.RecordType.RT_TimeConditionContainer.getCode()
         && blankRecord.instance != (char)TimelineControlType.TL_CT_EndSync.getCode())
        {
            // condition list, up to the end-sync condition
            conditions = ArchiveCodec.getDefaultState();
            while (success
             && blankRecord.recordType == (char)PptConstants.RecordType.RT_TimeConditionContainer.getCode()
             && blankRecord.instance != (char)TimelineControlType.TL_CT_EndSync.getCode())
            {
                TimeConditionContainer condition = new TimeConditionContainer();
                ArchiveCodec.appendItem(conditions,condition,false);
                condition.setContext(blankRecord);
                success = success && condition.readAtom(reader, (ShapeContext)idCounter);
                success = success && blankRecord.read(reader);
            }
        }

        // Modifiers are recognised only right after the conditions. A modifier that follows an
        // end-sync condition is not reached, because the lookahead then still holds the condition
        // header.
        if (blankRecord.recordType == (char)PptConstants.RecordType.RT_TimeModifier.getCode())
        {
            // we parse a modifier list
            modifiers = ArchiveCodec.getDefaultState();
            while (success
             && blankRecord.recordType == (char)PptConstants.RecordType.RT_TimeModifier.getCode())
            {
                TimeModifier modifier = new TimeModifier();
                ArchiveCodec.appendItem(modifiers, modifier, false);
                modifier.setContext(blankRecord);
                success = success && modifier.readAtom(reader, (ShapeContext)idCounter);
                success = success && blankRecord.read(reader);
            }
        }

        // The reader ends exactly at the container's end however many children were consumed. With
        // content starting at 100 and a length of 60, it seeks to 160, which skips any unparsed
        // records and also moves past a child whose read failed.
        pos = pos + this.shapeProps.length;
        reader.seek(pos);

        if (blankRecord != null)
            blankRecord.release();

        return success;
    }

    /**
     * Writes timing and then each present child in the same order readAtom tests for them. The &&
     * chain stops writing after the first failure, leaving partial output and a false result.
     */
    @Override
    public boolean writeAtom (BufferWriter writer, IdCounter idCounter)
    {
        boolean success;
        int i, num;

        success = timing.writeAtomOptional(writer, idCounter);
        if (propertyList != null)
            success = success && propertyList.writeAtomOptional(writer, idCounter);
        if (colorBehavior != null)
            success = success && colorBehavior.writeAtomOptional(writer, idCounter);
        if (setBehavior != null)
            success = success && setBehavior.writeAtomOptional(writer, idCounter);
        if (commandBehavior != null)
            success = success && commandBehavior.writeAtomOptional(writer, idCounter);
        if (clientVisual != null)
            success = success && clientVisual.writeAtomOptional(writer, idCounter);

        if (conditions != null)
        {
            num = ArchiveCodec.countItems((ArrayValue) conditions);
            for (i=0; i<num; i++)
            {
                TimeConditionContainer condition = (TimeConditionContainer) ArchiveCodec.itemAt2(conditions,i);
                success = success &&
                    condition.writeAtomOptional(writer, idCounter);
            }
        }

        if (modifiers != null)
        {
            num = ArchiveCodec.countItems((ArrayValue) modifiers);
            for (i=0; i<num; i++)
            {
                TimeModifier modifier = (TimeModifier) ArchiveCodec.itemAt2(modifiers,i);

                success = success &&
                    modifier.writeAtomOptional(writer, idCounter);
            }
        }

        return success;
    }

    /**
     * Children of each list are released before the list itself, and every field is set to null.
     * After this call timing is null, so getSize and writeAtom must not be used on the object.
     */
    @Override
    public void releaseFields ()
    {
        if (timing != null)
        {
            timing.release();
            timing = null;
        }

        if (propertyList != null)
        {
            propertyList.release();
            propertyList = null;
        }
        if (colorBehavior != null)
        {
            colorBehavior.release();
            colorBehavior = null;
        }
        if (setBehavior != null)
        {
            setBehavior.release();
            setBehavior = null;
        }
        if (commandBehavior != null)
        {
            commandBehavior.release();
            commandBehavior = null;
        }
        if (clientVisual != null)
        {
            clientVisual.release();
            clientVisual = null;
        }

        ArchiveCodec.releaseChildren(conditions);
        if (conditions != null)
        {
            conditions.release();
            conditions = null;
        }
        ArchiveCodec.releaseChildren(modifiers);
        if (modifiers != null)
        {
            modifiers.release();
            modifiers = null;
        }
    }
}
