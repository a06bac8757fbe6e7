/*
 * Orders numbered fields with restart fields first, then by ascending number.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.ModelComparator;

class NumberedFieldComparator extends ModelComparator {	
	
	@Override
	public int compare(BaseValue p_left, BaseValue p_right) {
		
		int result = -1;

		NumberedField n1 = (NumberedField)p_left;
		NumberedField n2 = (NumberedField)p_right;
		
		boolean r1 = n1.isRestart();
		boolean r2 = n2.isRestart();
		
		// Restart decides first; when both or neither restart, numbers 3 and 7 give -1.
		if(r1 && !r2) {
			result = -1;
		} else if(!r1 && r2) {
			result = 1;
		} else {
			int num1 = n1.getNumber();
			int num2 = n2.getNumber();
			
			result  = num1 < num2 ? -1 : (num1 > num2 ? 1 : 0);
		}
		
		return result;
	}
	

}
