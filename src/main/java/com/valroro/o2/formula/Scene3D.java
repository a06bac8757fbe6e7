/*
 * Holds the scene children of an element: create constructs it and runs parse with the
 * StyleHolder, and parseChildElement stores a:backdrop, a:camera, a:extLst and a:lightRig as
 * parsed objects, passing any other child to ColorEffectBase. release disposes each stored child
 * and nulls it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

class Scene3D extends ColorEffectBase
{
    public Scene3D2 backdrop;
    public SceneCamera camera;
    public ExtensionList extLst;
    public LightRig lightRig;

    public Scene3D(Element element)
    {
        super(element);
        this.backdrop = null;
        this.camera = null;
        this.extLst = null;
        this.lightRig = null;
    }

    public static Scene3D create(Element element, StyleHolder styles)
    {
        Scene3D instance = new Scene3D(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public boolean parseChildElement(Element element, StyleHolder styles)
    {
        // backdrop and extLst are built through a static parse, camera and lightRig through
        // create; a repeated child of the same name replaces the earlier field. Returns true for
        // the four names, else the base result.
        boolean handled = true;
        if (((PathPattern) element).equalsName("a:backdrop"))
        {
            this.backdrop = Scene3D2.parse(element, styles);
        }
        else if (((PathPattern) element).equalsName("a:camera"))
        {
            this.camera = SceneCamera.create(element, styles);
        }
        else if (((PathPattern) element).equalsName("a:extLst"))
        {
            this.extLst = ExtensionList.parse(element, styles);
        }
        else if (((PathPattern) element).equalsName("a:lightRig"))
        {
            this.lightRig = LightRig.create(element, styles);
        }
        else
        {
            handled = super.parseChildElement(element, styles);
        }
        return handled;
    }

    @Override
    public void release()
    {
        // Nulling each field after dispose lets release run twice without disposing anything
        // again.
        if (backdrop != null)
        {
            backdrop.dispose();
            backdrop = null;
        }
        if (camera != null)
        {
            camera.dispose();
            camera = null;
        }
        if (extLst != null)
        {
            extLst.dispose();
            extLst = null;
        }
        if (lightRig != null)
        {
            lightRig.dispose();
            lightRig = null;
        }
    }
}
