/*
 * Holds scratch text for a two-argument function, one buffer per argument, created with the state
 * and disposed on release.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.ArchiveCodec;

public  class ExactEvalState extends ArgList
{
	public TextBuilder firstArg = null;
	public TextBuilder secondArg = null;

         /** 
         *  Create the state holding the text of both EXACT() arguments.
         */
        public ExactEvalState(FunctionBase base, ArrayValue values)
        {
            super(base, values);
            // Both buffers exist from construction, so writers need no null checks until release
            // runs.
            firstArg = ArchiveCodec.newStringBuilder( );
            secondArg = ArchiveCodec.newStringBuilder( );
        }

        /** 
         *  Frees both argument buffers.
         */
        @Override
        public void release()
        {
            if ( firstArg != null )
            {
                firstArg.dispose();
                // Nulling each field after dispose makes a repeated release skip it instead of
                // disposing twice.
                firstArg = null;
            }
            if ( secondArg != null )
            {
                secondArg.dispose();
                secondArg = null;
            }
        }
};
