package org.elrobex.gui.xform;

/**
 * A zoom button; its help is headed "Button".
 */
public abstract class XZoomButton extends XComponent
{
}
