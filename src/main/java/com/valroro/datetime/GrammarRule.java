/*
 * Builds and runs one rule of a backtracking grammar. The add methods append RuleElements, then
 * matchesCell parses input either as alternatives (the first element that parses wins), as a list
 * (every element in order) or as a single element. RuleMarks pushed on the shared marks list
 * record which rule was tried at which position and end state, so re-entering the same rule at the
 * same spot resumes after the element being tried instead of looping. matches and canProceedFrom
 * predict success without reading input. resolveLinks finds cycles among rules and records them as
 * RuleLinks that removeLinks can later cut.
 */
package com.valroro.datetime;

import com.valroro.o2.formula.FormulaExpression;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/*
 *	uses BNF-style grammar formulation
 */
public class GrammarRule extends FormulaNode {
	public Constants.RuleKind		kind = Constants.RuleKind._bnf_alternatives;
	/**
	 * When set, a successful match must also agree with the requested end-of-input state.
	 */
	public boolean					predicate = false;
	/**
	 * Memo for matches: _invalid_bool means not computed; once true or false it is returned on
	 * later calls.
	 */
	public Constants.TriState		cachedState = Constants.TriState._invalid_bool;
	public NodeList					elements = null;
	/**
	 * Cycle edges found by resolveLinksIn, owned by this rule and released with it.
	 */
	public NodeList					links = null;

	public GrammarRule(MutableString theName, Constants.RuleKind theKind, boolean isPredicate) {
		super(theName);
		kind = theKind;
		predicate = isPredicate;
		cachedState = Constants.TriState._invalid_bool;
		elements = ArchiveCodec.getDefaultState();
		links = ArchiveCodec.getDefaultState();
	}

	public int findResumeIndex(NodeList items, int index) {
		/* to resume, search the rule elements for the mark and return the index to try next */
		RuleMark mark = (RuleMark)ArchiveCodec.itemAt2(items, index + 1);
		int startIndex = 0;
		
		int elementCount = ArchiveCodec.countItems2(elements);
		// If no element refers to that rule, resumption starts at element 0.
		for (int i = 0; i < elementCount; i++) {
			if (((RuleElement)ArchiveCodec.itemAt2(elements, i)).rule == mark.rule) {
				startIndex = i;
				break;
			}
		}
		// That element is skipped only when its mark is the newest: with marks [..., this@5, B@5]
		// and elements [A, B, C], B is at 1 and resumption starts at C, index 2.
		if (index == ArchiveCodec.countItems2(items) - 2) {
			startIndex++; /* look for subsequent matches */
		}
		return startIndex;
	}

	/**
	 * Finds the first mark for this rule at this position and end state; marks for other states do
	 * not count, so the same rule may still be tried at the same position for a different end
	 * condition.
	 */
	public int indexOfMark(NodeList items, int position, Constants.TriState for_end) {
		int count = ArchiveCodec.countItems(items);
		for (int i = 0; i < count; i++) {
			RuleMark mark = (RuleMark)ArchiveCodec.itemAt2(items, i);
			if (mark.rule == this && mark.position == position && mark.state == for_end) {
				return i;
			}
		}
		return -1; /* not found */
	}

	/**
	 * Predicts the elements from startIndex onward with matchesInput and atEnd true: _false when
	 * none remain, _true as soon as one predicts failure, otherwise _invalid_bool.
	 */
	public Constants.TriState canProceedFrom(int startIndex) {
		Constants.TriState result = Constants.TriState._false;
		int elementCount = ArchiveCodec.countItems2(elements);
		if (startIndex < elementCount) {
			result = Constants.TriState._invalid_bool;
			boolean resumeAtEnd = true;
			boolean done = false;
			// A scratch marks stack guards the prediction against recursion and is released
			// afterwards.
			NodeList marks = ArchiveCodec.getDefaultState();
			for (int i = startIndex; !done && i < elementCount; i++) {
				RuleElement elem = (RuleElement)ArchiveCodec.itemAt2(elements, i);
				if (!elem.matchesInput(marks, resumeAtEnd)) {
					result = Constants.TriState._true;
					done = true;
				}
			}
			ArchiveCodec.releaseChildren(marks);
			if (marks != null) {
				marks.release();
			}
		}
		return result;
	}

