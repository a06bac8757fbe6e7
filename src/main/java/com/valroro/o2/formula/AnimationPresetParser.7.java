package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.NamedCellMap;
import com.valroro.datetime.TextValue;
import com.valroro.o2.formula.xml.XmlTypes;
import com.valroro.text.BaseList;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/** Reads slide flags, backgrounds and animation timing from presentation XML. */
public class AnimationPresetParser extends ShapeBuilder {

    /** Applies the slide's {@code showMasterSp} flag: master shapes are hidden when it is false. */
    public static void applyShowMasterShapes(Shape2 w, SlidePart t) {
        if (t.xmlDocument != null) {
            com.valroro.text.MutableString attr = t.xmlDocument.root.getAttributeValue("showMasterSp");
            // A missing attribute leaves the hidden state untouched. A value that isTruthyValue
            // rejects hides the master shapes.
            if (attr != null) {
                boolean truthy = AttributeUtil.isTruthyValue(attr);
                w.setHidden(!truthy);

                if (attr != null) {
                    attr.release();
                }
            }
        }
    }

    /** Returns the target of the first animation behaviour found under the element. */
    public static BaseValue buildAnimationNode(AnimationBase a, Element e, NamedCellMap n) {
        // The probes run in a fixed order and the first non-null target wins. An element with
        // several behaviour children therefore takes p:anim over p:animClr and so on. Nested p:par
        // and p:seq children are searched only when no direct behaviour matched.
        BaseValue anim = buildAnimNode(a, e, n);
        if (anim == null) {
            anim = buildAnimColor(a, e, n);
        }

        if (anim == null) {
            anim = buildAnimMotion(a, e, n);
        }

        if (anim == null) {
            anim = buildAnimEffect(a, e, n);
        }

        if (anim == null) {
            anim = buildAnimRotate(a, e, n);
        }

        if (anim == null) {
            anim = buildAnimScale(a, e, n);
        }

        if (anim == null) {
            anim = buildParallelAnim(a, e, n);
        }

        if (anim == null) {
            anim = buildSequenceAnim(a, e, n);
        }

        return anim;
    }

    /** Maps a {@code nodeType} value to its {@link PresentationTypes.StartType}. */
    public static PresentationTypes.StartType parseFieldProperty(MutableString text) {
        // Null, mainSeq, interactiveSeq, tmRoot and any unknown value all map to on-click. Click,
        // with and after each come in an effect form and a group form.
        PresentationTypes.StartType d = PresentationTypes.StartType.AST_OnClick;
        if (text == null) {
            return d;
        }

        if (ArchiveCodec.equalsText(text, "clickEffect")) {
            d = PresentationTypes.StartType.AST_OnClick;
            return d;
        }

        if (ArchiveCodec.equalsText(text, "withEffect")) {
            d = PresentationTypes.StartType.AST_WithPrevious;
            return d;
        }

        if (ArchiveCodec.equalsText(text, "afterEffect")) {
            d = PresentationTypes.StartType.AST_AfterPrevious;
            return d;
        }

        if (ArchiveCodec.equalsText(text, "mainSeq")) {
            return d;
        }

        if (ArchiveCodec.equalsText(text, "interactiveSeq")) {
            return d;
        }

        if (ArchiveCodec.equalsText(text, "clickPar")) {
            d = PresentationTypes.StartType.AST_OnClick;
            return d;
        }

        if (ArchiveCodec.equalsText(text, "withGroup")) {
            d = PresentationTypes.StartType.AST_WithPrevious;
            return d;
        }

        if (ArchiveCodec.equalsText(text, "afterGroup")) {
            d = PresentationTypes.StartType.AST_AfterPrevious;
            return d;
        }

        if (ArchiveCodec.equalsText(text, "tmRoot")) {
            return d;
        }

        return d;
    }

