/*
 * Gives AnnotationWidget a part's Swing component and registers itself as that part's container.
 */
package org.elrobex.gui.xform;

public interface MeasureComponent {
		javax.swing.JComponent getComponent();
		void setContainer(AnnotationWidget p);
	}