	/**
	 * Derives the end condition for the element just before resumeIndex in a list: if a later
	 * element predicts failure it gets _false; if all later ones predict a match it stays _false
	 * only when the list is _false, else undecided; the last element has none after it and
	 * inherits lastResult.
	 */
	public Constants.TriState combineState(Constants.TriState lastResult, int resumeIndex) {
		Constants.TriState result = lastResult; /* not decided */
		switch (canProceedFrom(resumeIndex)) {
			case _true:
				result = Constants.TriState._false;
				break;
			case _invalid_bool:
				result = (lastResult == Constants.TriState._false) ? Constants.TriState._false : Constants.TriState._invalid_bool;
				break;
			default:
				/* no effect */
				break;
		}
		return result;
	}

	public void addWhitespace() { /* one <tab | space> */
		WhitespaceMatcher matcher = new WhitespaceMatcher();
		// The RuleElement retains the matcher, so the local reference is released right after.
		addRule(matcher, Constants.Repetition._bnf_one, false, false);
		if (matcher != null) {
			matcher.release();
		}
	}

	public void addRange(char startChar, char endChar, boolean optional) { /* one <startChar - endChar> */
		RangeRule matcher = new RangeRule(null, startChar, endChar, optional);
		// optional goes to the RangeRule and sets both whitespace allowances; the element itself
		// is still required exactly once.
		addRule(matcher, Constants.Repetition._bnf_one, optional, optional);
		if (matcher != null) {
			matcher.release();
		}
	}

	public void addChar(char toMatch, boolean optional) { /* one <toMatch> */
		CharRule matcher = new CharRule(null, toMatch);
		// Here optional only sets the whitespace allowances; the element is still required exactly
		// once.
		addRule(matcher, Constants.Repetition._bnf_one, optional, optional);
		if (matcher != null) {
			matcher.release();
		}
	}

	public void clearMarks(NodeList list) {
		// Pops the newest mark, the one addMark pushed when this call of matchesCell began.
		ArchiveCodec.removeLast(list, true);
	}

	public void addLiteral(MutableString toMatch) { /* one <toMatch> */
		LiteralMatcher matcher = new LiteralMatcher(null, toMatch, false);
		// Literals always allow whitespace on both sides and match case-insensitively.
		addRule(matcher, Constants.Repetition._bnf_one, true, true);
		if (matcher != null) {
			matcher.release();
		}
	}

	public void addCharSetRule(MutableString forEnd, Constants.Repetition repetition,
			MutableString chars, boolean trailingBoundary) { /* <repetition> <chars> */
		CharSetMatcher matcher = new CharSetMatcher(forEnd, chars);
		// trailingBoundary sets both whitespace allowances and forEnd becomes the matcher's name.
		addRule(matcher, repetition, trailingBoundary, trailingBoundary);
		if (matcher != null) {
			matcher.release();
		}
	}

	public void addCharSet(MutableString chars, boolean trailingBoundary) { /* one <chars> */
		addCharSetRule(null, Constants.Repetition._bnf_one, chars, trailingBoundary);
	}

	public void addRule(FormulaNode rule, Constants.Repetition repetition, boolean leadingSpace, boolean trailingSpace) {
		/* repetition of rule with the given leading and trailing whitespace allowances */
		RuleElement elem = new RuleElement(rule, repetition, leadingSpace, trailingSpace);
		ArchiveCodec.appendItem(elements, elem, false);
	}

	public void addLink(GrammarRule linkParent, GrammarRule linkChild) { /* recorded so that removeLinks can detach linkChild from linkParent */
		RuleLink link = new RuleLink(linkParent, linkChild);
		ArchiveCodec.appendItem(links, link, false);
	}

