package com.valroro.o2.formula;

import static com.valroro.datetime.ArchiveCodec.*;

import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.ShortValue;

/**
 * Handle function call formulas
 * @see ParseRule
 */
class ConditionalFunction extends ParseRule
{

    /**
     * Defaulted constructor
     */
    public ConditionalFunction()
    {
    }
    
    /**
     * Collect all args and add them to the specified parse node list 
     * @param newParseNodes the list of functions to add terms to
     * @param pConditional Pointer to the condition of the term
     * @param context the match context
     * @return the number of function arguments, or -1 on failure
     */
    public int collectArgs(NodeList newParseNodes, MutableString pConditional,
    		ParseNode parseNodeRoot, DateFormatBase context)
    {
        // Recursively collects the arguments of a list. The leading term is added, then the tail
        // under the last child's last child is walked. For "a,b,c" the innermost call returns 1,
        // then 2, then 3. The result is -1 if any term fails to match.
        int ret = -1;
        // Look for leading terminal item
        NodeList parseNode = (NodeList)((ParseNode)parseNodeFirstChild(parseNodeRoot.children)).toMatcher(pConditional, 
        		context);
        if (parseNode != null)
        {
            // The matched items move to newParseNodes before the temporary list is released: a
            // token's release frees it at once (FormulaNode), so they are not released here.
            int count = countItems2(parseNode);
            for (int i = 0; i < count; i++)
                appendItem(newParseNodes, itemAt2(parseNode, i), false);
            
            // Free our temp list
            if (parseNode != null)
            {
                parseNode.release();
                parseNode = null;
            }
            
            // Are we at the end?
            if (countItems2(parseNodeRoot.children) == 1)
            {
                // Only has a leading term
                ret = 1;
            }
            else
            {
                // We need to iterate so traverse the right side
                // and add all args that we find if needed
                ParseNode rt = (ParseNode)parseNodeLastChild(
                		((ParseNode)parseNodeLastChild(parseNodeRoot.children)).children);
                ret = collectArgs(newParseNodes, pConditional, rt, context);
                
                // If this is the first set of args and return is greater
                // than zero, then we need to offset
                if (ret > 0) ret++;
            }
        }
        
        return ret;
    }
    
