package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;

/**
 * An editor host that owns text runs: DocumentEditor2 hands its run queries to its host when the
 * host is one.
 */
public interface HostNode
{
    TextRun getFirstRun();

    TextRun getLastRun();

    ArrayValue getRuns();

    int getRunStart(TextRun run);

    int indexOfRun(TextRun run);

    StyleEntry2 findFont(MutableString name);

    TextRun getRunAt(int index);

    /** The host's ratio (see DocumentEditor2.getHostRatio, which answers 0.5 when the host is not a HostNode). */
    double getRatio();
}