    /** Parses the {@code <p:rgb>} or {@code <p:hsl>} child of the element into a colour value. */
    public static OpaqueColorPair parseColor(Element color, AnimationEffect anim) {
        OpaqueColorPair parsedColor = null;
        // p:rgb is preferred over p:hsl; with neither child the result is null.
        Element node = color.getChild("p:rgb", 0);
        if (node != null) {
            MutableString r = node.findAttribute("r").getValue(false);
            MutableString g = node.findAttribute("g").getValue(false);
            MutableString b = node.findAttribute("b").getValue(false);
            int red = r.toInt();
            int green = g.toInt();
            int blue = b.toInt();
            OffsetPoint rgb = new OffsetPoint(anim);
            rgb.setRed(red);
            rgb.setGreen(green);
            rgb.setBlue(blue);
            // The strings are released only after their integer values have been taken.
            if (r != null) {
                r.release();
            }
            if (g != null) {
                g.release();
            }
            if (b != null) {
                b.release();
            }
            parsedColor = rgb;
        } else {
            node = color.getChild("p:hsl", 0);
            if (node != null) {
                MutableString h = node.findAttribute("h").getValue(false);
                MutableString l = node.findAttribute("l").getValue(false);
                MutableString s = node.findAttribute("s").getValue(false);
                int hue = h.toInt();
                int light = l.toInt();
                int sat = s.toInt();
                Extents hsl = new Extents(anim);
                hsl.setHue(hue);
                hsl.setLightness(light);
                hsl.setSaturation(sat);
                if (h != null) {
                    h.release();
                }
                if (l != null) {
                    l.release();
                }
                if (s != null) {
                    s.release();
                }
                parsedColor = hsl;
            }
        }

        return parsedColor;
    }

    /** Applies the timing of the {@code <p:subTnLst>} child, if any. */
    public static void applyChildTimeNodes(Element e, Shape2 w, NamedCellMap n) {
        Element child = e.getChild("p:subTnLst", 0);
        if (child != null) {
            applyTiming(child, w, n);
        }
    }

    /** Applies the slide's background, falling back to the layout, then the master. */
    public static void applyInheritedBackground(Shape2 shape, SlidePart pending) {
        SlideMaster background = null;
        BaseValue held = null;
        // The part's own p:bg takes precedence over anything inherited. Without p:cSld nothing is
        // applied at all.
        Element csld = pending.xmlDocument.root.getChild(new MutableString("p:cSld"), 0);
        if (csld != null) {
            Element bg = csld.getChild(new MutableString("p:bg"), 0);
            if (bg != null) {
                applyBackground(pending, shape, bg);
            } else {
                // A part that is neither a slide nor a master gets no inherited background; only
                // its own p:bg can apply.
                if (pending instanceof Slide) {
                    Slide slide = (Slide) pending;
                    background = slide.getLayout();
                    held = background;
                } else if (pending instanceof SlideMaster) {
                    // The master is retained here, and the release at the end of this block
                    // balances it.
                    if (pending != null) {
                        held = pending.retain();
                    }
                    background = (SlideMaster) held;
                    held = background;
                }

                // When pending is a master, its own p:cSld is read again and still has no p:bg, so
                // the search moves on to its getLayout(). For a slide, the part from getLayout()
                // is checked first, then that part's own getLayout().
                if (held != null) {
                    csld = background.xmlDocument.root.getChild(new MutableString("p:cSld"), 0);
                    if (csld != null) {
                        bg = csld.getChild(new MutableString("p:bg"), 0);
                        if (bg != null) {
                            applyBackground(background, shape, bg);
                        } else {
                            SlideLayout layout = background.getLayout();
                            if (layout != null) {
                                csld = layout.xmlDocument.root.getChild(new MutableString("p:cSld"), 0);
                                if (csld != null) {
                                    bg = csld.getChild(new MutableString("p:bg"), 0);
                                    if (bg != null) {
                                        applyBackground(layout, shape, bg);
                                    }
                                }

                                if (layout != null) {
                                    layout.release();
                                }
                            }
                        }
                    }

                    if (held != null) {
                        background.release();
                    }
                }
            }
        }
    }

    /** Returns the target of a {@code <p:anim>} child, if any. */
    public static BaseValue buildAnimNode(AnimationBase a, Element e, NamedCellMap n) {
        BaseValue node = null;
        Element child = e.getChild("p:anim", 0);
        if (child != null) {
            node = buildTargetAnim(a, child, n);
        }

        return node;
    }

