package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.NodeList;

class TimeNodeContainer extends GroupShape { // NOSONAR
    public TimeNode commonParams; // sub-structure
    public PropertyListB propertyList; // sub-structure: optional
    public TimeAnimateBehaviorContainer animateBehavior; // sub-structure: optional
    public TimeColorBehaviorContainer colorBehavior; // sub-structure: optional
    public TimeEffectBehaviorContainer effectBehavior; // sub-structure: optional
    public TimeMotionBehaviorContainer motionBehavior; // sub-structure: optional
    public RotationBehaviorContainer rotationBehavior; // sub-structure: optional
    public ScaleBehaviorContainer scaleBehavior; // sub-structure: optional
    public SetBehaviorContainer setBehavior; // sub-structure: optional
    public TimeCommandBehaviorContainer commandBehavior; // sub-structure: optional
    public AxisTextRecordGroup clientVisual; // sub-structure: optional
    public TimeIterateDataAtom iterateData; // sub-structure: optional
    public SequenceData sequenceData; // sub-structure: optional
    public NodeList conditions; // TimeConditionContainer, sub-structures: array: optional
    public TimeConditionContainer endSyncCondition; // sub-structure: optional
    public NodeList modifiers; // TimeModifier, sub-structures: array: optional
    public NodeList slaves; // TimeNodeContainer2, sub-structures: array: optional
    public NodeList children3; // TimeNodeContainer, sub-structures: array

    public TimeNodeContainer() {
        super((byte) 15, '\u0001', (char) PptConstants.RecordType.RT_TimeExtTimeNodeContainer.getCode());
        commonParams = new TimeNode();
        propertyList = null;
        animateBehavior = null;
        colorBehavior = null;
        effectBehavior = null;
        motionBehavior = null;
        rotationBehavior = null;
        scaleBehavior = null;
        setBehavior = null;
        commandBehavior = null;
        clientVisual = null;
        iterateData = null;
        sequenceData = null;
        conditions = null;
        endSyncCondition = null;
        modifiers = null;
        slaves = null;
        children3 = ArchiveCodec.newCollection();
    }

    @Override
    public int getRecordVersion() {
        int ret = super.getRecordVersion();
        ret += commonParams.getRecordVersion();
        if (propertyList != null)
            ret += propertyList.getRecordVersion();

        if (animateBehavior != null)
            ret += animateBehavior.getRecordVersion();

        if (colorBehavior != null)
            ret += colorBehavior.getRecordVersion();

        if (effectBehavior != null)
            ret += effectBehavior.getRecordVersion();

        if (motionBehavior != null)
            ret += motionBehavior.getRecordVersion();

        if (rotationBehavior != null)
            ret += rotationBehavior.getRecordVersion();

        if (scaleBehavior != null)
            ret += scaleBehavior.getRecordVersion();

        if (setBehavior != null)
            ret += setBehavior.getRecordVersion();

        if (commandBehavior != null)
            ret += commandBehavior.getRecordVersion();

        if (clientVisual != null)
            ret += clientVisual.getRecordVersion();

        if (iterateData != null)
            ret += iterateData.getRecordVersion();

        if (sequenceData != null)
            ret += sequenceData.getRecordVersion();

        if (conditions != null) {
            int n = ArchiveCodec.countItems(conditions);

            for (int i = 0; i < n; ++i) {
                TimeConditionContainer item12 = (TimeConditionContainer) ArchiveCodec.itemAt2(conditions, i);
                ret += item12.getRecordVersion();
            }
        }

        if (endSyncCondition != null)
            ret += endSyncCondition.getRecordVersion();

        if (modifiers != null) {
            int n2 = ArchiveCodec.countItems(modifiers);

            for (int i = 0; i < n2; ++i) {
                TimeModifier item3 = (TimeModifier) ArchiveCodec.itemAt2(modifiers, i);
                ret += item3.getRecordVersion();
            }
        }

        if (slaves != null) {
            int n3 = ArchiveCodec.countItems(slaves);

            for (int i = 0; i < n3; ++i) {
                TimeNodeContainer2 item4 = (TimeNodeContainer2) ArchiveCodec.itemAt2(slaves, i);
                ret += item4.getRecordVersion();
            }
        }

        int n4 = ArchiveCodec.countItems(children3);

        for (int i = 0; i < n4; ++i) {
            TimeNodeContainer item5 = (TimeNodeContainer) ArchiveCodec.itemAt2(children3, i);
            ret += item5.getRecordVersion();
        }

        return ret;
    }

