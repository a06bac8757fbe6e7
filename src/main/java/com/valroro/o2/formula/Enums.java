/*
 * Holds three constant families, CfvoType, DataBarAxis and RecordTypes, and gives only RecordTypes
 * extra behaviour: each of its constants carries a fixed integer code returned by getCode.
 */
package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with PptConstants, CellEnums are
 * inherited from there, so each family stays one type.
 */
public class Enums extends PptConstants implements CellEnums {
	/**
	 * Declaration order sets ordinal(): _cfvo_percentile is 0 and _cfvo_none is 8, so inserting or
	 * reordering constants shifts every later ordinal.
	 */
	public enum CfvoType {
		_cfvo_percentile,
		_cfvo_formula,
		_cfvo_num,
		_cfvo_percent,
		_cfvo_automax,
		_cfvo_automin,
		_cfvo_max,
		_cfvo_min,
		_cfvo_none
	}

	public enum DataBarAxis {
		_dbap_middle,
		_dbap_none,
		_dbap_auto
	}

	/**
	 * A constant's code is separate from its ordinal: RT_CString has ordinal 11 but code 0, so
	 * callers that need the code must use getCode. Codes are not in declaration order, and nothing
	 * here checks that they are unique.
	 */
	public enum RecordTypes {
		RT_TimePropertyList(61757),
		RT_TimeNode(61735),
		RT_TimeRotationBehavior(61752),
		RT_TimeRotationBehaviorContainer(61743),
		RT_TimeScaleBehavior(61753),
		RT_TimeScaleBehaviorContainer(61744),
		RT_TimeSequenceData(61761),
		RT_TimeSetBehavior(61754),
		RT_TimeSetBehaviorContainer(61745),
		RT_TimeVariant(61762),
		RT_TimeVariantList(61758),
		RT_CString(0),
		RT_DiffTree10(1),
		RT_FilterPrivacyFlags10Atom(2),
		RT_InteractiveInfo(3),
		RT_TextInteractiveInfoAtom(4),
		RT_TextMasterStyle10Atom(5),
		RT_BuildList(6),
		RT_Comment10(7),
		RT_CommentIndex10(8),
		RT_DefaultRulerAtom(9),
		RT_DiagramBuild(10),
		RT_DiagramBuildAtom(11),
		RT_Diff10(12),
		RT_DocToolbarStates10Atom(13),
		RT_FontCollection10(14),
		RT_FontEmbedFlags10Atom(15),
		RT_GridSpacing10Atom(16),
		RT_HashCodeAtom(17),
		RT_LinkedSlide10Atom(18),
		RT_OutlineTextProps10(19),
		RT_OutlineTextProps11(20),
		RT_ParaBuild(21),
		RT_ParaBuildAtom(22),
		RT_PhotoAlbumInfo10Atom(23),
		RT_RecolorInfoAtom(24),
		RT_SlideFlags10Atom(25),
		RT_SlideListTable10(26),
		RT_SlideTime10Atom(27),
		RT_SmartTagStore11Container(28),
		RT_TextDefaults10Atom(29),
		RT_TimeExtTimeNodeContainer(30),
		RT_Unknown4125(31),
		RT_ColorSchemeAtom(2032);

		private final int code;

		RecordTypes(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
