/*
 * Static helpers for shape conversion. computeDelay finds the adjust handle whose formula name
 * classifies to a given index, then scales a value by 100000 for point constraints or 60000
 * otherwise. resolveConnectorIndex shifts adjust indices for shapes that have adjust values and
 * can set an adjust entry's kind to 1 as it goes. mapShapeType maps a ShapeKind to a
 * ShapeTypes.ShapeType, and parsePath turns a path string that begins with m or M into PathBuilder
 * calls.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class ShapeUtils2 extends BaseValue {

	/**
	 * Returns 0 unless the shape has geometry and adjust values and a handle of its geometry's
	 * formula matches index; the first matching handle in list order decides the result.
	 */
	public static double computeDelay(FreeformShape shape, int index, double delay) {
		if (shape.geometry != null && shape.getAdjustCount() > 0) {
			FormulaDef geom = ConstraintSolver.findFormula(shape.geometry);
			NodeList handles = (geom != null) ? geom.adjustHandles : null;
			int count = ArchiveCodec.countItems(handles);
			for (int i = 0; i < count; i++) {
				Constraint2 constraint = (Constraint2) ArchiveCodec.itemAt2(handles, i);
				ShapeFormulas first = constraint.getFirstFormula();
				ShapeFormulas second = constraint.getSecondFormula();
				// The first formula is tried before the second; a match scales delay by 100000 for
				// a PointConstraint and 60000 otherwise, e.g. delay 0.5 gives 50000 or 30000.
				if (first != null && index == ConstraintSolver.classify(first.nameFormula)) {
					return (constraint instanceof PointConstraint) ? (delay * 100000) : (delay * 60000);
				}
				if (second != null && index == ConstraintSolver.classify(second.nameFormula)) {
					return (constraint instanceof PointConstraint) ? (delay * 100000) : (delay * 60000);
				}
			}
		}
		return 0;
	}

	/**
	 * Without geometry or adjust values the index comes back unchanged; otherwise any nonzero
	 * index moves up by one, e.g. 2 becomes 3, and index 0 is resolved below.
	 */
	public static int resolveConnectorIndex(FreeformShape shape, int index) {
		if (shape.geometry != null && shape.getAdjustCount() > 0) {
			if (index == 0) {
				// With exactly one adjust value, 0 becomes 1 only for the five named geometries,
				// whose first adjust entry gets kind 1 if it was 0; other geometries keep 0.
				if (1 == shape.getAdjustCount()) {
					if (ArchiveCodec.equalsText(shape.geometry, "curvedConnector3") || ArchiveCodec.equalsText(shape.geometry, "frame") || ArchiveCodec.equalsText(shape.geometry, "mathMinus") || ArchiveCodec.equalsText(shape.geometry, "mathMutiply") || ArchiveCodec.equalsText(shape.geometry, "mathPlus")) {
						AdjustValue2 adjust = (AdjustValue2) ArchiveCodec.itemAt2(shape.adjustValues, 0);
						if (adjust.kind == 0) {
							adjust.kind = 1;
						}
						return 1;
					}
				} else {
					// With several adjust values, entries whose kind is neither 11 nor 12 are
					// counted. For kinds {0, 11, 3} the count is 2, so entry 0 changes to kind 1
					// and 1 is returned, while a count of 0 or 1 keeps 0.
					int count = ArchiveCodec.countItems(shape.adjustValues);
					int i2 = 0;
					for (int i = 0; i < count; i++) {
						AdjustValue2 adjust = (AdjustValue2) ArchiveCodec.itemAt2(shape.adjustValues, i);
						i2 = (11 != adjust.kind && 12 != adjust.kind) ? (i2 + 1) : i2;
					}
					if (1 < i2) {
						int count1 = ArchiveCodec.countItems(shape.adjustValues);
						for (int i = 0; i < count1; i++) {
							AdjustValue2 adjust = (AdjustValue2) ArchiveCodec.itemAt2(shape.adjustValues, i);
							if (adjust.kind == 0) {
								adjust.kind = 1;
								break;
							}
						}
						return 1;
					}
				}
			} else {
				return index + 1;
			}
		}
		return index;
	}

	/**
	 * Listed kinds map one to one; st_complex_shape and every kind missing from the switch give
	 * msosptNotPrimitive, and a null kind throws NullPointerException at the switch.
	 */
	public static ShapeTypes.ShapeType mapShapeType(TextEnums.ShapeKind kind) {
		ShapeTypes.ShapeType msosptNotPrimitive = ShapeTypes.ShapeType.msosptNotPrimitive;
		switch (kind) {
			case st_rectangle:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptTextBox;
				break;
			case st_triangle:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptIsocelesTriangle;
				break;
			case st_elbow_connector:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptBentConnector3;
				break;
			case st_right_chiseled_arrow:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptNotchedRightArrow;
				break;
			case st_sun:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptSun;
				break;
			case st_flow_chart_decision:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartDecision;
				break;
			case st_flow_chart_predefined_process:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartPredefinedProcess;
				break;
			case st_flow_chart_document:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartDocument;
				break;
			case st_flow_chart_multidocument:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartMultidocument;
				break;
			case st_flow_chart_preparation:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartPreparation;
				break;
			case st_flow_chart_manual_input:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartManualInput;
				break;
			case st_flow_chart_punched_tape:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartPunchedTape;
				break;
			case st_flow_chart_magnetic_disk:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartMagneticDisk;
				break;
			case st_flow_chart_display:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartDisplay;
				break;
			case st_flow_chart_delay:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartDelay;
				break;
			case st_flow_chart_input_output:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartInputOutput;
				break;
			case st_flow_chart_punched_card:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartPunchedCard;
				break;
			case st_flow_chart_online_storage:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartOnlineStorage;
				break;
			case st_flow_chart_magnetic_tape:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartMagneticTape;
				break;
			case st_flow_chart_process:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartProcess;
				break;
			case st_flow_chart_offpage_connector:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptFlowChartOffpageConnector;
				break;
			case st_diamond:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptDiamond;
				break;
			case st_right_arrow:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptArrow;
				break;
			case st_up_arrow:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptUpArrow;
				break;
			case st_line:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptLine;
				break;
			case st_complex_shape:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptNotPrimitive;
				break;
			case st_curved_right_arrow:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptCurvedRightArrow;
				break;
			case st_curved_left_arrow:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptCurvedLeftArrow;
				break;
			case st_lr_arrow:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptLeftRightArrow;
				break;
			case st_block_arrow_up:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptUpArrowCallout;
				break;
			case st_block_arrow_left:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptLeftArrowCallout;
				break;
			case st_callout_elipse:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptWedgeEllipseCallout;
				break;
			case st_parallelogram:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptParallelogram;
				break;
			case st_curved_connector:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptCurvedConnector3;
				break;
			case st_chevron:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptChevron;
				break;
			case st_pentagon:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptPentagon;
				break;
			case st_lightning:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptLightningBolt;
				break;
			case st_hexagon:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptHexagon;
				break;
			case st_ellipse:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptEllipse;
				break;
			case st_octagon:
				msosptNotPrimitive = ShapeTypes.ShapeType.msosptOctagon;
				break;
		}
		return msosptNotPrimitive;
	}

	/**
	 * Returns an empty builder when the path is empty or does not start with m or M. Otherwise it
	 * walks the characters once, tracking the pending command, the open number's length and how
	 * many coordinates have been gathered.
	 */
	public static PathBuilder parsePath(MutableString path) {
		PathBuilder builder = new PathBuilder();
		int length = ArchiveCodec.lengthOf2(path);
		if (length > 0) {
			char first = ArchiveCodec.charAt2(path, 0);
			if (('m' == first) || ('M' == first)) {
				// Six slots hold the most coordinates any command here takes, the cubic curve's
				// three points.
				double[] coords = {0, 0, 0, 0, 0, 0};
				TextEnums.PathPointType pointType = TextEnums.PathPointType._ppt_path_point_invalid;
				int inNumber = 0;
				int numberLength = 0;
				int coordIndex = 0;
				for (int i = 0; length > i; i++) {
					char ch = ArchiveCodec.charAt2(path, i);
					// A command letter is only taken when no command is pending and no number is
					// open; upper and lower case select the same command.
					if ((TextEnums.PathPointType._ppt_path_point_invalid == pointType) && (inNumber == 0)) {
						if ('M' == ch) {
							pointType = TextEnums.PathPointType._ppt_move_to;
						} else if ('L' == ch) {
							pointType = TextEnums.PathPointType._ppt_line_to;
						} else if ('C' == ch) {
							pointType = TextEnums.PathPointType._ppt_cubic_bez_to;
						} else if ('Z' == ch) {
							pointType = TextEnums.PathPointType._ppt_close;
						} else if ('m' == ch) {
							pointType = TextEnums.PathPointType._ppt_move_to;
						} else if ('l' == ch) {
							pointType = TextEnums.PathPointType._ppt_line_to;
						} else if ('c' == ch) {
							pointType = TextEnums.PathPointType._ppt_cubic_bez_to;
						} else if ('z' == ch) {
							pointType = TextEnums.PathPointType._ppt_close;
						} else if (('e' == ch) || ('E' == ch)) {
							pointType = TextEnums.PathPointType._ppt_end;
						}
					}
					// Close and end act as soon as they are seen and clear the pending command, so
					// they take no coordinates.
					if ((TextEnums.PathPointType._ppt_close == pointType) && (inNumber == 0)) {
						builder.closePath();
						pointType = TextEnums.PathPointType._ppt_path_point_invalid;
					} else if ((TextEnums.PathPointType._ppt_end == pointType) && (inNumber == 0)) {
						builder.endPath();
						pointType = TextEnums.PathPointType._ppt_path_point_invalid;
					} else if ((('0' <= ch) && ('9' >= ch)) || ('.' == ch) || ('+' == ch) || ('-' == ch) || ((inNumber != 0) && (('E' == ch) || ('e' == ch)))) {
						inNumber = 1;
						numberLength++;
					} else if (numberLength > 0) {
						MutableString number = ArchiveCodec.substring(path, i - numberLength, numberLength);
						coords[coordIndex] = number.toDouble();
						if (number != null) {
							number.release();
						}
						coordIndex++;
						// Example: for "M 10 20 L 30 40 Z" the spaces after 10 and 20 fill
						// coords[0] and coords[1] and call moveTo(10, 20), and the pending command
						// resets. L then gathers 30 and 40 for lineTo, and Z closes the path.
						if (TextEnums.PathPointType._ppt_move_to == pointType) {
							if (2 == coordIndex) {
								builder.moveTo(coords[0], coords[1]);
								coordIndex = 0;
							}
						} else if (TextEnums.PathPointType._ppt_line_to == pointType) {
							if (2 == coordIndex) {
								builder.lineTo(coords[0], coords[1]);
								coordIndex = 0;
							}
						} else if (TextEnums.PathPointType._ppt_cubic_bez_to == pointType) {
							if (6 == coordIndex) {
								builder.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
								coordIndex = 0;
							}
						} else if (TextEnums.PathPointType._ppt_arc_to == pointType) {
							if (4 == coordIndex) {
								builder.arcTo(coords[0], coords[1], coords[2], coords[3]);
								coordIndex = 0;
							}
						} else {
							coordIndex = 0;
						}
						// Once a command has its full set of coordinates the pending command is
						// cleared, so the next command needs its own letter; otherwise only the
						// number state resets for the next coordinate.
						if (coordIndex == 0) {
							pointType = TextEnums.PathPointType._ppt_path_point_invalid;
							numberLength = 0;
							inNumber = 0;
						} else {
							numberLength = 0;
							inNumber = 0;
						}
					}
				}
			}
		}
		return builder;
	}
}