    @Override
    public void visit(final ShapeContainer visitor) {
        int n = ArchiveCodec.countItems(children3);

        for (int i = 0; i < n; ++i) {
            TimeNodeContainer item = (TimeNodeContainer) ArchiveCodec.itemAt2(children3, i);
            PptFormat.translateEffect(item, visitor, this);
            if (!(PptConstants.TimelineNodeType.TL_TNT_Behavior == item.commonParams.nodeType)) {
                item.acceptVisitor(visitor);
            }
        }
    }

    @Override
    public boolean readAtom(final ByteArrayReader bar, IdCounter ctx) {
        int visitState = bar.getPosition();
        ShapeContext context = (ShapeContext) ctx;
        boolean ret = commonParams.readAtomChecked(bar, context);
        PptConstants.TimelineNodeType behaviorType = commonParams.hold ? commonParams.nodeType : PptConstants.TimelineNodeType.TL_TNT_Parallel;
        BlankRecord header = new BlankRecord();
        ret = ret && header.read(bar);

        if (header.recordType == (char) PptConstants.RecordType.RT_TimePropertyList.getCode()) {
            propertyList = new PropertyListB();
            propertyList.setContext(header);
            ret = ret && propertyList.readAtomChecked(bar, context);
            ret = ret && header.read(bar);
        }

        if (header.recordType == (char) PptConstants.RecordType.RT_TimeAnimateBehaviorContainer.getCode() && PptConstants.TimelineNodeType.TL_TNT_Behavior == behaviorType) {
            animateBehavior = new TimeAnimateBehaviorContainer();
            animateBehavior.setContext(header);
            ret = ret && animateBehavior.readAtomChecked(bar, context);
            ret = ret && header.read(bar);
        }

        if (header.recordType == (char) PptConstants.RecordType.RT_TimeColorBehaviorContainer.getCode() && PptConstants.TimelineNodeType.TL_TNT_Behavior == behaviorType) {
            colorBehavior = new TimeColorBehaviorContainer();
            colorBehavior.setContext(header);
            ret = ret && colorBehavior.readAtomChecked(bar, context);
            ret = ret && header.read(bar);
        }

        if (header.recordType == (char) PptConstants.RecordType.RT_TimeEffectBehaviorContainer.getCode() && PptConstants.TimelineNodeType.TL_TNT_Behavior == behaviorType) {
            effectBehavior = new TimeEffectBehaviorContainer();
            effectBehavior.setContext(header);
            ret = ret && effectBehavior.readAtomChecked(bar, context);
            ret = ret && header.read(bar);
        }

        if (header.recordType == (char) PptConstants.RecordType.RT_TimeMotionBehaviorContainer.getCode() && PptConstants.TimelineNodeType.TL_TNT_Behavior == behaviorType) {
            motionBehavior = new TimeMotionBehaviorContainer();
            motionBehavior.setContext(header);
            ret = ret && motionBehavior.readAtomChecked(bar, context);
            ret = ret && header.read(bar);
        }

        if (header.recordType == (char) PptConstants.RecordType.RT_TimeRotationBehaviorContainer.getCode() && PptConstants.TimelineNodeType.TL_TNT_Behavior == behaviorType) {
            rotationBehavior = new RotationBehaviorContainer();
            rotationBehavior.setContext(header);
            ret = ret && rotationBehavior.readAtomChecked(bar, context);
            ret = ret && header.read(bar);
        }

        if (header.recordType == (char) PptConstants.RecordType.RT_TimeScaleBehaviorContainer.getCode() && PptConstants.TimelineNodeType.TL_TNT_Behavior == behaviorType) {
            scaleBehavior = new ScaleBehaviorContainer();
            scaleBehavior.setContext(header);
            ret = ret && scaleBehavior.readAtomChecked(bar, context);
            ret = ret && header.read(bar);
        }

        if (header.recordType == (char) PptConstants.RecordType.RT_TimeSetBehaviorContainer.getCode() && PptConstants.TimelineNodeType.TL_TNT_Behavior == behaviorType) {
            setBehavior = new SetBehaviorContainer();
            setBehavior.setContext(header);
            ret = ret && setBehavior.readAtomChecked(bar, context);
            ret = ret && header.read(bar);
        }

        if (header.recordType == (char) PptConstants.RecordType.RT_TimeCommandBehaviorContainer.getCode() && PptConstants.TimelineNodeType.TL_TNT_Behavior == behaviorType) {
            commandBehavior = new TimeCommandBehaviorContainer();
            commandBehavior.setContext(header);
            ret = ret && commandBehavior.readAtomChecked(bar, context);
            ret = ret && header.read(bar);
        }

        if (header.recordType == (char) PptConstants.RecordType.RT_TimeClientVisualElement.getCode() && PptConstants.TimelineNodeType.TL_TNT_Media == behaviorType) {
            clientVisual = new AxisTextRecordGroup();
            clientVisual.setContext(header);
            ret = ret && clientVisual.readAtomChecked(bar, context);
            ret = ret && header.read(bar);
        }

        if (header.recordType == (char) PptConstants.RecordType.RT_TimeIterateData.getCode()) {
            iterateData = new TimeIterateDataAtom();
            iterateData.setContext(header);
            ret = ret && iterateData.readAtomChecked(bar, context);
            ret = ret && header.read(bar);
        }

        if (header.recordType == (char) PptConstants.RecordType.RT_TimeSequenceData.getCode() && PptConstants.TimelineNodeType.TL_TNT_Sequential == behaviorType) {
            sequenceData = new SequenceData();
            sequenceData.setContext(header);
            ret = ret && sequenceData.readAtomChecked(bar, context);
            ret = ret && header.read(bar);
        }

        if (header.recordType == (char) PptConstants.RecordType.RT_TimeConditionContainer.getCode()
                && header.instance != (char) PptConstants.TimelineControlType.TL_CT_EndSync.getCode()) {
            conditions = ArchiveCodec.newCollection();

            while (ret && header.recordType == (char) PptConstants.RecordType.RT_TimeConditionContainer.getCode()
                    && header.instance != (char) PptConstants.TimelineControlType.TL_CT_EndSync.getCode()) {
                TimeConditionContainer cell = new TimeConditionContainer();
                ArchiveCodec.appendItem(conditions, cell, false);
                cell.setContext(header);
                ret = ret && cell.readAtomChecked(bar, context);
                ret = ret && header.read(bar);
            }
        }

        if (header.recordType == (char) PptConstants.RecordType.RT_TimeConditionContainer.getCode()
                && header.instance == (char) PptConstants.TimelineControlType.TL_CT_EndSync.getCode()) {
            endSyncCondition = new TimeConditionContainer();
            endSyncCondition.setContext(header);
            ret = ret && endSyncCondition.readAtomChecked(bar, context);
            ret = ret && header.read(bar);
        }

        if (header.recordType == (char) PptConstants.RecordType.RT_TimeModifier.getCode()) {
            modifiers = ArchiveCodec.newCollection();

            while (ret && header.recordType == (char) PptConstants.RecordType.RT_TimeModifier.getCode()) {
                TimeModifier cell2 = new TimeModifier();
                ArchiveCodec.appendItem(modifiers, cell2, false);
                cell2.setContext(header);
                ret = ret && cell2.readAtomChecked(bar, context);
                ret = ret && header.read(bar);
            }
        }

        if (header.recordType == (char) PptConstants.RecordType.RT_TimeSlaveContainer.getCode()) {
            slaves = ArchiveCodec.newCollection();

            while (ret && header.recordType == (char) PptConstants.RecordType.RT_TimeSlaveContainer.getCode()) {
                TimeNodeContainer2 cell3 = new TimeNodeContainer2();
                ArchiveCodec.appendItem(slaves, cell3, false);
                cell3.setContext(header);
                ret = ret && cell3.readAtomChecked(bar, context);
                ret = ret && header.read(bar);
            }
        }

        int n = BlankRecord.headerSize();

        while (ret && header.recordType == (char) PptConstants.RecordType.RT_TimeExtTimeNodeContainer.getCode()
                && bar.getPosition() - visitState - n < shapeProps.length) {
            // append each nested time node container
            TimeNodeContainer cell4 = new TimeNodeContainer();
            ArchiveCodec.appendItem(children3, cell4, false);
            cell4.setContext(header);
            ret = ret && cell4.readAtom(bar, context);
            ret = ret && header.read(bar);
        }

        bar.rewind(n);

        if (header != null)
            header.release();

        return ret;
    }

