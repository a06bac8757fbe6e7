package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.SheetTypes.IconSetHolder;
import com.valroro.o2.formula.Enums.CfvoType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.NodeList;

class ColorScaleEvaluator extends CfRuleEvaluator {

	public ColorScaleEvaluator(ColorScaleRule3 owner) {
		super(owner);
	}

	// Verifies that the cell is numeric and calculates the icon set index
	// that matches its value.
	public boolean evaluate(SheetModel owner, int row, int column, IconSetHolder iconSet, ByteBuf iconSetIndex, BoolHolder reverseOrder) {
		// Returns false for a missing, empty or non-numeric cell, or one whose number fails to
		// evaluate, and leaves the output holders unchanged in those cases. Threshold values must
		// already have been computed by ColorScaleRule3.applyRule.
		boolean result = false;

		// must have cell object to move forward
		FormulaCell3 cell = owner.getCell2(row, column);
		EvalContext context = new EvalContext(owner, row, column);
		
		if (cell != null && cell.getValueType() != CellType._ct_empty) {
			result = true;
			
			int itemCount = 0;
			double cellValue = 0.0, percent = 0.0, lowerLimit = 0.0;
			double threshold = 0.0, delta = 0.0;

			ColorScaleRule3 rule = (ColorScaleRule3)this.getOwner();
			ErrorState error = new ErrorState();
			CellType valueType = cell.getValueType();
			ThresholdValue thresholdObject = null;
			NodeList environment = ArchiveCodec.getDefaultState();
			
			// only numeric cells are evaluated
			if (valueType == CellType._ct_number) {
				// get the number from the current cell 
				cellValue = cell.evaluateNumber(error);
				if (!error.hasError()) {
					// Scale the cell value to its 0-100 position between the
					// limits computed for the rule; percent thresholds are
					// compared against this position.
					if (rule.getMinimum() - rule.getMaximum() != 0)
						percent = (cellValue - rule.getMinimum()) * 100 /
							(rule.getMaximum() - rule.getMinimum());
					else
						percent = 0.0;
					
					// cycle through the thresholds and keep the index of the
					// last one the cell value reaches
					itemCount = ArchiveCodec.countItems((ArrayValue)rule.getRuleRange().getThresholds());
					// Thresholds are checked in order and each match overwrites the index, so the
					// last matching threshold wins. If none matches, the index keeps the caller's
					// value.
					for (int i = 0; i < itemCount; ++i) {
						// get the current threshold object
						thresholdObject = (ThresholdValue)ArchiveCodec.itemAt2(rule.getRuleRange().getThresholds(), i);
						
						// get the threshold that was computed for this set
						threshold = rule.getThresholdValues()[i];
						
						// should they match the threshold or not?
						boolean inequality = thresholdObject.isEnabled();
						// An enabled threshold matches with >=, a disabled one only with >.
						CfvoType thresholdType = thresholdObject.getType();
						
						if (thresholdType == CfvoType._cfvo_percent) {
							if (percent >= threshold && inequality ||
								percent > threshold && !inequality) {
								if (iconSetIndex != null)
									iconSetIndex.setIndex(i);
							}
						}
						else if (thresholdType == CfvoType._cfvo_percentile) {
							// Convert the percentile into an index in the sorted
							// values array; the index may have a fractional part.
							delta = threshold * (rule.getCount() - 1) / 100.0;
							
							// the integer portion of the index
							lowerLimit = MathUtil.floor(delta);
							
							// the fractional portion used for interpolation
							delta = delta - lowerLimit;
							
							threshold = 0.0;
							// Example: the 90th percentile over 5 values gives 3.6, so the
							// threshold is values[3] + 0.6 * (values[4] - values[3]). Otherwise it
							// stays 0.0.
							if (lowerLimit >= 0 && (int)lowerLimit + 1 < rule.getCount())
								// interpolate between the two neighbouring sorted values
								threshold = rule.getValues()[(int)lowerLimit] + 
									((rule.getValues()[(int)lowerLimit + 1] - rule.getValues()[(int)lowerLimit]) * delta);
							
							// compare the cell value to the computed threshold
							if (cellValue >= threshold && inequality ||
								cellValue > threshold && !inequality) {
								if (iconSetIndex != null)
									iconSetIndex.setIndex(i);
							}
						}
						else if (thresholdType == CfvoType._cfvo_num ||
								 thresholdType == CfvoType._cfvo_formula) {
							if (cellValue >= threshold && inequality ||
								cellValue > threshold && !inequality) {
								if (iconSetIndex != null) 
									iconSetIndex.setIndex(i);
							}
						}
					}
					
					// use the icons in reverse order if specified
					if (rule.getRuleRange().isReverseOrder() && iconSetIndex != null) 
						iconSetIndex.setIndex(ArchiveCodec.countItems((ArrayValue)rule.getRuleRange().getThresholds()) - iconSetIndex.getIndex() - 1);
					
					// evaluate the extras for an icon set
					if (rule.getRuleRange().usesIconSet()) {
						// The threshold index, possibly reversed (with 3 thresholds, 0 becomes 2),
						// selects the icon entry; that entry's own icon index then replaces it.
						IconSetRule3 icon = iconSetIndex != null ? (IconSetRule3)ArchiveCodec.itemAt((ArrayValue)rule.getRuleRange().getIcons(), iconSetIndex.getIndex()) : null;
						if (iconSetIndex != null)
							iconSetIndex.setIndex(icon.getIconIndex());
						
						if (iconSet != null && icon != null)
							iconSet.setIconSet(icon.getIconSet());
					}
					else if (iconSet != null)
						iconSet.setIconSet(rule.getRuleRange().getIconSet());
					
					// if a value ended up being requested
					if (reverseOrder != null)
						reverseOrder.setValue(rule.getRuleRange().getValueFlag());
				}
				else {
					// the number could not be evaluated
					result = false;
				}
			}
			else {
				result = false;
			}
			
			ArchiveCodec.releaseChildren(environment);
			if (environment != null) {
				environment.dispose();
				environment = null;
			}
			
			if (error != null) {
				error.dispose();
				error = null;
			}
		}
					
		// The context is disposed on every path, including missing or empty cells.
		if (context != null) {
			context.dispose();
			context= null;
		}
		
		return result;
	}
	
	@Override
	public void release() {
	}
}
