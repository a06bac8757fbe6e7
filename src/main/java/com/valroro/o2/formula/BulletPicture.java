package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.SheetObject;
import com.valroro.datetime.ZipArchives;
import com.valroro.datetime.ZipEntry2;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

/**
 * The picture of a picture bullet: the image's kind and bytes (getFormula) and its name, the
 * o:title of a w:numPicBullet or the r:embed id of a DrawingML a:buBlip.
 */
public class BulletPicture extends SheetObject {

	/**
	 * A numbering picture bullet. relId is the v:imagedata r:id, resolved through the numbering
	 * part's relationships (numbering.xml.rels); the image is read from the package as
	 * ShapeConverter.applyImageRelation reads one. Without a target or an archive entry the
	 * picture keeps no bytes.
	 */
	public BulletPicture(DocumentEditor editor, MutableString title, MutableString relId) {
		super();
		setValue(title == null ? null : title.copy());
		MutableString target = (editor.footerPart != null && relId != null) ? editor.footerPart.getTarget(relId) : null;
		if (target != null && editor.partPackage != null) {
			type = AttributeUtil.parseImageType(target);
			TextBuilder path = ArchiveCodec.makeKeyOrNull(target, false);
			if (path == null) {
				path = new TextBuilder();
			}
			ArchiveCodec.prefixWith(path, new MutableString("word/"));
			ZipEntry2 entry = editor.partPackage.findEntryByPath(path);
			if (entry != null) {
				BytesValue content = ZipArchives.extractEntry(entry);
				setFormula(content);
				if (content != null) {
					content.release();
				}
			}
			path.release();
		}
	}

	/** A DrawingML bullet picture: the image read from the a:buBlip, named by its r:embed id. */
	public BulletPicture(SheetObject image, MutableString embedId) {
		super();
		image.copyTo(this);
		setValue(embedId == null ? null : embedId.copy());
	}
}