    @Override
    public boolean writeAtom(final BufferWriter writer, IdCounter ctx) {
        boolean ret = commonParams.writeAtomOptional(writer, ctx);

        if (propertyList != null)
            ret = ret && propertyList.writeAtomOptional(writer, ctx);

        if (animateBehavior != null)
            ret = ret && animateBehavior.writeAtomOptional(writer, ctx);

        if (colorBehavior != null)
            ret = ret && colorBehavior.writeAtomOptional(writer, ctx);

        if (effectBehavior != null)
            ret = ret && effectBehavior.writeAtomOptional(writer, ctx);

        if (motionBehavior != null)
            ret = ret && motionBehavior.writeAtomOptional(writer, ctx);

        if (rotationBehavior != null)
            ret = ret && rotationBehavior.writeAtomOptional(writer, ctx);

        if (scaleBehavior != null)
            ret = ret && scaleBehavior.writeAtomOptional(writer, ctx);

        if (setBehavior != null)
            ret = ret && setBehavior.writeAtomOptional(writer, ctx);

        if (commandBehavior != null)
            ret = ret && commandBehavior.writeAtomOptional(writer, ctx);

        if (clientVisual != null)
            ret = ret && clientVisual.writeAtomOptional(writer, ctx);

        if (iterateData != null)
            ret = ret && iterateData.writeAtomOptional(writer, ctx);

        if (sequenceData != null)
            ret = ret && sequenceData.writeAtomOptional(writer, ctx);

        if (conditions != null) {
            int n = ArchiveCodec.countItems(conditions);

            for (int i = 0; i < n; ++i) {
                TimeConditionContainer item = (TimeConditionContainer) ArchiveCodec.itemAt2(conditions, i);
                ret = ret && item.writeAtomOptional(writer, ctx);
            }
        }

        if (endSyncCondition != null)
            ret = ret && endSyncCondition.writeAtomOptional(writer, ctx);

        if (modifiers != null) {
            int n2 = ArchiveCodec.countItems(modifiers);

            for (int i = 0; i < n2; ++i) {
                TimeModifier item2 = (TimeModifier) ArchiveCodec.itemAt2(modifiers, i);
                ret = ret && item2.writeAtomOptional(writer, ctx);
            }
        }

        if (slaves != null) {
            int n3 = ArchiveCodec.countItems(slaves);

            for (int i = 0; i < n3; ++i) {
                TimeNodeContainer2 item3 = (TimeNodeContainer2) ArchiveCodec.itemAt2(slaves, i);
                ret = ret && item3.writeAtomOptional(writer, ctx);
            }
        }

        int n4 = ArchiveCodec.countItems(children3);

        for (int i = 0; i < n4; ++i) {
            TimeNodeContainer item4 = (TimeNodeContainer) ArchiveCodec.itemAt2(children3, i);
            ret = ret && item4.writeAtomOptional(writer, ctx);
        }

        return ret;
    }

