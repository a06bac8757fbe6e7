/*
 * Static helpers that walk slide shape trees to collect and match placeholders and to find or
 * create notes bodies. collectPlaceholders gathers SlidePlaceholder entries level by level: first
 * the master or parent, then the layout, both through addPlaceholderList. It then hands the
 * element's own shapes to addPlaceholders, which clears flags and merges them against the
 * collected entries by placeholder type. getNotesBody and setNotesBody look for the notes-body
 * RoundRect either at the top level or inside a ConnectorShape group, and cache the result in the
 * SlideRecordHolder master-slide slot. When a body is set, they create the notes layout or notes
 * page on demand. unwrapGroup lets a leading ConnectorShape group stand in for a shape list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

public class SlideHelper extends BaseValue
{

    // Counts the shapes of the element together with those of its parents

    public static int countShapes(Shape2 pElement, boolean bSkipLocked)
    {
        int nCount;
        // Parent levels are counted first. For a LayoutAwareRecord parent, the grandparent's
        // unwrapped shapes are counted. For any other parent, a non-layout element with a
        // customShape takes AnimationPresetParser's count instead.
        if (pElement.parent != null)
        {
            int nParentCount;
            if (pElement.parent instanceof LayoutAwareRecord)
            {
                if (pElement.parent.parent != null)
                    nParentCount = ArchiveCodec.countItems2((ArrayValue) unwrapGroup(pElement, pElement.parent.parent.children.children));
                else
                    nParentCount = 0;
            }
            else if (!(pElement instanceof LayoutAwareRecord) && pElement.customShape != null)
                nParentCount = AnimationPresetParser.countShapes(pElement.customShape, true);
            else
                nParentCount = 0;
            // When a parent exists, its own unwrapped shapes are added on top. For example, 3
            // grandparent shapes plus 2 parent shapes give nCount 5.
            nCount = nParentCount + ArchiveCodec.countItems2((ArrayValue) unwrapGroup(pElement, pElement.parent.children.children));
        }
        else
            nCount = 0;
        // Only the element's own shapes are filtered: with bSkipLocked, a locked DiagramShape2 is
        // left out, so 4 children with one locked add 3. The parent-level counts above include
        // locked shapes either way.
        if (bSkipLocked)
        {
            NodeList pShapes = unwrapGroup(pElement, pElement.children.children);
            int nShapeCount = ArchiveCodec.countItems((ArrayValue) pShapes);
            for (int nShape = 0; nShape < nShapeCount; ++nShape)
            {
                EngineObject pShape = (EngineObject) ArchiveCodec.itemAt2(pShapes, nShape);
                if (!(pShape instanceof DiagramShape2 && ((DiagramShape2) pShape).locked))
                    nCount++;
            }
        }
        else
            nCount = ArchiveCodec.countItems2((ArrayValue) unwrapGroup(pElement, pElement.children.children)) + nCount;
        return nCount;
    }

    // ApplyLayoutTitles

    public static void applyLayoutTitles(SlideContainer pElement, SlideMaster2 pMaster)
    {
        boolean bTitle = false;
        boolean bObject = false;
        boolean bTwoObject = false;
        boolean bBlank = false;

        int nLayout = 0;
        int nLayoutCount = pElement.countLayouts();
        // Records which of the four layout modes already occur among the container's layouts.
        while (nLayoutCount > nLayout)
        {
            LayoutAwareRecord pLayout = pElement.getLayout(nLayout);
            if (PlaceholderTypes.SlideLayoutType.SL_LayoutTitle == pLayout.getLayoutMode())
                bTitle = true;
            else if (PlaceholderTypes.SlideLayoutType.SL_LayoutTitleAndObject == pLayout.getLayoutMode())
                bObject = true;
            else if (PlaceholderTypes.SlideLayoutType.SL_LayoutTwoObjects == pLayout.getLayoutMode())
                bTwoObject = true;
            else if (PlaceholderTypes.SlideLayoutType.SL_LayoutBlank == pLayout.getLayoutMode())
                bBlank = true;
            nLayout++;
        }
        // Only the first missing mode is created, checked in the order title, title and object,
        // two objects, blank, so one call adds at most one layout. For example, with the title
        // present but both title-and-object and blank missing, only title-and-object is made.
        // Creation happens only when pMaster.styles is set.
        if (!bTitle)
        {
            if (pMaster.styles != null)
                AnimationPresetParser.createLayoutShape(pMaster.styles.model, pElement, PlaceholderTypes.SlideLayoutType.SL_LayoutTitle);
            else if (pMaster.master != null)
            {
            }
        }
        else if (!bObject)
        {
            if (pMaster.styles != null)
                AnimationPresetParser.createLayoutShape(pMaster.styles.model, pElement, PlaceholderTypes.SlideLayoutType.SL_LayoutTitleAndObject);
            else if (pMaster.master != null)
            {
            }
        }
        else if (!bTwoObject)
        {
            if (pMaster.styles != null)
                AnimationPresetParser.createLayoutShape(pMaster.styles.model, pElement, PlaceholderTypes.SlideLayoutType.SL_LayoutTwoObjects);
            else if (pMaster.master != null)
            {
            }
        }
        else if (!bBlank)
        {
            if (pMaster.styles != null)
                AnimationPresetParser.createLayoutShape(pMaster.styles.model, pElement, PlaceholderTypes.SlideLayoutType.SL_LayoutBlank);
            else if (pMaster.master != null)
            {
            }
        }
    }

    // EnsureNotesBody

    public static void ensureNotesBody(ShapeFactoryBase pRoot)
    {

        // A PlaceholderShape root is treated as the notes layout and needs a master notes body at
        // index 4. Any other root is a notes page and needs a notes body at index 2.
        boolean bLayout = pRoot instanceof PlaceholderShape;

        boolean bRebuild = true;
        ConnectorShape pGroup = null;
        int nChildCount = ArchiveCodec.countItems((ArrayValue) pRoot.children.children);
        // Only the first ConnectorShape child is used as the group. When there is none, a new
        // connector is created and marked primary.
        for (int nChild = 0; nChild < nChildCount; ++nChild)
        {
            EngineObject pChild = (EngineObject) ArchiveCodec.itemAt2(pRoot.children.children, nChild);
            if (pChild instanceof ConnectorShape)
            {
                pGroup = (ConnectorShape) pChild;
                break;
            }
        }

        if (pGroup == null)
        {
            pGroup = pRoot.children.newConnector();
            pGroup.primary = true;
        }

        // The group's RoundRect children are searched for the body type that matches the root
        // kind. A match stops the search and leaves bRebuild false, so nothing is added.
        if (pGroup != null) {
            nChildCount = ArchiveCodec.countItems((ArrayValue) pGroup.children);
            for (int nChild = 0; nChild < nChildCount; ++nChild)
            {
                EngineObject pChild = (EngineObject) ArchiveCodec.itemAt2(pGroup.children, nChild);
                if (pChild instanceof RoundRect)
                {
                    RoundRect pShape = (RoundRect) pChild;
                    if (bLayout && TextEnums.PlaceholderType._st_master_notes_body == pShape.shapeType)
                    {
                        bRebuild = false;
                        break;
                    }
                    else if (!bLayout && TextEnums.PlaceholderType._st_notes_body == pShape.shapeType)
                    {
                        bRebuild = false;
                        break;
                    }
                }
            }
            if (bRebuild)
            {
                TextEnums.PlaceholderType PhType = TextEnums.PlaceholderType._st_other;
                int nIdx = 0;
                if (bLayout)
                {
                    PhType = TextEnums.PlaceholderType._st_master_notes_body;
                    nIdx = 4;
                }
                else
                {
                    PhType = TextEnums.PlaceholderType._st_notes_body;
                    nIdx = 2;
                }
                // When no body was found, a placeholder of the chosen type and index is added
                // through the root at the fixed coordinates 0.75, 4.75, 6.75, 9.25, and the root
                // is refreshed.
                pRoot.addPlaceholder(0.75, 4.75, 6.75, 9.25, PhType, nIdx);
                pRoot.refresh();
            }
        }
    }

    public static PlaceholderShape getSlideLayout(SlideContainer pLayout)
    {
        // Returns whatever the notes slot holds, cast to PlaceholderShape. It creates nothing and
        // is null when no layout was stored.
        SlideRecordHolder pState = pLayout.getAttributes();
        return (PlaceholderShape)pState.getNotes();
    }

    public static PlaceholderShape createLayout(SlideRecordHolder pOutside, SlideMaster2 pMaster)
    {
        // The layout is built for the master and filled from pOutside by writeTo. Its placeholders
        // then come from PlaceholderBuilder when the slide has shapeData, or are parsed from the
        // customShape otherwise.
        PlaceholderShape pLayout = new PlaceholderShape(pMaster);
        pOutside.writeTo(pLayout);
        Shape2 shape = pOutside.getSlide();
        if (shape.shapeData != null)
            PlaceholderBuilder.addMasterPlaceholders(pLayout);
        else if (shape.customShape != null)
            AnimationPresetParser.processSlide(pLayout, (NotesMasterEntry)pLayout.customShape);
        // Stored in the notes slot so that getOrCreateLayout and getOrCreateNotes find it on their
        // next call.
        pOutside.setNotes(pLayout);
        if (pLayout != null)
            pLayout.release();
        return pLayout;
    }

    public static ShapeFactoryBase getSlideNotes(ShapeGroup4 pSlide)
    {
        SlideRecordHolder pState = pSlide.getAttributes();
        return (ShapeFactoryBase)pState.getNotes();
    }

    public static ShapeFactoryBase createNotes(SlideRecordHolder pOutside, PlaceholderShape pLayout, SlideMaster2 pMaster)
    {
        ShapeFactoryBase pNotes = new ShapeFactoryBase(pMaster);
        // The layout becomes the parent before writeTo runs. In the shapeData case it is also
        // passed to addNotesPlaceholders.
        pNotes.parent = pLayout;
        pOutside.writeTo(pNotes);
        Shape2 shape = pOutside.getSlide();
        if (shape.shapeData != null)
            PlaceholderBuilder.addNotesPlaceholders(pNotes, pLayout);
        else if (shape.customShape != null)
            AnimationPresetParser.processNotes(pNotes, (NotesSource)pNotes.customShape);
        pOutside.setNotes(pNotes);
        if (pNotes != null)
            pNotes.release();
        pNotes.refresh();
        return pNotes;
    }

    public static TextParagraph getNotesBody(Shape2 pElement)
    {
        // A SlideContainer is searched for the master notes body; any other element is searched
        // for the plain notes body.
        boolean bLayout = pElement instanceof SlideContainer;
        SlideRecordHolder pState = pElement.getAttributes();
        // A body cached in the master-slide slot is returned directly. The tree is searched only
        // while that slot is null.
        TextParagraph pBody = pState.getMasterSlide();
        if (pBody == null)
        {
            Shape2 pRoot = pState.getNotes();
            // getSlideLayout and getSlideNotes only read the notes slot, so getNotesBody never
            // creates a notes layout or page.
            if (pRoot == null)
            {
                if (bLayout)
                    pRoot = getSlideLayout((SlideContainer)pElement);
                else
                    pRoot = getSlideNotes((ShapeGroup4)pElement);
            }
            if (pRoot != null)
            {
                boolean bFound = false;
                int nChildCount = ArchiveCodec.countItems((ArrayValue) pRoot.children.children);
                // Top-level children are checked first. A matching RoundRect ends the loop, and a
                // ConnectorShape child is searched one level down, with bFound ending the outer
                // loop.
                for (int nChild = 0; nChild < nChildCount; ++nChild)
                {
                    EngineObject pChild = (EngineObject) ArchiveCodec.itemAt2(pRoot.children.children, nChild);
                    if (pChild instanceof RoundRect)
                    {
                        RoundRect pShape = (RoundRect) pChild;
                        if (bLayout && TextEnums.PlaceholderType._st_master_notes_body == pShape.shapeType)
                        {
                            MarginItem pItem = pShape.getDocument(true);
                            pBody = pItem.getContent();
                            if (pItem != null)
                                pItem.release();
                            break;
                        }
                        else if (!bLayout && TextEnums.PlaceholderType._st_notes_body == pShape.shapeType)
                        {
                            MarginItem pItem = pShape.getDocument(true);
                            pBody = pItem.getContent();
                            if (pItem != null)
                                pItem.release();
                            break;
                        }
                    }
                    if (pChild instanceof ConnectorShape)
                    {
                        ConnectorShape pGroup = (ConnectorShape) pChild;
                        int nArg = ArchiveCodec.countItems((ArrayValue) pGroup.children);
                        for (int nArg2 = 0; nArg2 < nArg; ++nArg2)
                        {
                            EngineObject pArg = (EngineObject) ArchiveCodec.itemAt2(pGroup.children, nArg2);
                            if (pArg instanceof RoundRect)
                            {
                                RoundRect pShape = (RoundRect) pArg;
                                if (bLayout && TextEnums.PlaceholderType._st_master_notes_body == pShape.shapeType)
                                {
                                    MarginItem pItem = pShape.getDocument(true);
                                    pBody = pItem.getContent();
                                    if (pItem != null)
                                        pItem.release();
                                    bFound = true;
                                    break;
                                }
                                else if (!bLayout && TextEnums.PlaceholderType._st_notes_body == pShape.shapeType)
                                {
                                    MarginItem pItem = pShape.getDocument(true);
                                    pBody = pItem.getContent();
                                    if (pItem != null)
                                        pItem.release();
                                    bFound = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (bFound)
                        break;
                }
            }
            // The result is cached even when it is null, and a null cache makes the next call
            // search again.
            pState.setMasterSlide(pBody);
        }
        return pBody;
    }

    public static void setNotesBody(Shape2 pElement, TextParagraph pBody)
    {
        boolean bLayout = pElement instanceof SlideContainer;
        SlideRecordHolder pState = pElement.getAttributes();
        Shape2 pRoot = pState.getNotes();
        // Only a non-null body forces the notes layout or page to be created. A null body with no
        // root just clears the cached slot below.
        if (pBody != null && pRoot == null)
        {
            if (bLayout)
                pRoot = getOrCreateLayout((SlideContainer)pElement);
            else
                pRoot = getOrCreateNotes((ShapeGroup4)pElement);
        }
        if (pRoot != null)
        {
            boolean bFound = false;
            int nChildCount = ArchiveCodec.countItems((ArrayValue) pRoot.children.children);
            for (int nChild = 0; nChild < nChildCount; ++nChild)
            {
                EngineObject pChild = (EngineObject) ArchiveCodec.itemAt2(pRoot.children.children, nChild);
                if (pChild instanceof RoundRect)
                {
                    RoundRect pShape = (RoundRect) pChild;
                    // The same two-level search as in getNotesBody, here to replace the matched
                    // shape's content.
                    if (bLayout && TextEnums.PlaceholderType._st_master_notes_body == pShape.shapeType)
                    {
                        MarginItem pItem = pShape.getDocument(true);
                        // pBody's flag is raised only around the changeContent call and lowered
                        // after it. A null body skips the flag and is passed to changeContent as
                        // it is.
                        if (pBody != null)
                            pBody.setFlag(true);
                        pItem.changeContent(pBody);
                        if (pBody != null)
                            pBody.setFlag(false);
                        if (pItem != null)
                            pItem.release();
                        break;
                    }
                    else if (!bLayout && TextEnums.PlaceholderType._st_notes_body == pShape.shapeType)
                    {
                        MarginItem pItem = pShape.getDocument(true);
                        if (pBody != null)
                            pBody.setFlag(true);
                        pItem.changeContent(pBody);
                        if (pBody != null)
                            pBody.setFlag(false);
                        if (pItem != null)
                            pItem.release();
                        break;
                    }
                }
                if (pChild instanceof ConnectorShape)
                {
                    ConnectorShape pGroup = (ConnectorShape) pChild;
                    int nArg = ArchiveCodec.countItems((ArrayValue) pGroup.children);
                    for (int nArg2 = 0; nArg2 < nArg; ++nArg2)
                    {
                        EngineObject pArg = (EngineObject) ArchiveCodec.itemAt2(pGroup.children, nArg2);
                        if (pArg instanceof RoundRect)
                        {
                            RoundRect pShape = (RoundRect) pArg;
                            if (bLayout && TextEnums.PlaceholderType._st_master_notes_body == pShape.shapeType)
                            {
                                MarginItem pItem = pShape.getDocument(true);
                                if (pBody != null)
                                    pBody.setFlag(true);
                                pItem.changeContent(pBody);
                                if (pBody != null)
                                    pBody.setFlag(false);
                                if (pItem != null)
                                    pItem.release();
                                bFound = true;
                                break;
                            }
                            else if (!bLayout && TextEnums.PlaceholderType._st_notes_body == pShape.shapeType)
                            {
                                MarginItem pItem = pShape.getDocument(true);
                                if (pBody != null)
                                    pBody.setFlag(true);
                                pItem.changeContent(pBody);
                                if (pBody != null)
                                    pBody.setFlag(false);
                                if (pItem != null)
                                    pItem.release();
                                bFound = true;
                                break;
                            }
                        }
                    }
                }
                if (bFound)
                    break;
            }
        }
        // The cache is updated and the element refreshed whether or not a matching shape was
        // found.
        pState.setMasterSlide(pBody);
        pElement.refresh();
    }

    public static void addPlaceholders(Shape2 pElement, boolean bLocked, NodeList pList)
    {
        // The order matters: matchPlaceholders merges only entries that are still filled and
        // empty, and clearEmptyPlaceholders first takes that state away from diagram entries and,
        // on hidden elements, from unfilled ones.
        clearEmptyPlaceholders(pElement, pList);
        matchPlaceholders(pElement, bLocked, pList);
    }

    public static void addPlaceholderList(Shape2 pElement, boolean bLocked, boolean bDefault, boolean bFilled, boolean bEmpty, boolean bRelative, NodeList pList)
    {
        // On a hidden element, every entry already in the list is marked not empty before this
        // level's shapes are appended.
        if (pElement.isHidden())
        {
            int nShape = 0;
            int nShapeCount = ArchiveCodec.countItems((ArrayValue) pList);
            while (nShapeCount > nShape)
            {
                SlidePlaceholder pItem = (SlidePlaceholder) ArchiveCodec.itemAt2(pList, nShape);
                pItem.setEmpty(false);
                nShape++;
            }
        }
        if (ArchiveCodec.countItems2((ArrayValue) pElement.children.children) > 0)
        {
            int nShape = 0;
            NodeList pShapes = pElement.children.children;
            pShapes = unwrapGroup(pElement, pShapes);
            int nShapeCount = ArchiveCodec.countItems((ArrayValue) pShapes);
            while (nShapeCount > nShape)
            {
                EngineObject pShape = (EngineObject) ArchiveCodec.itemAt2(pShapes, nShape);
                // bDefault skips any placeholder shape, and bLocked skips a locked DiagramShape2.
                // The index still advances in both cases.
                if (bDefault && pShape.isPlaceholder())
                {
                    nShape++;
                    continue;
                }
                if (pShape instanceof DiagramShape2)
                {
                    DiagramShape2 pDiagram = (DiagramShape2) pShape;
                    if (bLocked && pDiagram.locked)
                    {
                        nShape++;
                        continue;
                    }
                }
                SlidePlaceholder pValue;
                // With bRelative, the empty flag is false only for a placeholder when bEmpty is
                // false, and true for everything else. For example, with bEmpty false a
                // placeholder gets false and a plain shape gets true. Without bRelative, bEmpty is
                // used as it is.
                if (bRelative)
                {
                    if (!bEmpty && pShape.isPlaceholder())
                        pValue = new SlidePlaceholder(pShape, bFilled, false);
                    else
                        pValue = new SlidePlaceholder(pShape, bFilled, true);
                }
                else
                    pValue = new SlidePlaceholder(pShape, bFilled, bEmpty);
                // For a DiagramShape2 the empty flag (the slide view frames empty links) is
                // overwritten from its visibility. The rules above therefore decide the flag only for
                // other shape types.
                if (pShape instanceof DiagramShape2)
                {
                    DiagramShape2 pDiagram = (DiagramShape2) pShape;
                    pValue.setEmpty(pDiagram.isVisible());
                }
                ArchiveCodec.appendItem(pList, pValue, false);
                nShape++;
            }
        }
    }

    // CollectPlaceholders

    public static NodeList collectPlaceholders(Shape2 pElement)
    {
        Shape2 pNotes = null;
        // The list starts from getDefaultState and receives entries from the parent level, then
        // the layout, then the element itself.
        NodeList pList = ArchiveCodec.getDefaultState();
        if (pElement.parent != null)
        {
            Shape2 pLayout = null;
            BaseValue pName = null;
            // A ShapeGroup4 whose parent is not a layout and whose customShape is a Slide gets a
            // layout from attachChildShape. That layout is spliced in between the element and its
            // former parent, which becomes the notes level.
            if (pElement instanceof ShapeGroup4 && !(pElement.parent instanceof LayoutAwareRecord))
            {
                if (pElement.customShape != null && pElement.customShape instanceof Slide)
                {
                    pLayout = AnimationPresetParser.attachChildShape((Slide) pElement.customShape, pElement.sheet);
                    pLayout.parent = pElement.parent;
                    pElement.parent = pLayout;
                    pNotes = pLayout.parent;
                    pName = pNotes;
                }
            }
            else if (pElement.parent instanceof LayoutAwareRecord)
            {
                if (pElement.parent != null)
                    // The layout itself, retained like the one attachChildShape hands out above,
                    // since both are released below.
                    pName = pElement.parent.retain();
                pLayout = (Shape2)pName;
                // The layout's own parent supplies the upper level.
                pNotes = pLayout.parent;
                pName = pNotes;
            }
            // When neither branch set a level, the direct parent is used.
            if (pName == null)
            {
                pNotes = pElement.parent;
                pName = pNotes;
            }
            // The upper level is added with bRelative true. Layout shapes are added next with
            // bEmpty true, so all of them start empty. The element's own shapes are matched last
            // with bLocked true.
            addPlaceholderList(pNotes, false,false, false,  false, true, pList);
            if (pLayout != null)
            {
                addPlaceholderList(pLayout, false,false,  false, true, false, pList);
                if (pLayout != null)
                    pLayout.release();
            }
        }
        addPlaceholders(pElement, true, pList);
        return pList;
    }

    // GetOrCreateLayout

    public static PlaceholderShape getOrCreateLayout(SlideContainer pElement)
    {
        SlideRecordHolder pState = pElement.getAttributes();
        // The existing layout in the notes slot is returned; otherwise one is created from the
        // element's attributes and sheet.
        PlaceholderShape pLayout = (PlaceholderShape)pState.getNotes();
        if (pLayout == null)
            pLayout = createLayout(pState, pElement.sheet);
        return pLayout;
    }


    public static ShapeFactoryBase getOrCreateNotes(ShapeGroup4 pElement)
    {
        SlideRecordHolder pState = pElement.getAttributes();
        // Existing notes are only checked for a body placeholder, which ensureNotesBody adds when
        // missing. New notes need the root's notes layout, which is created first if it is absent.
        Shape2 pNotes = pState.getNotes();
        if (pNotes != null)
            ensureNotesBody((ShapeFactoryBase)pNotes);
        else
        {
            SlideRecordHolder pMasterState = pElement.getRoot().getAttributes();
            PlaceholderShape pLayout = (PlaceholderShape)pMasterState.getNotes();
            if (pLayout == null)
                pLayout = createLayout(pMasterState, pElement.sheet);
            createNotes(pState, pLayout, pElement.sheet);
        }
        // Read back from the slot that createNotes filled.
        return (ShapeFactoryBase)pState.getNotes();
    }

    // MatchPlaceholders

    public static void matchPlaceholders(Shape2 pElement, boolean bLocked, NodeList pList)
    {
        NodeList pShapes = pElement.children.children;
        pShapes = unwrapGroup(pElement, pShapes);
        if (ArchiveCodec.countItems2((ArrayValue) pShapes) > 0)
        {
            // New links are collected in pAdded and appended only after the loop, so a shape is
            // never compared with links from its own element.
            NodeList pAdded = ArchiveCodec.getDefaultState();
            int nShape = 0;
            int nShapeCount = ArchiveCodec.countItems((ArrayValue) pShapes);
            while (nShapeCount > nShape)
            {
                EngineObject pShape = (EngineObject) ArchiveCodec.itemAt2(pShapes, nShape);
                // Each link starts empty, and a DiagramShape2 then takes its empty flag from its
                // visibility.
                SlidePlaceholder pLink = new SlidePlaceholder(pShape, bLocked,true);
                if (pShape instanceof DiagramShape2)
                {
                    DiagramShape2 pDiagram = (DiagramShape2) pShape;
                    pLink.setEmpty(pDiagram.isVisible());
                }
                // Only filled, empty links are compared, and each one is checked against every
                // filled, empty entry, so one link can merge into several entries.
                if (pLink.isFilled() && pLink.isEmpty())
                {
                    int nPlaceholder = 0;
                    int nPlaceholderCount = ArchiveCodec.countItems((ArrayValue) pList);
                    while (nPlaceholderCount > nPlaceholder)
                    {
                        SlidePlaceholder pCurrent = (SlidePlaceholder) ArchiveCodec.itemAt2(pList, nPlaceholder);
                        if (pCurrent.isFilled() && pCurrent.isEmpty())
                        {
                            DiagramShape2 pHolder = (DiagramShape2) pCurrent.getShape();
                            DiagramShape2 pCheck = (DiagramShape2) pShape;
                            // An identical type merges first. Title and center title match master
                            // center title, master title or title. Sub title, slide number and
                            // body each match their master type or themselves. Master date matches
                            // only master date. For example, a body shape merges with a master
                            // body entry.
                            if (pHolder.shapeType == pCheck.shapeType)
                                mergePlaceholder(pCurrent, pLink);
                            else if (TextEnums.PlaceholderType._st_title != pCheck.shapeType && TextEnums.PlaceholderType._st_center_title != pCheck.shapeType)
                            {
                                if (TextEnums.PlaceholderType._st_sub_title == pCheck.shapeType)
                                {
                                    if (TextEnums.PlaceholderType._st_master_sub_title == pHolder.shapeType || TextEnums.PlaceholderType._st_sub_title == pHolder.shapeType)
                                        mergePlaceholder(pCurrent, pLink);
                                }
                                else if (TextEnums.PlaceholderType._st_slide_number == pCheck.shapeType)
                                {
                                    if (TextEnums.PlaceholderType._st_master_slide_number == pHolder.shapeType || TextEnums.PlaceholderType._st_slide_number == pHolder.shapeType)
                                        mergePlaceholder(pCurrent, pLink);
                                }
                                else if (TextEnums.PlaceholderType._st_body == pCheck.shapeType)
                                {
                                    if (TextEnums.PlaceholderType._st_master_body == pHolder.shapeType || TextEnums.PlaceholderType._st_body == pHolder.shapeType)
                                        mergePlaceholder(pCurrent, pLink);
                                }
                                else if (TextEnums.PlaceholderType._st_master_date == pCheck.shapeType && TextEnums.PlaceholderType._st_master_date == pHolder.shapeType)
                                    mergePlaceholder(pCurrent, pLink);
                            }
                            else if (TextEnums.PlaceholderType._st_master_center_title == pHolder.shapeType || TextEnums.PlaceholderType._st_master_title == pHolder.shapeType || TextEnums.PlaceholderType._st_title == pHolder.shapeType)
                                mergePlaceholder(pCurrent, pLink);
                        }
                        nPlaceholder++;
                    }
                }
                ArchiveCodec.appendItem(pAdded, pLink, false);
                nShape++;
            }
            // pAdded's entries are appended to pList with the true flag. pAdded's children and
            // then pAdded itself are released afterwards.
            for (int nAdded = 0; nAdded < ArchiveCodec.countItems((ArrayValue) pAdded); nAdded++)
                ArchiveCodec.appendItem(pList, ArchiveCodec.itemAt2(pAdded, nAdded), true);
            ArchiveCodec.releaseChildren(pAdded);
            if (pAdded != null)
                pAdded.release();
        }
    }

    public static void clearEmptyPlaceholders(Shape2 pElement, NodeList pList)
    {
        // On a hidden element, unfilled entries lose their empty state.
        if (pElement.isHidden())
        {
            int nShape = 0;
            int nShapeCount = ArchiveCodec.countItems((ArrayValue) pList);
            while (nShapeCount > nShape)
            {
                SlidePlaceholder pItem = (SlidePlaceholder) ArchiveCodec.itemAt2(pList, nShape);
                if (!pItem.isFilled())
                    pItem.setEmpty(false);
                nShape++;
            }
        }
        // Every filled, empty entry whose shape is a DiagramShape2 is then set not empty, so no
        // filled diagram entry stays empty.
        int nShape = 0;
        int nShapeCount = ArchiveCodec.countItems((ArrayValue) pList);
        while (nShapeCount > nShape)
        {
            SlidePlaceholder pItem = (SlidePlaceholder) ArchiveCodec.itemAt2(pList, nShape);
            if (pItem.isFilled() && pItem.isEmpty())
            {
                if (pItem.getShape() instanceof DiagramShape2)
                    pItem.setEmpty(false);
            }
            nShape++;
        }
    }

    public static void LoadNotesShape(ShapeGroup4 pElement, ArrayValue pList)
    {
        // A layout is attached as the parent only when the slide has no shapeData but does have a
        // customShape.
        if (pElement.shapeData == null && pElement.customShape != null)
        {
            LayoutAwareRecord pLayout = AnimationPresetParser.attachChildShape((Slide)pElement.customShape, pElement.sheet);
            pElement.parent = pLayout;
            if (pLayout != null)
                pLayout.release();
        }
    }

    public static void mergePlaceholder(SlidePlaceholder pLeft, SlidePlaceholder pRight)
    {
        // pLeft is the collected entry and pRight the new one. pLeft stops being empty only when
        // pRight's body is missing or holds only a caret, pLeft has no fill or an empty fill, and
        // pLeft's effect format is enabled.
        if (pLeft.isEmpty())
        {
            DiagramShape2 pRight2 = (DiagramShape2)pRight.getShape();
            MarginItem pDoc1 = pRight2.getDocument(true);
            DocumentEditor2 pBody = pDoc1.getContent();
            if (pBody == null || pBody.isCaretOnly())
            {
                DiagramShape2 pLeft2 = (DiagramShape2)pLeft.getShape();
                Fill pFill1 = pLeft2.getFill();
                if (pFill1 == null || pFill1.getFillType() == TextEnums.FillKind._ft_empty)
                {
                    EffectTarget pFormat = pLeft2.getEffectFormat();
                    if (pFormat.isEnabled())
                        pLeft.setEmpty(false);
                }
            }
            // The document fetched from pRight is released whether or not the flag changed.
            if (pDoc1 != null)
                pDoc1.release();
        }
    }

    public static NodeList unwrapGroup(Shape2 pElement, NodeList pList)
    {
        // Only the first item is inspected, and only for an element without a customShape. When
        // that item is a ConnectorShape, its children replace the list; otherwise the list is
        // returned unchanged.
        if (pElement.customShape == null && ArchiveCodec.countItems2((ArrayValue) pList) > 0)
        {
            EngineObject pShape = (EngineObject) ArchiveCodec.itemAt2(pList, 0);
            if (pShape instanceof ConnectorShape)
            {
                ConnectorShape pGroup = (ConnectorShape) pShape;
                pList = pGroup.children;
            }
        }
        return pList;
    }

}
