/*
 * Turns field models into view models and integer field codes into views. createViewModels maps a
 * list of models through createViewModel, which picks a view-model class from the model's
 * getType() and passes the folder item only to the two choice kinds. createFieldView separately
 * builds an Android view from a code. The two switches do not refer to each other, so pairing a
 * view model with its view is left to callers.
 */
package com.bradarex.mobile.factory;

import android.content.Context;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.view.field.ChoiceChecksFieldView;
import com.bradarex.mobile.view.field.CurrencyFieldView;
import com.bradarex.mobile.view.field.FieldView;
import com.bradarex.mobile.view.field.MetadataDateTimeField;
import com.bradarex.mobile.view.field.MetadataMultiTextField;
import com.bradarex.mobile.view.field.MetadataNumericField;
import com.bradarex.mobile.view.field.MetadataSingleTextField;
import com.bradarex.mobile.view.field.RadioFieldView;
import com.bradarex.mobile.view.field.SpinnerFieldView;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.fields.AbstractFieldViewModel;
import com.bradarex.mvvm.fields.ChoiceFieldViewModel;
import com.bradarex.mvvm.fields.DateFieldViewModel;
import com.bradarex.mvvm.fields.FieldViewModel;
import com.bradarex.mvvm.fields.LocaleFieldViewModel;
import com.bradarex.mvvm.fields.MultiChoiceViewModel2;
import com.bradarex.mvvm.fields.MultiTextViewModel;
import com.bradarex.mvvm.fields.NumericViewModel;
import com.bradarex.mvvm.fields.SingleTextViewModel;
import com.bradarex.mvvm.fields.model.ChoiceField;
import com.bradarex.mvvm.fields.model.CurrencyField;
import com.bradarex.mvvm.fields.model.DateTimeField;
import com.bradarex.mvvm.fields.model.Field2;
import com.bradarex.mvvm.fields.model.MultiChoiceField;
import com.bradarex.mvvm.fields.model.MultiTextField;
import com.bradarex.mvvm.fields.model.NumericField;
import com.bradarex.mvvm.fields.model.SingleTextField;

import java.util.ArrayList;
import java.util.List;

public class FieldFactory {

	/**
	 * Output keeps input order but drops any model that createViewModel returns null for, so
	 * indexes need not line up with the input list; an empty input gives an empty list.
	 */
	public static List<FieldViewModel> createViewModels(List<Field2> fields, FolderItem folderItem) {
		List<FieldViewModel> fieldViewModels = new ArrayList<>();
		for (Field2 field : fields) {
			FieldViewModel fieldViewModel = createViewModel(field,folderItem);
			if (fieldViewModel != null) {
				fieldViewModels.add(fieldViewModel);
			}
		}
		return fieldViewModels;
	}
	/**
	 * Returns null for a field type with no case here. Each cast assumes getType() matches
	 * the concrete model class; a mismatch throws ClassCastException.
	 */
	public static FieldViewModel createViewModel(Field2 fieldModel, FolderItem folderItem) {
		AbstractFieldViewModel vm = null;

		// Only the CHOICE and CHOICE_MULTI cases receive folderItem; every other type ignores it.
		switch (fieldModel.getType()) {
			case SINGLE_TEXT:
				vm = new SingleTextViewModel((SingleTextField) fieldModel);
				break;
			case MULTI_TEXT:
				vm = new MultiTextViewModel((MultiTextField) fieldModel);
				break;
			case NUMERIC:
				vm = new NumericViewModel<>((NumericField) fieldModel);
				break;
			case CURRENCY:
				vm = new LocaleFieldViewModel((CurrencyField) fieldModel);
				break;
			case DATE_TIME:
				vm = new DateFieldViewModel((DateTimeField) fieldModel);
				break;
			case CHOICE:
				vm = new ChoiceFieldViewModel((ChoiceField) fieldModel,folderItem);
				break;
			case CHOICE_MULTI:
				vm = new MultiChoiceViewModel2((MultiChoiceField) fieldModel,folderItem);
				break;
			default:
				Log2.debug("Fields", "Unable to create ViewModel for unrecognized model type: " + fieldModel.getType());
				break;
		}
		return vm;
	}

	/**
	 * Builds a view with the given context for an integer code. Codes 4 and 5 both yield a
	 * MetadataDateTimeField, and any code outside 0 to 8 matches no case and returns null.
	 */
	public static FieldView createFieldView(Context context, int fieldType) {
		FieldView fieldView = null;
		switch (fieldType) {

			case 0:
				fieldView = new MetadataSingleTextField(context);
				break;
			case 1:
				fieldView = new MetadataMultiTextField(context);
				break;
			case 2:
				fieldView = new MetadataNumericField<>(context);
				break;
			case 3:
				fieldView = new CurrencyFieldView(context);
				break;
			case 4:
			case 5:
				fieldView = new MetadataDateTimeField(context);
				break;
			case 6:
				fieldView = new SpinnerFieldView(context);
			    break;
			case 7:
				fieldView = new ChoiceChecksFieldView(context);
				break;
			case 8:
				fieldView = new RadioFieldView(context);
				break;
		}
		return fieldView;
	}
}