    /**
     * Maps a presetClass value to its PresentationTypes.PresetClass; unrecognised values fall back
     * to entrance.
     */
    public static PresentationTypes.PresetClass parsePresetClass(MutableString text) {
        PresentationTypes.PresetClass p = PresentationTypes.PresetClass.APC_Entrance;
        if (ArchiveCodec.equalsText(text, "entr")) {
            p = PresentationTypes.PresetClass.APC_Entrance;
        } else if (ArchiveCodec.equalsText(text, "emph")) {
            p = PresentationTypes.PresetClass.APC_Emphasis;
        } else if (ArchiveCodec.equalsText(text, "exit")) {
            p = PresentationTypes.PresetClass.APC_Exit;
        } else if (ArchiveCodec.equalsText(text, "path")) {
            p = PresentationTypes.PresetClass.APC_MotionPath;
        } else if (ArchiveCodec.equalsText(text, "mediacall")) {
            p = PresentationTypes.PresetClass.APC_MediaCall;
        } else if (ArchiveCodec.equalsText(text, "verb")) {
            p = PresentationTypes.PresetClass.APC_Verb;
        }

        return p;
    }

    /** Applies every {@code <p:par>} child as a time node. */
    public static void applyParallelGroup(Element e, Shape2 w, NamedCellMap n) {
        NodeList data = ArchiveCodec.newList();
        e.extractChildren("p:par", data);
        int size = ArchiveCodec.countItems((BaseList) data);

        // Children are applied in document order, so their effects reach the timeline in that
        // order.
        for (int i = 0; i < size; ++i) {
            Element child = (Element) ArchiveCodec.itemAt2(data, i);
            applyTimeNode(child, w, n);
        }

        ArchiveCodec.isEmptyElements(data);
        if (data != null) {
            data.release();
        }
    }

    /**
     * Returns the longest duration plus delay among the children's behaviours, or -1 when one of them
     * is indefinite.
     */
    public static int computeDuration(Element e) {
        CellHolder dur = null;
        MutableString s = null;
        NodeList data = e.getChildren();
        int size = ArchiveCodec.countItems((BaseList) data);
        // The result is the largest dur plus delay over all children, and 0 when there are none.
        // For example, a child with dur 500 and delay 250 and a child with dur 600 and no
        // condition give max(750, 600) = 750.
        int t = 0;
        int finite = 0;

        for (int i = 0; i < size; ++i) {
            Element child = (Element) ArchiveCodec.itemAt2(data, i);
            Element tn = child.getChild("p:cBhvr", 0);
            if (tn != null) {
                Element element;
                MutableString attrName;
                dur = new CellHolder();
                element = tn.getChild("p:cTn", 0);
                if (element != null) {
                    attrName = ArchiveCodec.wrapString("dur", false, XmlTypes.TriState._invalid_bool);
                    element.readAttribute(attrName == null ? null : attrName.toString(), dur);
                    if (attrName != null) {
                        attrName.release();
                    }

                    s = dur.detachAsText();
                    if (s != null) {
                        if (ArchiveCodec.equalsText(s, "indefinite")) {
                            // An indefinite child ends the scan at once and returns -1, discarding
                            // any maximum found so far, so callers must read -1 as unbounded
                            // rather than as a short duration.
                            t = -1;
                            if (s != null) {
                                s.release();
                            }

                            if (dur != null) {
                                dur.release();
                                dur = null;
                            }

                            return t;
                        }

                        finite = AttributeUtil.getIntValue(s);
                        if (s != null) {
                            s.release();
                        }
                    }

                    element = element.getChild("p:stCondLst", 0);
                    if (element != null) {
                        element = element.getChild("p:cond", 0);
                        if (element != null) {
                            attrName = ArchiveCodec.wrapString("delay", false, XmlTypes.TriState._invalid_bool);
                            element.readAttribute(attrName == null ? null : attrName.toString(), dur);
                            if (attrName != null) {
                                attrName.release();
                            }

                            s = dur.detachAsText();
                            if (s != null) {
                                finite += AttributeUtil.getIntValue(s);
                                if (s != null) {
                                    s.release();
                                }
                            }
                        }
                    }
                }

                if (dur != null) {
                    dur.release();
                    dur = null;
                }
            }

            // finite is not reset between children, so a child without p:cBhvr repeats the
            // previous value, which cannot raise the maximum.
            t = MathUtil.max(t, finite);
        }

        return t;
    }