	@Override
	public boolean matches(NodeList marks, boolean atEnd) {
		boolean result = true;
		// Computed once: later calls return the cached value whatever marks or atEnd are.
		if (cachedState == Constants.TriState._invalid_bool) {
			// If this rule is already on the stack, the result falls back to atEnd, and that value
			// is cached too.
			result = atEnd; /* not decided yet */
			// The body runs only when indexOf returns Integer.MAX_VALUE, the value taken here as
			// not on the stack.
			if (marks.indexOf(this) == Integer.MAX_VALUE) { /* avoid recursion */
				ArchiveCodec.appendItem(marks, this, false);
				int i, elemCount;
				if (kind == Constants.RuleKind._bnf_alternatives) {
					/* or */
					result = false;
					elemCount = ArchiveCodec.countItems(elements);
					for (i = 0; i < elemCount; i++) {
						RuleElement elem = (RuleElement)ArchiveCodec.itemAt2(elements, i);
						// Alternatives are predicted with atEnd false; one predicted match is
						// enough.
						if (elem.matchesInput(marks, false)) {
							result = true;
							break;
						}
					}
				} else if (kind == Constants.RuleKind._bnf_list) {
					/* and */
					result = true;
					elemCount = ArchiveCodec.countItems(elements);
					for (i = 0; i < elemCount; i++) {
						RuleElement elem = (RuleElement)ArchiveCodec.itemAt2(elements, i);
						// List elements are each predicted with atEnd true; one predicted failure
						// decides false.
						if (!elem.matchesInput(marks, true)) {
							result = false;
							break;
						}
					}
				} else {
					/* single item */
					RuleElement elem = (RuleElement)ArchiveCodec.firstElement(elements);
					result = elem.matchesInput(marks, atEnd);
				}
				// Pops this rule so sibling predictions do not see it as recursion.
				ArchiveCodec.dropLast(marks);
			}
			cachedState = result ? Constants.TriState._true : Constants.TriState._false;
		} else {
			result = (cachedState == Constants.TriState._true);
		}
		return result;
	}

	@Override
	public boolean matchesCell(FormulaExpression outToken) {
		InputReader oldReader = outToken.sheetRef;
		NodeList marks = outToken.context;
		ParseNode oldRoot = outToken.rootToken;
		Constants.TriState atEnd = outToken.valueType;
		boolean allowLeadingSpace = outToken.shared;
		int startPos = oldReader.getPosition(); /* save startPos position */
		// A mark for this rule at this position and end state means this call is a recursive
		// re-entry.
		int resumeIndex = indexOfMark(marks, startPos, atEnd);
		boolean result = false;
		if (resumeIndex == -1) {
			/* no mark at this position, so set a mark and try normally */
			addMark(marks, startPos, atEnd);
			if (kind == Constants.RuleKind._bnf_alternatives) {
				/* or */
				int elemCount = ArchiveCodec.countItems(elements);
				result = false;
				for (int i = 0; i < elemCount; i++) {
					RuleElement elem = (RuleElement)ArchiveCodec.itemAt2(elements, i);
					// Alternatives get the caller's token unchanged, so later alternatives are not
					// tried once one parses.
					if (elem.parse(outToken)) {
						result = true;
						break;
					}
				}
			} else if (kind == Constants.RuleKind._bnf_list) {
				/* and */
				result = true;
				int elemCount = ArchiveCodec.countItems(elements);
				for (int i = 0; i < elemCount; i++) {
					RuleElement elem = (RuleElement)ArchiveCodec.itemAt2(elements, i);
					boolean allowLead = elem.leadingSpace;
					if (i == 0) {
						// Only the first element inherits the caller's whitespace allowance; later
						// ones use their own leadingSpace.
						allowLead = allowLeadingSpace; /* first element */
					}
					Constants.TriState elemEndCond = combineState(atEnd, i + 1);
					// Each element gets its own token over the same reader, marks and root, so
					// their parse nodes collect under oldRoot in order.
					FormulaExpression forElem = new FormulaExpression(oldReader, marks, oldRoot, elemEndCond, allowLead);
					boolean inner = elem.parse(forElem);
					if (forElem != null) {
						forElem.release();
					}
					if (!inner) {
						result = false;
						break;
					}
				}
			} else {
				/* single item, just try it */
				RuleElement elem = (RuleElement)ArchiveCodec.firstElement(elements);
				result = elem.parse(outToken);
			}
			clearMarks(marks);
		} else {
			// On re-entry only alternatives are retried, from the resume index on; a list or
			// single rule fails here, which ends the recursion.
			result = false;
			/* a mark already exists at this position, try again at the resume position */
			if (kind == Constants.RuleKind._bnf_alternatives) {
				/* or */
				resumeIndex = findResumeIndex(marks, resumeIndex);
				int elemCount = ArchiveCodec.countItems2(elements);
				for (int i = resumeIndex; i < elemCount; i++) {
					RuleElement elem = (RuleElement)ArchiveCodec.itemAt2(elements, i);
					if (elem.parse(outToken)) {
						result = true;
						break;
					}
				}
			}
		}
		// With atEnd _true the match must leave the reader at end of input; with _false it must
		// not.
		if (result && predicate && atEnd != Constants.TriState._invalid_bool) {
			boolean isAtEnd = DatePatterns.isAtEnd(oldReader);
			result = (isAtEnd == ((atEnd == Constants.TriState._true) ? true : false));
		}
		if (result) {
			// oldRoot spans from startPos, so leading whitespace consumed by the first element is
			// included.
			oldRoot.start = startPos;
			oldRoot.end = oldReader.getPosition();
		} else {
			/* fail, reset position */
			oldReader.setPosition(startPos);
		}
		return result;
	}

