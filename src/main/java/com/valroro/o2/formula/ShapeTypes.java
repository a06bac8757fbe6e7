/*
 * Pairs shape, line, fill, path and wrap settings with integer codes, and adds a few small mutable
 * holders for passing one such value in or out of a call. Each coded enum keeps its code in a
 * final field set by its constructor. Where a fromCode method exists, it scans values() in
 * declaration order, returns the first constant whose code matches and falls back to a fixed
 * default otherwise, so it never returns null or throws. Several enums declare their constants out
 * of numeric order, so a constant's ordinal() and its code differ and only the code should be
 * stored. Enums and classes nested in an interface are implicitly public and static, so callers
 * name them as ShapeTypes.ShapeKind and so on.
 */
package com.valroro.o2.formula;

/**
 * Enum container.
 */
public interface ShapeTypes {
	/**
	 * The constants are not in code order: msolineArrowOpenEnd has ordinal 1 but code 5, so code()
	 * rather than ordinal() gives the stored value.
	 */
	enum ArrowEnd {
		msolineNoEnd(0),
		msolineArrowOpenEnd(5),
		msolineArrowDiamondEnd(3),
		msolineArrowEnd(1),
		msolineArrowOvalEnd(4),
		msolineArrowStealthEnd(2);

		private final int code;

		ArrowEnd(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}
	}

	/**
	 * Declared from code 2 down to 0, so the ordinal is the reverse of the code: msolineLongArrow
	 * has ordinal 0 and code 2.
	 */
	enum ArrowLength {
		msolineLongArrow(2),
		msolineMediumLenArrow(1),
		msolineShortArrow(0);

		private final int code;

		ArrowLength(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}
	}

	enum ArrowWidth {
		msolineMediumWidthArrow(1),
		msolineNarrowArrow(0),
		msolineWideArrow(2);

		private final int code;

		ArrowWidth(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}
	}

	enum BlipType {
		msoblipERROR(0),
		msoblipUNKNOWN(1),
		msoblipEMF(2),
		msoblipWMF(3),
		msoblipPICT(4),
		msoblipJPEG(5),
		msoblipPNG(6),
		msoblipDIB(7),
		/**
		 * The codes jump from 7 to 17, so fromCode turns any of 8 to 16 into msoblipUNKNOWN.
		 */
		msoblipTIFF(17),
		msoblipCMYKJPEG(18);

		private final int code;

		BlipType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Returns the same code as getCode.
		 */
		public int getValue() {
			return code;
		}

		/** An unknown code gives msoblipUNKNOWN. */
		public static BlipType fromCode(int code) {
			// For example, fromCode(6) stops at msoblipPNG on its seventh step, while fromCode(99)
			// runs through every constant and falls through to the default.
			for (BlipType each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			return msoblipUNKNOWN;
		}
	}

	/**
	 * A separate type from BlipType; its single constant carries no code, only ordinal 0.
	 */
	enum BlipTypes {
		msoblipUNKNOWN
	}

	/**
	 * The codes run 0 to 12 in declaration order, so here ordinal() and code() agree.
	 */
	enum ConnectorType {
		_ct_straight(0),
		_ct_bent_2(1),
		_ct_bent_3(2),
		_ct_bent_4(3),
		_ct_bent_5(4),
		_ct_connector_1(5),
		_ct_curved_2(6),
		_ct_curved_3(7),
		_ct_curved_4(8),
		_ct_curved_5(9),
		_ct_curved(10),
		_ct_elbow(11),
		_ct_unknown(12);

		private final int code;

		ConnectorType(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}

		/** An unknown code gives _ct_unknown. */
		public static ConnectorType fromCode(int code) {
			for (ConnectorType each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			// The fallback shares code 12 with a real _ct_unknown, so fromCode(12) and
			// fromCode(40) give the same constant and cannot be told apart afterwards.
			return _ct_unknown;
		}
	}

	enum EscapeKind {
		msopathEscapeExtension(0);

		private final int code;

		EscapeKind(int code) {
			this.code = code;
		}

		/** An unknown code gives msopathEscapeExtension. */
		public static EscapeKind fromCode(int code) {
			// With a single constant, every input, matching or not, ends at
			// msopathEscapeExtension.
			for (EscapeKind each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			return msopathEscapeExtension;
		}
	}

	enum FillKind {
		_ft_solid(0),
		_ft_empty(1),
		_ft_gradient(2),
		_ft_pattern(3),
		_ft_image(4);

		private final int code;