    /**
     * Returns the target of a p:animClr child, or null when there is none.
     */
    public static BaseValue buildAnimColor(AnimationBase a, Element e, NamedCellMap n) {
        Element node = e.getChild("p:animClr", 0);
        return node != null ? buildTargetAnim(a, node, n) : null;
    }

    /** Applies every {@code <p:seq>} child as a time node. */
    public static void applySequenceGroup(Element e, Shape2 w, NamedCellMap n) {
        NodeList data = ArchiveCodec.newList();
        e.extractChildren("p:seq", data);
        int size = ArchiveCodec.countItems((BaseList) data);

        // Children are applied in document order, so their effects reach the timeline in that
        // order.
        for (int i = 0; i < size; ++i) {
            Element child = (Element) ArchiveCodec.itemAt2(data, i);
            applyTimeNode(child, w, n);
        }

        ArchiveCodec.isEmptyElements(data);
        if (data != null) {
            data.release();
        }
    }

    /**
     * Returns the target of a p:animMotion child, or null when there is none.
     */
    public static BaseValue buildAnimMotion(AnimationBase a, Element e, NamedCellMap n) {
        Element node = e.getChild("p:animMotion", 0);
        return node != null ? buildTargetAnim(a, node, n) : null;
    }

    /**
     * Adds the effect built from the {@code <p:cTn>} child; without one, walks its child and sub time node
     * lists instead.
     */
    public static void applyTimeNode(Element e, Shape2 w, NamedCellMap n) {
        Element node = e.getChild("p:cTn", 0);
        if (node != null) {
            AnimationEffect a = buildEffectNode(node, w, n);
            // When no effect is built, the node is treated as a container, and both
            // readChildTimeNodeList and its p:subTnLst children are applied.
            if (a != null) {
                w.getTimeline().addEffect(a);
            } else {
                readChildTimeNodeList(node, w, n);
                applyChildTimeNodes(node, w, n);
            }
        }
    }

    /**
     * Returns the target of a p:animEffect child, or null when there is none.
     */
    public static BaseValue buildAnimEffect(AnimationBase a, Element e, NamedCellMap n) {
        Element node = e.getChild("p:animEffect", 0);
        return node != null ? buildTargetAnim(a, node, n) : null;
    }

