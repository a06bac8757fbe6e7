/*
 * Sorts the a:backdrop, a:camera, a:lightRig and a:extLst children of a scene element into four
 * fields. The static parse runs the inherited parse, other children go to the superclass, and
 * dispose releases the fields that were set.
 */
package com.valroro.o2.formula;

class SceneProperties extends StructureWrapper {
  public SeriesParser backdrop = null;
  public SeriesParser camera = null;
  public ExtensionList extensions = null;
  public SeriesParser lightRig = null;
  
  public SceneProperties(com.valroro.datetime.Element owner) {
    super(owner);
    this.backdrop = null;
    this.camera = null;
    this.extensions = null;
    this.lightRig = null;
  }
  
  public static SceneProperties parse(com.valroro.datetime.Element owner, StyleHolder context) {
    SceneProperties result = new SceneProperties(owner);
    result.parse(context);
    return result;
  }
  
  @Override
  public boolean parseChildElement(com.valroro.datetime.Element deferred, StyleHolder reference) {
    boolean matched = true;
    if (((com.valroro.datetime.PathPattern) deferred).equalsName("a:backdrop")) {
      // Backdrop, camera and light rig are only wrapped by constructing a SeriesParser on the
      // element, with no style holder and no parse call here, unlike a:extLst, which goes through
      // ExtensionList.parse.
      this.backdrop = new SeriesParser(deferred);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("a:camera")) {
      this.camera = new SeriesParser(deferred);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("a:extLst")) {
      this.extensions = ExtensionList.parse(deferred, reference);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("a:lightRig")) {
      this.lightRig = new SeriesParser(deferred);
    } else {
      matched = super.parseChildElement(deferred, reference);
    }
    return matched;
  }
  
  @Override
  public void dispose() {
    // Each field is null when its child was absent, hence the checks.
    if (this.backdrop != null) {
      this.backdrop.release();
      this.backdrop = null;
    }
    if (this.camera != null) {
      this.camera.release();
      this.camera = null;
    }
    if (this.extensions != null) {
      this.extensions.release();
      this.extensions = null;
    }
    if (this.lightRig != null) {
      this.lightRig.release();
      this.lightRig = null;
    }
  }
}
