package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Specialized text paragraph editor that coordinates document context and list styling.
 */
public class TextParagraph extends DocumentEditor2 {
    public MarginItem document;
    public TextRun list;
    public EditorConstants.ParentKind parentType;
    /** The root of the text (the editor's DocumentEditor3), which a MarginItem measures, stores and loads. */
    public DocumentEditor3 body;


  /** Creates a paragraph editor with an empty attachment state. */
  public TextParagraph() {
        this.document = null;
        this.list = null;
        // Default parent kind, so wrapRun creates a CharacterProperties when no content root is
        // attached.
        this.parentType = EditorConstants.ParentKind._ed_parent_document;
        this.body = this.editor;
    }

  /** Returns a bulleted copy of the list styling, or the inherited value when no list is set. */
  @Override
  public TextRun getCurrentTextAttributes() {
        TextRun attributes;

        if (this.list == null) {
            attributes = super.getCurrentTextAttributes();

        } else if (((ListPairTable) this.list).getParaProps(0).getListType() == EditorConstants.ListType._pls_bulleted) {
            // The list is already bulleted, so its copy is returned unchanged.
            attributes = (TextRun) (this.list == null ? null : this.list.copy());

        } else {
            // Convert list attributes to bullet settings
            ListPairTable newList = (ListPairTable) this.list.getChild(this);
            attributes = newList;

            // One bullet string is shared by all nine levels.
            MutableString bullet = new MutableString("\u2022");

            // Rewrites list levels 0 through 8, nine levels in all.
            for (int i = 0; i < 9; i++) {
                CheckboxControl props = newList.getParaProps(i);
                CheckboxControl pp = (CheckboxControl) props.getParentNode();
                BulletProps2 np = (BulletProps2) pp.getNumberingLevel();
                // Every level becomes a bullet of half size, whatever numbering it had before.
                np.setBulletType(BulletConstants.BulletType._plt_bullet);
                np.setBulletFont(bullet);
                np.setBulletSize(0.5D, true);
                newList.setParaProps(i, pp);
                if (pp != null) {
                    pp.release();
                }
            }
        }


    return attributes;
    }

  /** Returns a numbered copy of the list styling, or the inherited value when no list is set. */
  @Override
  public TextRun getCurrentParagraphAttributes() {
        TextRun attributes;

        if (this.list == null) {
            attributes = super.getCurrentParagraphAttributes();

        } else if (((ListPairTable) this.list).getParaProps(0).getListType() == EditorConstants.ListType._pls_numbered) {
            // The list is already numbered, so its copy is returned unchanged.
            attributes = (TextRun) (this.list == null ? null : this.list.copy());

        } else {
            // Convert list attributes to numbering settings
            ListPairTable newList = (ListPairTable) this.list.getChild(this);
            attributes = newList;

            // Same nine-level rewrite as getCurrentTextAttributes, but to period-style arabic
            // numbering and with no bullet font.
            for (int i = 0; i < 9; i++) {
                CheckboxControl props = newList.getParaProps(i);
                CheckboxControl pp = (CheckboxControl) props.getParentNode();
                BulletProps2 np = (BulletProps2) pp.getNumberingLevel();
                np.setBulletType(BulletConstants.BulletType._plt_arabicPeriod);
                np.setBulletSize(0.5D, true);
                newList.setParaProps(i, pp);
                if (pp != null) {
                    pp.release();
                }
            }
        }


    return attributes;
    }

  /** Returns the host reference associated with the current document. */
  @Override
  public BaseValue getHostReference() {
        return this.document != null ? this.document.getHost() : null;
    }

  /** Resolves the content root for the owning document. */
  @Override
  public CellFormat3 getContentRoot() {
        return this.document != null ? this.document.resolveOwner() : null;
    }

  /** Wraps a run object for the attached document. */
  @Override
  public BaseValue wrapRun(BaseValue run) {
        CellFormat3 root = this.getContentRoot();
        BaseValue wrapped = null;

        // An attached content root always takes precedence; parentType is consulted only without
        // one. Any other parent kind returns null.
        if (root != null) {
            wrapped = root.wrapRun(run);

        } else if (this.parentType == EditorConstants.ParentKind._ed_parent_document) {
            wrapped = new CharacterProperties(run);

        } else if (this.parentType == EditorConstants.ParentKind._ed_parent_non_document) {
            wrapped = new CheckboxControl(run);
        }


    return wrapped;
    }

