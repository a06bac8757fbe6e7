/*
 * Holds the relationships of one slide part: single entries for the primary target, notes slide,
 * layout and master, and lists for images, charts, media, notes slides and slides. Lookup and
 * removal first ask the base Part and only then check these fields in a fixed order: primary,
 * images, charts, media, the notes slide list, notes slide, layout and master, with slides last
 * for lookup. addRelationship sends the notes slide type to its own list and every other type to
 * the base class.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class SlideRelationships extends Part {

    /**
     * A null single entry means the slide has no such relationship, and the matching get...Uri
     * method then returns null.
     */
    public OverrideEntry primaryRel;
    public NodeList imageRels;
    public NodeList chartRels;
    public NodeList mediaRels;
    public NodeList notesSlideRels;
    public NodeList slideRels;
    public OverrideEntry notesSlideRel;
    public OverrideEntry layoutRel;
    public OverrideEntry masterRel;


    public SlideRelationships(PresentationDocument state) {
        super(state);
        primaryRel = null;
        imageRels = null;
        chartRels = null;
        mediaRels = null;
        notesSlideRels = null;
        notesSlideRel = null;
        layoutRel = null;
        masterRel = null;
        primaryRel = null;
        imageRels = ArchiveCodec.getDefaultState();
        chartRels = ArchiveCodec.getDefaultState();
        mediaRels = ArchiveCodec.getDefaultState();
        notesSlideRels = ArchiveCodec.getDefaultState();
        slideRels = ArchiveCodec.getDefaultState();
        notesSlideRel = null;
        layoutRel = null;
        masterRel = null;
    }

    public MutableString getPrimaryUri() {
        return (primaryRel != null) ? primaryRel.partName : null;
    }

    @Override
    public OverrideEntry findRelationship(MutableString value) {
        // Base matches win, and the fields here are searched only when the base finds nothing. The
        // first match in the order below is returned, so a name present in two places resolves to
        // the earlier one.
        OverrideEntry relation = super.findRelationship(value);
        if (relation == null) {
            // Single entries are compared by partName with ArchiveCodec.equalsValue and are
            // skipped while null.
            if ((primaryRel != null) && ArchiveCodec.equalsValue(primaryRel.partName, value)) {
                relation = primaryRel;
            } else if ((relation = findIn(imageRels, value)) == null) {
                if ((relation = findIn(chartRels, value)) == null) {
                    if ((relation = findIn(mediaRels, value)) == null) {
                        if ((relation = findIn(notesSlideRels, value)) == null) {
                            if ((notesSlideRel != null) && ArchiveCodec.equalsValue(notesSlideRel.partName, value)) {
                                relation = notesSlideRel;
                            } else if ((layoutRel != null) && ArchiveCodec.equalsValue(layoutRel.partName, value)) {
                                relation = layoutRel;
                            } else if ((masterRel != null) && ArchiveCodec.equalsValue(masterRel.partName, value)) {
                                relation = masterRel;
                            }
                        }
                    }
                }
            }
            // the slides last: resolveName must see them to give a new slide a free name
            if (relation == null) {
                relation = findIn(slideRels, value);
            }

        }
        return relation;
    }

    @Override
    public boolean removeRelationship(OverrideEntry value) {
        // Removal matches by identity (==), not by part name, so value must be the stored entry,
        // such as one returned by findRelationship.
        boolean relRemoved = super.removeRelationship(value);

        if (!relRemoved) {
            if (primaryRel == value) {
                // The primary entry is only cleared here, while the notes slide, layout and master
                // entries are destroyed below.
                primaryRel = null;
                relRemoved = true;
            } else if (!(relRemoved = removeFrom(imageRels, value))) {
                if (!(relRemoved = removeFrom(chartRels, value))) {
                    if (!(relRemoved = removeFrom(mediaRels, value))) {
                        if (!(relRemoved = removeFrom(notesSlideRels, value))) {
                            if (notesSlideRel == value) {
                                // This check matters only for a null value: it matches a null
                                // field, nothing is destroyed and true is returned.
                                if (notesSlideRel != null) {
                                    // The entry is destroyed as it is removed, so the caller must
                                    // not use value afterwards.
                                    notesSlideRel.destroy();
                                    notesSlideRel = null;
                                }
                                relRemoved = true;
                            } else if (layoutRel == value) {
                                if (layoutRel != null) {
                                    layoutRel.destroy();
                                    layoutRel = null;
                                }
                                relRemoved = true;
                            } else if (masterRel == value) {
                                if (masterRel != null) {
                                    masterRel.destroy();
                                    masterRel = null;
                                }
                                relRemoved = true;
                            }

                        }
                    }
                }
            }

        }
        return relRemoved;
    }

    @Override
    public MutableString addRelationship(MutableString contentType, MutableString relationshipType) {
        MutableString relId;
        // Only this exact string sends the new entry to notesSlideRels; adding never sets the
        // single notesSlideRel field.
        if (ArchiveCodec.equalsString(relationshipType,
                "application/vnd.openxmlformats-officedocument.presentationml.notesSlide+xml")) {
            // Returns the id produced by addTo, with contentType and relationshipType passed on
            // unchanged.
            relId = addTo(contentType, relationshipType, notesSlideRels);
        } else {
            relId = super.addRelationship(contentType, relationshipType);
        }
        return relId;
    }

    public MutableString getNotesSlideUri() {
        return (notesSlideRel != null) ? notesSlideRel.partName : null;
    }

    public MutableString getLayoutUri() {
        return (layoutRel != null) ? layoutRel.partName : null;
    }

    public MutableString getMasterUri() {
        return (masterRel != null) ? masterRel.partName : null;
    }

    @Override
    public void release() {
        // Frees each single entry, and each list together with its items; every field ends null.
        if (primaryRel != null) {
            primaryRel.destroy();
            primaryRel = null;
        }

        ArchiveCodec.releaseChildren(imageRels);
        if (imageRels != null) {
            imageRels.destroy();
            imageRels = null;
        }

        ArchiveCodec.releaseChildren(chartRels);
        if (chartRels != null) {
            chartRels.destroy();
            chartRels = null;
        }

        ArchiveCodec.releaseChildren(mediaRels);
        if (mediaRels != null) {
            mediaRels.destroy();
            mediaRels = null;
        }

        ArchiveCodec.releaseChildren(notesSlideRels);
        if (notesSlideRels != null) {
            notesSlideRels.destroy();
            notesSlideRels = null;
        }

        ArchiveCodec.releaseChildren(slideRels);
        if (slideRels != null) {
            slideRels.destroy();
            slideRels = null;
        }

        if (notesSlideRel != null) {
            notesSlideRel.destroy();
            notesSlideRel = null;
        }

        if (layoutRel != null) {
            layoutRel.destroy();
            layoutRel = null;
        }

        if (masterRel != null) {
            masterRel.destroy();
            masterRel = null;
        }

    }
}
