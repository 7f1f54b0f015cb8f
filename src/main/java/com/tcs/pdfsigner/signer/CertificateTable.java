/*
 * A read-only JTable for the certificate dialog that picks cell renderers and editors per cell
 * rather than per column. A column's own renderer or editor always wins. Otherwise the column
 * class decides, and a column that reports only Object falls back to the runtime class of the
 * cell's value; null cells keep Object.
 */
package com.tcs.pdfsigner.signer;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class CertificateTable extends JTable {
	
	private static final long serialVersionUID = 6975926987065114117L;
	final CertificateSelectionDialog owner;

    CertificateTable(CertificateSelectionDialog d, javax.swing.table.TableModel tableModel) {
        super(tableModel);
        owner = d;
    }

    /**
     * Example: a String in an Object column has no renderer registered for String itself, so the
     * default lookup climbs to the renderer registered for Object.
     */
    public TableCellRenderer getCellRenderer(int row, int column) {
        TableColumn tableColumn = getColumnModel().getColumn(column);
        TableCellRenderer renderer = tableColumn.getCellRenderer();
        if (renderer == null) {
                Class c = getColumnClass(column);
                if(c.equals(Object.class)) {
                    Object o = getValueAt(row, column);
                    if(o != null) c = o.getClass();
                }
                renderer = getDefaultRenderer(c);
        }
        return renderer;
    }

    public TableCellEditor getCellEditor(int row, int column) {
        TableColumn tableColumn = getColumnModel().getColumn(column);
        TableCellEditor editor = tableColumn.getCellEditor();
        if (editor == null) {
            Class c = getColumnClass(column);
            if(c.equals(Object.class)) {
                Object o = getValueAt(row, column);
                if(o != null) c = o.getClass();
            }
            editor = getDefaultEditor(c);
        }
        return editor;
    }

    /**
     * No cell can be edited, whatever the model allows.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

}