    /**
     * Builds the effect described by a {@code <p:cTn>} element; returns null when it has no target or no
     * preset class.
     */
    public static AnimationEffect buildEffectNode(Element e, Shape2 w, NamedCellMap n) {
        AnimationEffect x = null;
        PresentationTypes.PresetClass k = PresentationTypes.PresetClass.APC_Entrance;
        PresentationTypes.AnimationEffect a = PresentationTypes.AnimationEffect.AE_Appear;
        PresentationTypes.StartType d = PresentationTypes.StartType.AST_OnClick;
        PresentationTypes.DirectionRef ref = new PresentationTypes.DirectionRef(PresentationTypes.EntryDirection.AED_None);
        AnimationEffect anim = new AnimationEffect();
        AnimationBase b = new AnimationBase(anim);
        BaseValue target = buildTextBody(b, e, n);
        // anim is not used again once b is built from it. b is released at the end whether or not
        // an effect was made.
        if (anim != null) {
            anim.release();
        }

        // Without a resolvable target or a presetClass attribute the result stays null, and
        // applyTimeNode then walks the node's children instead.
        if (target != null) {
            TextValue r = e.findAttribute("presetClass");
            if (r != null) {
                MutableString s = r.getValue(false);
                k = parsePresetClass(s);
                if (s != null) {
                    s.release();
                }

                s = null;
                // presetID is read only when presetClass is present.
                r = e.findAttribute("presetID");
                s = r.getValue(false);
                int k0 = s.toInt();
                if (s != null) {
                    s.release();
                }

                s = null;
                // ref is shared by resolveEffect and applyPresetDirection before its direction is
                // read for the behaviour and for x.
                a = resolveEffect(k0, k, ref);
                applyPresetDirection(e, a, k, ref);
                Element node = e.getChild("p:childTnLst", 0);
                x = createAnimationBehavior(w.picture, node, k, a, ref.getDirection());
                x.setDirection(ref.getDirection());
                Element child = e.getChild("p:stCondLst", 0);
                if (child != null) {
                    child = child.getChild("p:cond", 0);
                    if (child != null) {
                        r = child.findAttribute("delay");
                        if (r != null) {
                            s = r.getValue(false);
                            int t = AttributeUtil.getIntValue(s);
                            x.setDuration(t);
                            if (s != null) {
                                s.release();
                            }
                        }
                    }
                }

                // Without nodeType the trigger stays on click.
                r = e.findAttribute("nodeType");
                if (r != null) {
                    s = r.getValue(false);
                    d = parseFieldProperty(s);
                    if (s != null) {
                        s.release();
                    }
                }

                // A text range found while resolving the target is copied onto x's behaviour, and
                // one is created if x has none. This keeps paragraph or character builds on the
                // effect.
                if (b.hasTextRange()) {
                    AnimationBase inner = x.getBehavior();
                    if (inner == null) {
                        inner = new AnimationBase(x);
                        x.addBehavior(inner);
                    }

                    int st = b.getRangeStart();
                    int ed = b.getRangeEnd();
                    if (b.isParagraphRange()) {
                        inner.setParagraphRange(st, ed);
                    } else {
                        inner.setCharacterRange(st, ed);
                    }
                }

                child = e.getChild("p:iterate", 0);
                if (child != null) {
                    PresentationTypes.IterationType t = PresentationTypes.IterationType.AIT_Element;
                    r = child.findAttribute("type");
                    s = r.getValue(false);
                    // An unrecognised type keeps element iteration.
                    if (ArchiveCodec.equalsText(s, "el")) {
                        t = PresentationTypes.IterationType.AIT_Element;
                    } else if (ArchiveCodec.equalsText(s, "lt")) {
                        t = PresentationTypes.IterationType.AIT_Letter;
                    } else if (ArchiveCodec.equalsText(s, "wd")) {
                        t = PresentationTypes.IterationType.AIT_Letter;
                    }

                    if (s != null) {
                        s.release();
                    }

                    boolean reverse = child.getBooleanAttribute("backwards", false);
                    int i;
                    double f = 0.0;
                    boolean m = true;
                    // An absolute p:tmAbs interval takes precedence, with "indefinite" stored as
                    // -1. Without it, p:tmPct is read as a fraction, m becomes false and the
                    // absolute value is 0.
                    node = child.getChild("p:tmAbs", 0);
                    if (node != null) {
                        r = node.findAttribute("val");
                        s = r.getValue(false);
                        if (ArchiveCodec.equalsText(s, "indefinite")) {
                            i = -1;
                        } else {
                            i = AttributeUtil.getIntValue(s);
                        }

                        if (s != null) {
                            s.release();
                        }
                    } else {
                        m = false;
                        i = 0;
                        node = child.getChild("p:tmPct", 0);
                        r = node.findAttribute("val");
                        s = r.getValue(false);
                        f = AttributeUtil.toFraction(s);
                        if (s != null) {
                            s.release();
                        }

                        s = null;
                    }

                    IterationSpec spec = new IterationSpec(reverse, m, i, f, t);
                    x.setContent(spec);
                    if (spec != null) {
                        spec.release();
                    }
                }

                x.setPresetClass(k);
                x.setTrigger(d);
                x.setPresetId(a);
                x.setTarget((AnimatedShape) target);
            }
        }

        if (b != null) {
            b.release();
        }

        return x;
    }

    /**
     * Returns the target of a p:animRot child, or null when there is none.
     */
    public static BaseValue buildAnimRotate(AnimationBase a, Element e, NamedCellMap n) {
        Element node = e.getChild("p:animRot", 0);
        return node != null ? buildTargetAnim(a, node, n) : null;
    }

