/*
 * Looks up character properties for a CharacterProps context through five stages in fixed order.
 * These are the style of the enclosing table's root (only when searchCells is set), the character
 * style, the parent style, a list table chosen by outline level, and the document default (only
 * when searchSheet is set). Each stage is marked done as soon as it is tried. One call stops at
 * the first stage that yields properties, the next call resumes after it, and once all stages are
 * done calls return null.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.datetime.ArchiveCodec;

class LinkTargetResolver extends BaseValue
{
    /*
     * implementation/attributes
     */
    protected CharacterProps context;
    protected boolean searchCells;
    protected boolean searchSheet;
    protected boolean stage1Done;
    protected boolean stage2Done;
    protected boolean stage3Done;
    protected boolean stage4Done;
    protected boolean stage5Done;

    /*
     * methods
     */
    public LinkTargetResolver(CharacterProps context, boolean searchSheet, boolean searchCells)
    {
        this.context = null;
        this.searchCells = false;
        this.searchSheet = false;
        this.stage1Done = false;
        this.stage2Done = false;
        this.stage3Done = false;
        this.stage4Done = false;
        this.stage5Done = false;

        this.context = context;
        this.searchSheet = searchSheet;
        this.searchCells = searchCells;

        // initialize
        stage1Done = false;
        stage2Done = false;
        stage3Done = false;
        stage4Done = false;
        stage5Done = false;
    }

    /* public methods */
    public CharacterProps resolve()
    {
        CharacterProps res = null;

        // The found flag is discarded here, but the stages still advance, so a later resolveNext
        // continues after whatever stage this call used.
        res = resolveTarget(new BoolHolder(/*alrefFound*/false));

        return res;
    }

    /** Each call returns the properties of the next stage that has some; null when none is left. */
    public CharacterProps resolveNext(BoolHolder alreadyFound)
    {
        return resolveTarget(alreadyFound);
    }

    public CharacterProps resolveTarget(BoolHolder alreadyFound)
    {
        CharacterProps res = null;

        // init data
        boolean alrefFound = false;
        boolean result;

        // stage processors
        if (res == null && !stage1Done) 
        {
            stage1Done = true;
            
            // A stage-1 result leaves the found flag false, unlike results from stages 2, 3 and 5.
            if (searchCells)
            {
                // step 1 -- search cell style: the style of the table the owner sits in (as Schedule.getHostLink)
                LayoutNode2 ownerNode = context.getOwnerNode();
                Schedule table = (ownerNode != null)?ownerNode.findCharAncestor():null;
                StyleEntry2 cellStyle = (table != null && table.getRoot() != null)?table.getRoot().getStyleEntry():null;
                res = (cellStyle != null)?cellStyle.getCharProps():null;
            }
        }

        // Stages 2 to 4 read the context unconditionally, so it must be non-null once they run.
        if (res == null && !stage2Done) 
        {
            stage2Done = true;

            // step 2 -- search text style 
            StyleEntry2 charStyle = context.getCharStyle();
            
            if (charStyle != null)
            {
                // A character style named Hyperlink is skipped when the owner is a LayoutNode2
                // with an attribute; in every other case its properties are used if present.
                result = (ArchiveCodec.equalsText(charStyle.getName(), "Hyperlink"));
                if (result)
                {
                    Object node = context.getOwner();
                    result = ((node instanceof LayoutNode2 && ((LayoutNode2)node).hasAttribute()));
                }
                else result = false;
                
                if (!result)
                {
                    res = charStyle.getCharProps();
                    
                    if (res != null)
                    {
                        // found
                        alrefFound = true;
                    }
                }
            }
        }

        if (res == null && !stage3Done) 
        {
            stage3Done = true;

            // step 3-- get parent style
            res = context.getParentStyle(); 
            if (res != null)
            {
                // found
                alrefFound = true;
            }
        }

        if (res == null && !stage4Done) 
        {
            stage4Done = true;

            // step 4 -- search list table
            Object node = context.getOwner();
            // Only inline nodes (ShapeContainer2, whose paragraph is their owner) and DataCell owners
            // reach the list table. Any other owner skips this stage.
            LayoutNode2 node0 = (node instanceof ShapeContainer2)?context.getRefTarget():(LayoutNode2)((node instanceof DataCell)?(DataCell)node:null);
            
            if (node0 != null) 
            {
                // get node format and outline level
                Paragraph3 parFmt = node0.getParaProps();
                
                if (parFmt != null) 
                {
                    DocumentEditor2 parent = node0.getDocument();
                    
                    // Only a TextParagraph document whose list is a ListPairTable is consulted,
                    // with the paragraph's outline level picking the entry. This stage does not
                    // set the found flag either.
                    TextRun list = (parent instanceof TextParagraph)?((TextParagraph)parent).getList():null;
                    if (list instanceof ListPairTable)
                    {
                        res = ((ListPairTable)list).getCharProps(parFmt.getOutlineLevel());
                    }
                }
            }
        }

        if (res == null && !stage5Done) 
        {
            stage5Done = true;

            // step 5 -- search document
            if (searchSheet) 
            {
                // Only a LayoutNode2 owner can reach its document's default character style.
                Object node = context.getOwner();
                if (node instanceof LayoutNode2) {
                    DocumentEditor2 doc = ((LayoutNode2)node).getDocument();
                    if (doc != null) {
                        res = doc.getDefaultCharStyle();
                        
                        if (res != null) {
                            alrefFound = true;
                        }
                    }
                }
            }
        }

        // output data
        if (alreadyFound != null)
        {
            // The holder is overwritten on every call, so it reads false after a stage-1 or
            // stage-4 result, or when nothing is found. For example, with searchCells false and a
            // character style that holds properties, the first call returns them with true and the
            // next call starts at stage 3.
            alreadyFound.set(alrefFound);
        }

        return res;
    }

    /*
     * BaseValue
     */
    public void release()
    {
    }

}