		FillKind(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/** An unknown code gives _ft_solid. */
		public static FillKind fromCode(int code) {
			for (FillKind each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			// The fallback is the constant with code 0, so an unknown code such as 7 reads back as
			// a solid fill, just like a stored 0.
			return _ft_solid;
		}
	}

	/**
	 * Only codes 0 and 9 are represented, and there is no lookup from a code back to a constant.
	 */
	enum FillType {
		msofillBackground(9),
		msofillSolid(0);

		private final int code;

		FillType(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}
	}

	enum GradientPosition {
		_gdt_lower_right(0),
		_gdt_centered(1),
		_gdt_lower_left(2),
		_gdt_upper_left(3),
		_gdt_upper_right(4);

		private final int code;

		GradientPosition(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/** An unknown code gives _gdt_lower_right. */
		public static GradientPosition fromCode(int code) {
			for (GradientPosition each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			// The fallback has code 0, so fromCode(5) and fromCode(0) both give _gdt_lower_right.
			return _gdt_lower_right;
		}
	}

	enum GradientType {
		_gs_linear(0),
		_gs_radial(1),
		_gs_rectanguar(2),
		_gs_path(3);

		private final int code;

		GradientType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/** An unknown code gives _gs_linear. */
		public static GradientType fromCode(int code) {
			for (GradientType each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			// The fallback has code 0, so an unknown code such as 4 is read as a linear gradient.
			return _gs_linear;
		}
	}

	enum Kind {
		msoshapeLines
	}

	/**
	 * Declared as 2, 0, 1: msolineEndCapFlat has ordinal 0 but code 2, so persist code().
	 */
	enum LineCap {
		msolineEndCapFlat(2),
		msolineEndCapRound(0),
		msolineEndCapSquare(1);

		private final int code;

		LineCap(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}
	}

	/**
	 * Codes 0 to 10 cover the dash styles; the last three constants reuse 2, 0 and 1, so code() is
	 * not one-to-one (msolineDotSys and msolineEndCapFlat both give 2). These three share their
	 * names with LineCap's constants but are different values of a different type.
	 */
	enum LineDash {
		msolineDashSys(1),
		msolineDotGEL(5),
		msolineDotSys(2),
		msolineLongDashGEL(7),
		msolineSolid(0),
		msolineDashDotSys(3),
		msolineDashDotDotSys(4),
		msolineDashGEL(6),
		msolineDashDotGEL(8),
		msolineLongDashDotGEL(9),
		msolineLongDashDotDotGEL(10),
		msolineEndCapFlat(2),
		msolineEndCapRound(0),
		msolineEndCapSquare(1);

		private final int code;

		LineDash(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}
	}

	/**
	 * Declared out of order: msopathMoveTo comes last yet has code 2, so ordinal() does not give
	 * the segment code.
	 */
	enum PathSegment {
		msopathLineTo(0),
		msopathCurveTo(1),
		msopathClientEscape(6),
		msopathClose(3),
		msopathEnd(4),
		msopathEscape(5),
		msopathMoveTo(2);

		private final int code;

		PathSegment(int code) {
			this.code = code;
		}

		/** An unknown code gives msopathLineTo. */
		public static PathSegment fromCode(int code) {
			for (PathSegment each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			// Unknown codes, such as 7, become msopathLineTo, the constant with code 0.
			return msopathLineTo;
		}
	}

	/**
	 * The codes run 0 to 66 in declaration order, so ordinal() and code() match for every
	 * constant.
	 */
	enum ShapeKind {
		msoshapeLines(0),
		st_parallelogram(1),
		st_accent_border_callout_1(2),
		st_accent_border_callout_2(3),
		st_accent_border_callout_3(4),
		st_accent_callout_1(5),
		st_accent_callout_2(6),
		st_accent_callout_3(7),
		st_bent_arrow(8),
		st_block_arrow_left(9),
		st_block_arrow_up(10),
		st_border_callout_1(11),
		st_border_callout_2(12),
		st_border_callout_3(13),
		st_callout_1(14),
		st_callout_2(15),
		st_callout_3(16),
		st_callout_elipse(17),
		st_chevron(18),
		st_complex_shape(19),
		st_curved_connector(20),
		st_curved_left_arrow(21),
		st_curved_right_arrow(22),
		st_diamond(23),
		st_donut(24),
		st_down_arrow(25),
		st_elbow_connector(26),
		st_ellipse(27),
		st_flow_chart_decision(28),
		st_flow_chart_delay(29),
		st_flow_chart_display(30),
		st_flow_chart_document(31),
		st_flow_chart_input_output(32),
		st_flow_chart_magnetic_disk(33),
		st_flow_chart_magnetic_tape(34),
		st_flow_chart_manual_input(35),
		st_flow_chart_multidocument(36),
		st_flow_chart_offpage_connector(37),
		st_flow_chart_online_storage(38),
		st_flow_chart_predefined_process(39),
		st_flow_chart_preparation(40),
		st_flow_chart_process(41),
		st_flow_chart_punched_card(42),
		st_flow_chart_punched_tape(43),
		st_hexagon(44),
		st_left_arrow(45),
		st_lightning(46),
		st_line(47),
		st_lr_arrow(48),
		st_octagon(49),
		st_pentagon(50),
		st_picture_frame(51),
		st_plus(52),
		st_rectangle(53),
		st_right_arrow(54),
		st_right_chiseled_arrow(55),
		st_striped_right_arrow(56),
		st_sun(57),
		st_triangle(58),
		st_u_turn_arrow(59),
		st_unknown(60),
		st_up_arrow(61),
		st_up_down_arrow(62),
		st_documentobject(63),
		st_image(64),
		st_objectgroup(65),
		_watermark_text(66);

		private final int code;

		ShapeKind(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Returns the same value as getCode; both are kept for callers that use either name.
		 */
		public int code() {
			return code;
		}

		/** An unknown code gives st_unknown. */
		public static ShapeKind fromCode(int code) {
			for (ShapeKind each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			// st_unknown also has a code of its own, 60, so fromCode(60) and an unmatched code
			// like 99 give the same result.
			return st_unknown;
		}
	}

	/**
	 * The constants are far from numeric order (msosptTextBox, code 202, is third), and the codes
	 * range from 0 to 202, so the ordinal carries no meaning and only code() identifies a type.
	 */
	enum ShapeType {
		msosptNotPrimitive(0),
		msosptRectangle(1),
		msosptTextBox(202),
		msosptBentConnector3(34),
		msosptRoundRectangle(2),
		msosptEllipse(3),
		msosptIsocelesTriangle(5),
		msosptArrow(13),
		msosptChevron(55),
		msosptCurvedConnector3(38),
		msosptCurvedLeftArrow(103),
		msosptCurvedRightArrow(102),
		msosptDiamond(4),
		msosptFlowChartDecision(110),
		msosptFlowChartDelay(135),
		msosptFlowChartDisplay(134),
		msosptFlowChartDocument(114),
		msosptFlowChartInputOutput(111),
		msosptFlowChartMagneticDisk(132),
		msosptFlowChartMagneticTape(131),
		msosptFlowChartManualInput(118),
		msosptFlowChartMultidocument(115),
		msosptFlowChartOffpageConnector(177),
		msosptFlowChartOnlineStorage(130),
		msosptFlowChartPredefinedProcess(112),
		msosptFlowChartPreparation(117),
		msosptFlowChartProcess(109),
		msosptFlowChartPunchedCard(121),
		msosptFlowChartPunchedTape(122),
		msosptHexagon(9),
		msosptLeftArrowCallout(77),
		msosptLeftRightArrow(69),
		msosptLightningBolt(73),
		msosptLine(20),
		msosptNotchedRightArrow(94),
		msosptOctagon(10),
		msosptParallelogram(7),
		msosptPentagon(56),
		msosptRightTriangle(6),
		msosptStraightConnector1(32),
		msosptSun(183),
		msosptUpArrow(68),
		msosptUpArrowCallout(79),
		msosptWedgeEllipseCallout(63),
		msosptSeal(18),
		msosptSeal16(59),
		msosptSeal24(92),
		msosptSeal32(60),
		msosptSeal4(187),
		msosptSeal8(58),
		msosptTextWave(28),
		msosptTextWave1(156),
		msosptTextWave2(157),
		msosptTextWave3(158),
		msosptTextWave4(159),
		msosptAccentBorderCallout1(50),
		msosptAccentBorderCallout2(51),
		msosptAccentBorderCallout3(52),
		msosptAccentBorderCallout90(181),
		msosptAccentCallout1(44),
		msosptAccentCallout2(45),
		msosptAccentCallout3(46),
		msosptAccentCallout90(179),
		msosptBorderCallout1(47),
		msosptBorderCallout2(48),
		msosptBorderCallout3(49),
		msosptBorderCallout90(180),
		msosptCallout1(41),
		msosptCallout2(42),
		msosptCallout3(43),
		msosptCallout90(178),
		msosptBentConnector2(33),
		msosptBentConnector4(35),
		msosptBentConnector5(36),
		msosptCurvedConnector2(37),
		msosptCurvedConnector4(39),
		msosptCurvedConnector5(40),
		msosptEllipseRibbon(107),
		msosptEllipseRibbon2(108),
		msosptIrregularSeal1(71),
		msosptIrregularSeal2(72),
		msosptRibbon(53),
		msosptRibbon2(54),
		msosptBalloon(17),
		msosptBevel(84),
		msosptBlockArc(95),
		msosptBracePair(186),
		msosptBracketPair(185),
		msosptCan(22),
		msosptCircularArrow(99),
		msosptCloudCallout(106),
		msosptCube(16),
		msosptCurvedDownArrow(105),
		msosptCurvedUpArrow(104),
		msosptDonut(23),
		msosptDoubleWave(188),
		msosptDownArrow(67),
		msosptDownArrowCallout(80),
		msosptFlowChartCollate(125),
		msosptFlowChartConnector(120),
		msosptFlowChartExtract(127),
		msosptFlowChartInternalStorage(113),
		msosptFlowChartMagneticDrum(133),
		msosptFlowChartManualOperation(119),
		msosptFlowChartMerge(128),
		msosptFlowChartOfflineStorage(129),
		msosptFlowChartOr(124),
		msosptFlowChartSort(126),
		msosptFlowChartSummingJunction(123),
		msosptFlowChartTerminator(116),
		msosptHeart(74),
		msosptHomePlate(15),
		msosptHorizontalScroll(98),
		msosptLeftArrow(66),
		msosptLeftBrace(87),
		msosptLeftBracket(85),
		msosptLeftRightArrowCallout(81),
		msosptLeftRightUpArrow(182),
		msosptMoon(184),
		msosptNoSmoking(57),
		msosptPlaque(21),
		msosptPlus(11),
		msosptQuadArrow(76),
		msosptQuadArrowCallout(83),
		msosptThickArrow(14),
		msosptRightBrace(88),
		msosptRightBracket(86),
		msosptSmileyFace(96),
		msosptStar(12),
		msosptTextArchDownCurve(145),
		msosptTextArchDownPour(149),
		msosptTextArchUpCurve(144),
		msosptTextArchUpPour(148),
		msosptTextButtonCurve(147),
		msosptTextButtonPour(151),
		msosptTextCanDown(175),
		msosptTextCanUp(174),
		msosptTextCascadeDown(155),
		msosptTextCascadeUp(154),
		msosptTextChevronInverted(141),
		msosptTextChevron(140),
		msosptTextCircleCurve(146),
		msosptTextCirclePour(150),
		msosptTextCurveDown(153),
		msosptTextCurveUp(152),
		msosptTextDeflateBottom(163),
		msosptTextDeflate(161),
		msosptTextDeflateInflate(166),
		msosptTextDeflateInflateDeflate(167),
		msosptTextDeflateTop(165),
		msosptTextFadeDown(171),
		msosptTextFadeLeft(169),
		msosptTextFadeRight(168),
		msosptTextFadeUp(170),
		msosptTextInflateBottom(162),
		msosptTextInflate(160),
		msosptTextInflateTop(164),
		msosptTextPlainText(136),
		msosptTextRingInside(142),
		msosptTextRing(29),
		msosptTextRingOutside(143),
		msosptTextSimple(24),
		msosptTextSlantDown(173),
		msosptTextSlantUp(172),
		msosptTextStop(137),
		msosptTextTriangleInverted(139),
		msosptTextTriangle(138),
		msosptTextOctagon(25),
		msosptTextHexagon(26),
		msosptTextCurve(27),
		msosptTextOnCurve(30),
		msosptTextOnRing(31),
		msosptFoldedCorner(65),
		msosptTrapezoid(8),
		msosptUpDownArrowCallout(82),
		msosptUpDownArrow(70),
		msosptUturnArrow(101),
		msosptVerticalScroll(97),
		msosptWave(64),
		msosptWedgeRectCallout(61),
		msosptWedgeRRectCallout(62),
		msosptActionButtonBackPrevious(194),
		msosptActionButtonBeginning(196),
		msosptActionButtonBlank(189),
		msosptActionButtonDocument(198),
		msosptActionButtonEnd(195),
		msosptActionButtonForwardNext(193),
		msosptActionButtonHelp(191),
		msosptActionButtonHome(190),
		msosptActionButtonInformation(192),
		msosptActionButtonMovie(200),
		msosptActionButtonReturn(197),
		msosptActionButtonSound(199),
		msosptHostControl(201),
		msosptBentUpArrow(90),
		msosptLeftUpArrow(89),
		msosptStripedRightArrow(93),
		msosptFlowChartAlternateProcess(176),
		msosptRightArrowCallout(78),
		msosptNotchedCircularArrow(100),
		msosptArc(19),
		msosptBentArrow(91),
		msosptPictureFrame(75);

		private final int code;

		ShapeType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public int code() {
			return code;
		}

		/** An unknown code gives msosptNotPrimitive. */
		public static ShapeType fromCode(int code) {
			// values() returns a fresh copy of the constant array on each call, and the scan is
			// linear, so every lookup walks the whole list when the code is unknown.
			for (ShapeType each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			// The fallback is also the constant for code 0, so an unknown code and an explicit 0
			// cannot be told apart after lookup.
			return msosptNotPrimitive;
		}
	}

	/**
	 * Declared out of order: msoanchorMiddle has ordinal 0 but code 1, so write code() rather than
	 * ordinal().
	 */
	enum TextVAnchor {
		msoanchorMiddle(1),
		msoanchorTop(0),
		msoanchorBottom(2),
		msoanchorBottomCentered(5),
		msoanchorMiddleCentered(4),
		msoanchorTopCentered(3);

		private final int code;

		TextVAnchor(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}
	}

	enum WrapType {
		_wt_above_below(0),
		_wt_wrap_square(1),
		_wt_wrap_through(2),
		_wt_wrap_tight(3),
		_wt_none(4);

		private final int code;

		WrapType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/** An unknown code gives _wt_none. */
		public static WrapType fromCode(int code) {
			for (WrapType each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			// An unknown code maps to _wt_none, the constant whose code is 4, the last in the
			// list.
			return _wt_none;
		}
	}

	/**
	 * The codes follow declaration order, 0 to 3, and there is no fromCode lookup.
	 */
	enum ConnectorKind {
		msocxstyleStraight(0),
		msocxstyleBent(1),
		msocxstyleCurved(2),
		msocxstyleNone(3);

		private final int code;

		ConnectorKind(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}
	}

	/**
	 * A mutable box for one LineCap, so a callee can replace the cap its caller sees; it holds
	 * whatever it was built with, null included.
	 */
	class LineCapRef {
		private LineCap cap;

		public LineCapRef(LineCap cap) {
			this.cap = cap;
		}

		public void setCap(LineCap cap) {
			this.cap = cap;
		}

		public LineCap getCap() {
			return cap;
		}
	}

	/** A shape type that a lookup may replace; it starts at the type it is made with. */
	class ShapeTypeValue {
		private ShapeType type;

		public ShapeTypeValue(ShapeType type) {
			this.type = type;
		}

		public ShapeType getType() {
			return type;
		}

		public void setType(ShapeType type) {
			this.type = type;
		}
	}

	/** The shape type holder that a geometry name is parsed into. */
	class Builder extends ShapeTypeValue {
		public Builder(ShapeType type) {
			super(type);
		}
	}

	/** Out parameter: the segment type of one path segment. */
	class PathPoint {
		/**
		 * Starts at the segment type passed to the constructor; the callee overwrites it with
		 * setType.
		 */
		private PathSegment type;

		public PathPoint(PathSegment type) {
			this.type = type;
		}

		public PathSegment getType() {
			return type;
		}

		public void setType(PathSegment type) {
			this.type = type;
		}
	}

	/** Out parameter: the escape kind of one path segment. */
	class PathEntry {
		/**
		 * Starts at the escape kind passed to the constructor, which a callee may overwrite
		 * through setEscape.
		 */
		private EscapeKind escape;

		public PathEntry(EscapeKind escape) {
			this.escape = escape;
		}

		public EscapeKind getEscape() {
			return escape;
		}

		public void setEscape(EscapeKind escape) {
			this.escape = escape;
		}
	}

	/** Out-parameter holding one WrapType (a shape's wrap read from its drawing). */
	class WrapHolder {
		/**
		 * Public and mutable; the no-argument constructor leaves it null until set or setWrapType
		 * is called.
		 */
		public WrapType value;

		public WrapHolder() {
		}

		public WrapHolder(WrapType value) {
			this.value = value;
		}

		public WrapType get() {
			return value;
		}

		public void set(WrapType value) {
			this.value = value;
		}

		/**
		 * Same effect as set; both assign the field directly.
		 */
		public void setWrapType(WrapType value) {
			this.value = value;
		}
	}
}