    /**
     * Load the parse rule into the nodes list
     * @param pConditional Pointer to the condition of the term
     * @param context the match context
     */
    public BaseValue createMatcher(MutableString pConditional, ParseNode node, 
    		DateFormatBase context)
    {
        NodeList ret = null;

        ParseNode nameAlias = null; // our name alias for the function, if any
        int nodeStart = 0;
        
        // Look ahead to see if we have a formula name to work with first
        nameAlias = (ParseNode)parseNodeAt(node.children, nodeStart);
        // An optional prefix node comes before the name; when it is present, everything shifts one
        // position.
        if (equalsText(nameAlias.rule.name, 
                "FUNCTION_NAME_PREFIX"))
        {
            // Now get our name alias and give it something to parse (skip ahead)
            nodeStart++;
            nameAlias = (ParseNode)parseNodeAt(node.children, nodeStart);
        }
        
        // Pull out the formula name now
        MutableString funcName = nameAlias.extractText(pConditional);
        // Normalize this value and see if we can make use of it
        MutableString localFuncName = normalizeText(funcName);
        if (funcName != null)
        {
            funcName.release();
            funcName = null;
        }
            
        // Skips the name and the node after it, so nodeStart points at the argument list.
        nodeStart += 2;
        ByteBuf asPos = new ByteBuf(0);
        ShortValue funcMin = new ShortValue((short)0);
        ShortValue funcMax = new ShortValue((short)0);
        
        CellRangeNode ptgVal = null;
        boolean found = FormulaFunctionTable.lookupFunctionByName(localFuncName, 
                        asPos, funcMin, funcMax);
        // A known function with index 65535 is called like an unknown one
        boolean canUse2005Opt = (found
                        && (asPos.getPosition() != 65535 ? false : true));
        // An unknown function, or one listed with index 65535, is called through index 255. A
        // leading reference node carries its name.
        if (!found || canUse2005Opt)
        {
            // Call it through function index 255
            asPos.setPosition((char) 0xFF);
            if (!found)
            {
                // Set it so we will accept any number of args
                funcMin.set((short)0);
                // -1 marks an unbounded maximum in the range check below.
                funcMax.set((short)-1);
            }
            
            // The context must be a FormulaContext, or this cast throws.
            FormulaContext pBook = (FormulaContext)context;
            ByteSink addMe = new ByteSink('\0');
            ByteBuf sheetAlias = new ByteBuf(0);
            pBook.getWorkbook().findEntry(localFuncName, addMe,
                    sheetAlias);

            // The defined-name lookup fills addMe and sheetAlias, which become the column and row
            // of this node.
            CellRangeNode cr = new CellRangeNode(57);
            cr.setColumn(addMe.get());
            cr.setRow(sheetAlias.getPosition());
            ptgVal = cr;
        }
        
        ret = getDefaultState();
        int argCount = 0;
        // Arguments are collected only when children remain past nodeStart, not counting the last
        // child.
        if ((countItems2(node.children) - 1) > nodeStart)
        {
            // Ok get the arguments to the left parenthesis
            argCount = collectArgs(
                    ret,
                    pConditional,
                    (ParseNode)parseNodeAt(node.children, nodeStart),
                    context);
            
            // If something failed, then just return this as-is 
            if (argCount < 0)
            {
                // A failed argument match discards the whole list, and null is returned.
                com.valroro.datetime.ArchiveCodec.releaseChildren(ret);
                if (ret != null)
                {
                    ret.release();
                    ret = null;
                }
            }
        }
        
        // At this point, we have all the info we need to add the function in its final form
        if (ret != null)
        {
            // Check to see if the function matched and that the arg amount passed
            // falls within the range
            if (canUse2005Opt || (funcMin.get() != funcMax.get()))
            {
                // Variable-arity and index-255 calls need min <= argCount <= max, where max -1
                // means no upper bound.
                if (argCount >= funcMin.get() && (argCount <= funcMax.get()
                         || funcMax.get() == -1))
                {
                    // Check if we need to insert the CR 3D segment
                    if (ptgVal != null)
                    {
                        // The reference node goes first and counts as an argument, so two
                        // arguments become 3.
                        setOrInsertAt(ret, ptgVal, 0, true);
                        argCount++;
                    }
                    
                    // Next add the function call
                    AttrFunction newPtg = new AttrFunction(34);
                    // The count is stored in a single byte.
                    newPtg.setArgCount((byte)argCount);
                    newPtg.setValue((char)asPos.getPosition());
                    newPtg.setFlagged(false);
                    
                    appendItem(ret, newPtg, false);
                }
                else
                {
                    // Kill parsing since function args don't match
                    com.valroro.datetime.ArchiveCodec.releaseChildren(ret);
                    if (ret != null)
                    {
                        ret.release();
                        ret = null;
                    }
                }   
            }
            else
            {
                // We have the function that we need, check the args, they need to
                // match 
                if ((short)argCount != funcMin.get())
                {
                    // Kill parsing since function args don't match
                    com.valroro.datetime.ArchiveCodec.releaseChildren(ret);
                    if (ret != null)
                    {
                        ret.release();
                        ret = null;
                    }
                }
                else
                {
                    // we are good, function and args supplied
                    IndexedFunction newPtg = new IndexedFunction(33);
                    newPtg.setIndex((char)asPos.getPosition());
                    appendItem(ret, newPtg, false);
                }
            }
        }
        
        // Release our temp object
        if (ptgVal != null) ptgVal.release();
        if (localFuncName != null) localFuncName.release();
                    
        return ret;
    }
}