	public void resolveLinks() {
		// A fresh visited stack holds the current depth-first path and is released afterwards.
		NodeList visited = ArchiveCodec.getDefaultState();
		resolveLinksIn(visited);
		ArchiveCodec.releaseChildren(visited);
		if (visited != null) {
			visited.release();
		}
	}

	public void resolveLinksIn(NodeList visited) {
		// Reaching a rule already on the path closes a cycle: the path's first rule records a link
		// from the path's last rule to this one, e.g. A to B back to A makes A record link(B, A).
		if (ArchiveCodec.indexOfObject(visited, this) != -1) {
			((GrammarRule)ArchiveCodec.firstElement(visited)).addLink((GrammarRule)ArchiveCodec.lastEntry(visited), this);
		} else {
			ArchiveCodec.appendItem(visited, this, false);
			/* depth-first search */
			int elemCount = ArchiveCodec.countItems(elements);
			for (int i = 0; i < elemCount; i++) {
				RuleElement elem = (RuleElement)ArchiveCodec.itemAt2(elements, i);
				FormulaNode r = elem.rule;
				if (r instanceof GrammarRule) {
					((GrammarRule)r).resolveLinksIn(visited);
				}
			}
			// Popped after the children so sibling branches see only their own path.
			ArchiveCodec.dropLast(visited);
		}
	}

	public void addMark(NodeList toList, int position, Constants.TriState for_end) {
		ArchiveCodec.appendItem(toList, new RuleMark(this, position, for_end), false);
	}

	/**
	 * Detaches each recorded child from its parent's elements; the links themselves stay in the
	 * list.
	 */
	public void removeLinks() {
		final int linkCount = ArchiveCodec.countItems(links);
		for (int i = 0; i < linkCount; i++) {
			RuleLink link = (RuleLink)ArchiveCodec.itemAt2(links, i);
			link.unlink();
		}
	}

	@Override
	public void releaseChildren() {
		ArchiveCodec.releaseChildren(elements);
		if (elements != null) {
			elements.release();
			elements = null;
		}
		ArchiveCodec.releaseChildren(links);
		if (links != null) {
			links.release();
			links = null;
		}
	}
}