  /** Creates an identical child editor for another document. */
  public DocumentEditor2 createChild(MarginItem document) {
        // setFlag returns the previous state, which is restored once the child has been copied.
        boolean state = this.setFlag(true);
        TextParagraph child = new TextParagraph();
        child.setDocument(document);
        this.copyInto(child, (FlagSet) null);
        this.setFlag(state);

        return child;
    }

  /** Copies paragraph-specific state into the target editor. */
  @Override
  public void copyInto(DocumentEditor2 destination, FlagSet flags) {
        super.copyInto(destination, flags);
        TextParagraph dest = (TextParagraph) destination;
        // Null flags copy everything; otherwise optionG alone decides whether the document
        // reference is shared.
        if (flags == null || flags.optionG) {
            dest.document = this.document;
        }

        if (this.list != null) {
            // The destination gets a list derived through getChild. When this list is null, the
            // destination keeps whatever list it had.
            dest.list = this.list.getChild(destination);
        }

        // parentType is copied whatever the flags.
        dest.parentType = this.parentType;
    }

  /** Sets the parent wrapper style. */
  public void setParentType(EditorConstants.ParentKind parentType) {
        this.parentType = parentType;
    }

  /** Assigns a list definition, replacing any existing styling. */
  public void setList(TextRun list) {
        // Skipping the same reference avoids releasing the list before copying it.
        if (list != this.list) {
            if (this.list != null) {
                this.list.release();
                this.list = null;
            }

            // The field holds the result of copy(), never the caller's reference, so the caller
            // keeps ownership of its own list.
            this.list = (TextRun) (list != null ? list.copy() : null);
        }

    }

  /** Sets the flag on the attached content root when available. */
  @Override
  public boolean setFlag(boolean flag) {
        CellFormat3 root = this.getContentRoot();
        // Forwards to the content root when one exists, so createChild saves and restores the
        // root's flag, not this editor's.
        return root != null ? root.setFlag(flag) : super.setFlag(flag);
    }

  /** Returns the attached document. */
  public MarginItem getDocument() {
        return this.document;
    }

  /** Sets the attached document. */
  public void setDocument(MarginItem document) {
        this.document = document;
    }

  /** Returns a description derived from the associated content root. */
  @Override
  public MutableString getDescription() {
        CellFormat3 root = this.getContentRoot();
        return root == null ? null : root.getDescription();
    }

  /** Returns the cached list styling. */
  public TextRun getList() {
        return this.list;
    }

  /** Releases the cached list reference. */
  @Override
  public void dealloc() {
        // Only the list is released; the document reference is not released here.
        if (this.list != null) {
            this.list.release();
            this.list = null;
        }

    }

  /** Indicates visibility using the associated content root when available. */
  @Override
  public boolean isHidden() {
        boolean hidden = super.isHidden();
        CellFormat3 root = this.getContentRoot();
        // The content root's answer wins; the inherited value is used only without a root.
        return root != null ? root.isHidden() : hidden;
    }

  /** Returns a label derived from the associated content root. */
  @Override
  public MutableString getLabel() {
        CellFormat3 root = this.getContentRoot();
        return root == null ? null : root.getLabel();
    }

  /** Creates an empty paragraph editor. */
  @Override
  public DocumentEditor2 createEmptyEditor() {
        return new TextParagraph();
    }

  public TextRange getFullRange() {
        return getRange();
    }

  public int getCharCount() {
        return getLength();
    }

  /** The section (page) at index of the text. */
  public SectionPage getPage(int index) {
    return getElementAt(index);
  }

  public DocumentEditor2 cloneWith(FlagSet flags) {
    return cloneEditor(flags);
  }

  /** Marks the text as being edited; returns the previous setting (see setEditing). */
  public boolean setScopeActive(boolean active) {
    return setEditing(active);
  }

  /** The text changed since its owner last took it up (see MarginItem.refreshContent). */
  public boolean needsRefresh() {
    return changed;
  }

  /** Brings the text up to date (see refresh(boolean)); the change has been taken up, so it is cleared. */
  public void refreshLayout(boolean partial) {
    refresh(partial);
    setChanged(false);
  }

  /** The text's default run: its character format (getCharacterProps) is the body's default format. */
  public TextRun2 getStyle() {
    return defaultRun;
  }
}