    @Override
    public void releaseFields() {
        if (commonParams != null) {
            commonParams.release();
            commonParams = null;
        }

        if (propertyList != null) {
            propertyList.release();
            propertyList = null;
        }

        if (animateBehavior != null) {
            animateBehavior.release();
            animateBehavior = null;
        }

        if (colorBehavior != null) {
            colorBehavior.release();
            colorBehavior = null;
        }

        if (effectBehavior != null) {
            effectBehavior.release();
            effectBehavior = null;
        }

        if (motionBehavior != null) {
            motionBehavior.release();
            motionBehavior = null;
        }

        if (rotationBehavior != null) {
            rotationBehavior.release();
            rotationBehavior = null;
        }

        if (scaleBehavior != null) {
            scaleBehavior.release();
            scaleBehavior = null;
        }

        if (setBehavior != null) {
            setBehavior.release();
            setBehavior = null;
        }

        if (commandBehavior != null) {
            commandBehavior.release();
            commandBehavior = null;
        }

        if (clientVisual != null) {
            clientVisual.release();
            clientVisual = null;
        }

        if (iterateData != null) {
            iterateData.release();
            iterateData = null;
        }

        if (sequenceData != null) {
            sequenceData.release();
            sequenceData = null;
        }

        ArchiveCodec.releaseChildren(conditions);
        if (conditions != null) {
            conditions.release();
            conditions = null;
        }

        if (endSyncCondition != null) {
            endSyncCondition.release();
            endSyncCondition = null;
        }

        ArchiveCodec.releaseChildren(modifiers);
        if (modifiers != null) {
            modifiers.release();
            modifiers = null;
        }

        ArchiveCodec.releaseChildren(slaves);
        if (slaves != null) {
            slaves.release();
            slaves = null;
        }

        ArchiveCodec.releaseChildren(children3);
        if (children3 != null) {
            children3.release();
            children3 = null;
        }
    }
}
