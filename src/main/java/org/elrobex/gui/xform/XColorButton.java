package org.elrobex.gui.xform;

/**
 * A colour button; its help is headed "Button".
 */
public abstract class XColorButton extends XComponent
{
}