    /**
     * Returns the target of a p:animScale child, or null when there is none.
     */
    public static BaseValue buildAnimScale(AnimationBase a, Element e, NamedCellMap n) {
        Element node = e.getChild("p:animScale", 0);
        return node != null ? buildTargetAnim(a, node, n) : null;
    }

    /**
     * Returns the first non-null result among the p:par children in document order; later children
     * are not read.
     */
    public static BaseValue buildParallelAnim(AnimationBase a, Element e, NamedCellMap n) {
        BaseValue result = null;
        NodeList data = ArchiveCodec.newList();
        e.extractChildren("p:par", data);
        int size = ArchiveCodec.countItems((BaseList) data);

        for (int i = 0; i < size; ++i) {
            Element child = (Element) ArchiveCodec.itemAt2(data, i);
            result = readSubTimeNodeList(a, child, n);

            if (result != null) {
                break;
            }
        }

        ArchiveCodec.isEmptyElements(data);
        if (data != null) {
            data.release();
        }

        return result;
    }

    /**
     * Returns the first non-null result among the p:seq children in document order; later children
     * are not read.
     */
    public static BaseValue buildSequenceAnim(AnimationBase a, Element e, NamedCellMap n) {
        BaseValue result = null;
        NodeList data = ArchiveCodec.newList();
        e.extractChildren("p:seq", data);
        int size = ArchiveCodec.countItems((BaseList) data);

        for (int i = 0; i < size; ++i) {
            Element child = (Element) ArchiveCodec.itemAt2(data, i);
            result = readSubTimeNodeList(a, child, n);

            if (result != null) {
                break;
            }
        }

        ArchiveCodec.isEmptyElements(data);
        if (data != null) {
            data.release();
        }

        return result;
    }

    /**
     * Resolves the shape named by {@code <p:cBhvr>/<p:tgtEl>/<p:spTgt>} and records any paragraph or
     * character range of its text on the behaviour.
     */
    public static BaseValue buildTargetAnim(AnimationBase a, Element e, NamedCellMap n) {
        Element child;
        int k;
        BaseValue result = null;

        Element node = e.getChild("p:cBhvr", 0);
        if (node != null) {
            child = node.getChild("p:tgtEl", 0);
            if (child != null) {
                node = child.getChild("p:spTgt", 0);
                if (node != null) {
                    CellHolder dur = null;
                    MutableString spid = null;
                    MutableString attrName;

                    dur = new CellHolder();
                    attrName = ArchiveCodec.wrapString("spid", false, XmlTypes.TriState._invalid_bool);
                    node.readAttribute(attrName == null ? null : attrName.toString(), dur);
                    if (attrName != null) {
                        attrName.release();
                    }

                    spid = dur.detachAsText();
                    // Without spid, or with a spid that n does not hold, the result is null and no
                    // range is recorded on a.
                    if (spid != null) {
                        result = n.getByName(spid);
                        // spid is released once the lookup is done, because only the resolved
                        // value is kept.
                        if (spid != null) {
                            spid.release();
                        }

                        spid = null;
                        if (result != null) {
                            child = node.getChild("p:txEl", 0);
                            if (child != null) {
                                // A paragraph range takes precedence over a character range.
                                node = child.getChild("p:pRg", 0);
                                if (node != null) {
                                    k = AttributeUtil.getIntAttributeDefault(node, "st");
                                    int endPara = AttributeUtil.getIntAttributeDefault(node, "end");
                                    a.setParagraphRange(k, endPara);
                                } else {
                                    node = child.getChild("p:charRg", 0);
                                    k = AttributeUtil.getIntAttributeDefault(node, "st");
                                    int endChar = AttributeUtil.getIntAttributeDefault(node, "end");
                                    a.setCharacterRange(k, endChar);
                                }

                                child = null;
                            }
                        }
                    }

                    if (dur != null) {
                        dur.release();
                        dur = null;
                    }

                    node = null;
                }
            }

            node = null;
        }

        return result;
    }
}
