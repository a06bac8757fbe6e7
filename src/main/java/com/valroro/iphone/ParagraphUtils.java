package com.valroro.iphone;

import com.valroro.o2.formula.Paragraph3;
import com.valroro.o2.formula.ParagraphSpacing;

/**
 * Paragraph measures the layout reads from the word model, in inches.
 */
public class ParagraphUtils {

	/**
	 * The right indent: the effective indentation's right side (its space-after, w:ind/@w:right or
	 * a:pPr/@marR), as getEffectiveMargin reads the left side; 0.0 when no indentation resolves.
	 */
	public static double getRightIndent(Paragraph3 paragraph) {
		ParagraphSpacing indentation = paragraph.getEffectiveIndentation();
		if (indentation == null) {
			return 0.0d;
		}
		return indentation.resolveSpaceAfterPoints();
	}
}
